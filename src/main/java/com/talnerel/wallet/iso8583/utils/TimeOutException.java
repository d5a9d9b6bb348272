package com.talnerel.wallet.iso8583.utils;

/**
 * 超时
 *
 */
public class TimeOutException extends Exception {

	private static final long serialVersionUID = 1L;

	protected String message;

	public TimeOutException() {
		super();
	}

	public TimeOutException(String message) {
		super(message);
		this.message = message;
	}

	public TimeOutException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
	}

	public TimeOutException(Throwable cause) {
		super("", cause);
	}

	/**
	 * Returns the message given at construction time.
	 * 
	 * @return a String, could be null.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
