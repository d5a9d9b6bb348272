/*
 * Subclass of ResponseData adding no fields or behavior of its own.
 */
package com.landicorp.test.model;

public class ExtendedResponseData extends ResponseData {
}
