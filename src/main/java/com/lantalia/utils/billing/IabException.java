/*
 * Exception carrying an IabResult: the code-and-message constructors wrap them in a new IabResult,
 * and all four end in the (IabResult, cause) constructor, which uses the result's message as the
 * exception message.
 */
package com.lantalia.utils.billing;

public class IabException extends Exception {
	IabResult result;

	public IabException(final IabResult r) {
		this(r, null);
	}

	public IabResult getResult() {
		return this.result;
	}

	public IabException(final int response, final String message) {
		this(new IabResult(response, message));
	}

	public IabException(final IabResult r, final Exception cause) {
		super(r.getMessage(), cause);
		this.result = r;
	}

	public IabException(final int response, final String message,
			final Exception cause) {
		this(new IabResult(response, message), cause);
	}
}
