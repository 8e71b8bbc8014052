/*
 * Stand-in for AppGallery Connect's signed-in user: uid, phone "+86-<number>", display name and
 * password, held in memory by the AGConnectAuth stand-in.
 */
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

public class AGConnectUser {
    private final String uid;
    private final String phone;
    private String displayName;
    String password;

    AGConnectUser(String uid, String phone, String password) {
        this.uid = uid;
        this.phone = phone;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(ProfileRequest request) {
        displayName = request.displayName;
        return Task.success(null);
    }

    public Task<Void> updatePassword(String newPassword, String verifyCode, int provider) {
        // Only the phone provider is accepted in this stub; AppGallery Connect also accepts the
        // email provider here.
        if (provider != AGConnectAuthCredential.Phone_Provider) {
            return Task.failure(new AGCAuthException(203817218, "provider not supported"));
        }
        if (!AGConnectAuth.getInstance().checkCode(phone, verifyCode)) {
            return Task.failure(new AGCAuthException(203818032, "verify code error"));
        }
        password = newPassword;
        return Task.success(null);
    }
}
