/*
 * Stand-in for AppGallery Connect's phone provider: a credential of country code, number and
 * password.
 */
package com.huawei.agconnect.auth;

public class PhoneAuthProvider {

    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber,
                                                                 String password) {
        return new PhoneCredential(countryCode, phoneNumber, password);
    }

    static class PhoneCredential extends AGConnectAuthCredential {
        final String countryCode;
        final String phoneNumber;
        final String password;

        PhoneCredential(String countryCode, String phoneNumber, String password) {
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            this.password = password;
        }

        @Override
        public int getProvider() {
            return Phone_Provider;
        }
    }
}
