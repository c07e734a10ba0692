package com.rennera.iap;

/**
 * A store purchase that failed or may not go on, with its error code (the billing library's
 * codes, or -999 no product found and -998 already premium).
 */
public class InAppPurchaseException extends Exception {
    private final int errorCode;

    public InAppPurchaseException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
