/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
 * calls. Every load fails with "no fill", so no ad is ever shown and the screens work without one.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
