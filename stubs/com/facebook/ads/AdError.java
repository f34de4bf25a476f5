package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError: why an ad load failed. The stand-in only
 * ever reports "no fill".
 */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
