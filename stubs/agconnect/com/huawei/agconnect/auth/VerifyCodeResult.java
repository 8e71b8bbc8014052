/*
 * Stand-in for AppGallery Connect's answer to a verification code request.
 */
package com.huawei.agconnect.auth;

public class VerifyCodeResult {
}
