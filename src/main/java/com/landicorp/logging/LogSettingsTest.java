/*
 * JUnit 3 tests that round-trip the static logging switches through LogSettings: enabling and
 * disabling must show in isLoggingEnabled, and a directory given to setLogDir must come back from
 * getLogDir. The state is static, so each test sets its own value before reading it.
 */
package com.landicorp.logging;

import junit.framework.TestCase;

public class LogSettingsTest extends TestCase {
    LogSettings settings = new LogSettings();

    public void testLoggingEnabled() throws Exception {
        LogSettings.enableLogging();
        assertEquals(true, settings.isLoggingEnabled());
    }

    public void testLoggingDisabled() throws Exception {
        LogSettings.disableLogging();
        assertEquals(false, settings.isLoggingEnabled());
    }

    public void testSetLogDir() throws Exception {

        LogSettings.setLogDir("/");
        assertEquals("/", LogSettings.getLogDir());
    }

    public void testSetLogDirRepeat() throws Exception {
        LogSettings.setLogDir("/");
        assertEquals("/", LogSettings.getLogDir());
    }
}
