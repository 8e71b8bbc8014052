/*
 * Stand-in for AppGallery Connect's Alipay credential, built by AlipayAuthProvider: it carries
 * the Alipay auth code and whether that code is from Alipay's sandbox.
 */
package com.huawei.agconnect.auth.internal.a;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

public class b extends AGConnectAuthCredential {
    private final String authCode;
    private final boolean sandbox;

    public b(String authCode) {
        this(authCode, false);
    }

    public b(String authCode, boolean sandbox) {
        this.authCode = authCode;
        this.sandbox = sandbox;
    }

    @Override
    public int getProvider() {
        return Alipay_Provider;
    }

    public String getAuthCode() {
        return authCode;
    }

    public boolean isSandbox() {
        return sandbox;
    }
}
