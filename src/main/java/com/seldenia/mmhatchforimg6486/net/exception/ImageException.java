/*
 * Checked exception for image failures; the four constructors forward an optional message and
 * cause unchanged to Exception.
 */
package com.seldenia.mmhatchforimg6486.net.exception;

public class ImageException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageException() {
		super();
	}

	public ImageException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ImageException(String msg) {
		super(msg);
	}

	public ImageException(Throwable cause) {
		super(cause);
	}
}
