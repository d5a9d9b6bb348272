/*
 * Empty JUnit 3 test case: both test methods have no body, so they always pass, and setUp only
 * calls the superclass.
 */
package com.landicorp.logging;

import junit.framework.TestCase;

/**
 * place hold. java file unit test.
 */

public class PlaceholderTest extends TestCase {

    public void testNoOpA() throws Exception {

    }

    public void testNoOpB() throws Exception {

    }

    @Override
    public void setUp()
            throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown()
            throws Exception {
    }
}
