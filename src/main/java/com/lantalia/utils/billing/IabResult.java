/*
 * Wraps a store response code with a message for the user. Only code 0 counts as success, so every
 * other value, negative ones included, is a failure.
 */
package com.lantalia.utils.billing;

/**
 * The store's answer to a billing request: its response code and a message for the user.
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final int response;
    private final String message;

    public IabResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.response == BILLING_RESPONSE_RESULT_OK;
    }
}
