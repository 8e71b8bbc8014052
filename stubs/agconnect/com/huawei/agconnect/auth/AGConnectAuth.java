/*
 * Stand-in for AppGallery Connect's auth service, a sign-in service that can't be had here.
 * Users live in memory. A verification code is a random 6-digit number written to the log, as an
 * SMS would bring it. Every task it returns is already complete.
 */
package com.huawei.agconnect.auth;

import android.os.SystemClock;
import android.util.Log;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AGConnectAuth {
    public static final String TAG = "AGConnectAuth";
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();

    private final Map<String, AGConnectUser> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Random random = new Random();
    private AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    static String fullPhone(String countryCode, String phoneNumber) {
        return "+" + countryCode + "-" + phoneNumber;
    }

    public synchronized Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber,
                                                                 VerifyCodeSettings settings) {
        if (phoneNumber == null || !phoneNumber.matches("\\d{11}")) {
            return Task.failure(new AGCAuthException(203817224, "invalid phone number"));
        }
        String phone = fullPhone(countryCode, phoneNumber);
        long now = SystemClock.elapsedRealtime();
        Long last = sentAt.get(phone);
        if (last != null && now - last < settings.getSendInterval() * 1000L) {
            return Task.failure(new AGCAuthException(203818048, "verify code sent too often"));
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sentAt.put(phone, now);
        Log.i(TAG, "verify code for " + phone + ": " + code);
        return Task.success(new VerifyCodeResult());
    }

    synchronized boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    public synchronized Task<SignInResult> createUser(PhoneUser phoneUser) {
        String phone = fullPhone(phoneUser.countryCode, phoneUser.phoneNumber);
        if (!checkCode(phone, phoneUser.verifyCode)) {
            return Task.failure(new AGCAuthException(203818032, "verify code error"));
        }
        if (users.containsKey(phone)) {
            return Task.failure(new AGCAuthException(203818130, "user already registered"));
        }
        AGConnectUser user = new AGConnectUser(UUID.randomUUID().toString().replace("-", ""), phone,
                phoneUser.password);
        users.put(phone, user);
        currentUser = user;
        return Task.success(new SignInResult(user));
    }

    public synchronized Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        if (!(credential instanceof PhoneAuthProvider.PhoneCredential)) {
            return Task.failure(new AGCAuthException(203817218, "provider not supported"));
        }
        PhoneAuthProvider.PhoneCredential phoneCredential = (PhoneAuthProvider.PhoneCredential) credential;
        AGConnectUser user = users.get(fullPhone(phoneCredential.countryCode, phoneCredential.phoneNumber));
        if (user == null || !user.password.equals(phoneCredential.password)) {
            return Task.failure(new AGCAuthException(203818038, "wrong phone number or password"));
        }
        currentUser = user;
        return Task.success(new SignInResult(user));
    }

    public synchronized AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<Void> deleteUser() {
        if (currentUser == null) {
            return Task.failure(new AGCAuthException(203817218, "no user signed in"));
        }
        users.remove(currentUser.getPhone());
        currentUser = null;
        return Task.success(null);
    }
}
