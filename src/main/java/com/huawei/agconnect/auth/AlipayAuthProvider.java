package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.a.b;

/**
 * This class provides different methods to generate credentials which can be used to
 * sign in or sign up, or sign in and sign up with Alipay,
 * and link Alipay account to an AppGallery Connect Auth user account.
 */
public class AlipayAuthProvider {

    /**
     * Generates an {@link AGConnectAuthCredential} for a Alipay authorization code.
     *
     * @param authCode Authorization Code of Alipay auth.
     * @return An {@link AGConnectAuthCredential} encapsulating Alipay credentials.
     */
    public static AGConnectAuthCredential credentialWithAuthCode(String authCode) {
        // The returned credential is built without a sandbox flag, so which Alipay environment it
        // targets is left to b; pass isSandbox explicitly when that matters.
        return new b(authCode);
    }


    /**
     * Generates an {@link AGConnectAuthCredential} for a Alipay authorization code.
     *
     * @param authCode   Authorization Code of Alipay auth.
     * @param isSandbox Indicate whether the Alipay authorization code is in the sandbox
     *                  environment.
     * @return An {@link AGConnectAuthCredential} encapsulating Alipay credentials.
     */
    public static AGConnectAuthCredential credentialWithAuthCode(String authCode, boolean isSandbox) {
        // The authCode is passed through unchecked here, so null or empty values reach b as given.
        return new b(authCode, isSandbox);
    }
}
