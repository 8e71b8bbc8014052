/*
 * Stand-in for AppGallery Connect's verification code settings: what the code is for, the least
 * interval between two requests in seconds, and the SMS language.
 */
package com.huawei.agconnect.auth;

import java.util.Locale;

public class VerifyCodeSettings {
    public static final int ACTION_REGISTER_LOGIN = 1001;
    public static final int ACTION_RESET_PASSWORD = 1002;

    private int action;
    private int sendInterval;
    private Locale locale;

    public int getSendInterval() {
        return sendInterval;
    }

    public static class Builder {
        private final VerifyCodeSettings settings = new VerifyCodeSettings();

        public Builder action(int action) {
            settings.action = action;
            return this;
        }

        public Builder sendInterval(int sendInterval) {
            settings.sendInterval = sendInterval;
            return this;
        }

        public Builder locale(Locale locale) {
            settings.locale = locale;
            return this;
        }

        public VerifyCodeSettings build() {
            return settings;
        }
    }
}
