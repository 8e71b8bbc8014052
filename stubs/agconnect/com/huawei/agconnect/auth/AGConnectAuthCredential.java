/*
 * Stand-in for AppGallery Connect's credential type: a credential names its provider.
 */
package com.huawei.agconnect.auth;

public abstract class AGConnectAuthCredential {
    public static final int Phone_Provider = 11;
    public static final int Alipay_Provider = 17;

    public abstract int getProvider();
}
