/*
 * Debug-gated logging entry points that take a class tag and a message. Each returns at once when
 * DEBUG is false, and otherwise builds the MPOS_-prefixed tag.
 */
package com.mf.mpos.util;

public class Logger {
	public static final String _PRE = "MPOS_";
	public static final boolean DEBUG = true;

	public static void i(String clazz, String msg)
	{
		if (!DEBUG)
			return;
		clazz = _PRE + clazz;		
	}

	public static void e(String clazz, String msg)
	{
		if (!DEBUG)
			return;
		clazz = _PRE + clazz;		
	}

	public static void v(String clazz, String msg)
	{
		if (!DEBUG)
			return;
		clazz = _PRE + clazz;		
	}

	public static void d(String clazz, String msg)
	{
		if (!DEBUG)
			return;
		clazz = _PRE + clazz;		
	}
}
