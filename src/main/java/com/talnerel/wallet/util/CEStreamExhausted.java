/*
 * Checked IOException subclass with no message or fields.
 */
package com.talnerel.wallet.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {}
