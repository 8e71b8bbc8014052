/*
 * Stand-in for AppGallery Connect's profile change: the new display name.
 */
package com.huawei.agconnect.auth;

public class ProfileRequest {
    String displayName;

    public static class Builder {
        private final ProfileRequest request = new ProfileRequest();

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public ProfileRequest build() {
            return request;
        }
    }
}
