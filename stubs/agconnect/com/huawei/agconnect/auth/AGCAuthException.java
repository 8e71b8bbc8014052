/*
 * Stand-in for AppGallery Connect's auth error, which carries the service's error code.
 */
package com.huawei.agconnect.auth;

public class AGCAuthException extends Exception {
    private final int code;

    public AGCAuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
