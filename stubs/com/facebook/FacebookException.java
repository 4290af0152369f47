// Stand-in for the Facebook SDK (com.facebook): an error reported to a FacebookCallback.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
