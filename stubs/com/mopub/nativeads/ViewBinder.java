/*
 * Stand-in for MoPub's ViewBinder (ad services are not rebuilt): a plain stand-in that binds
 * nothing.
 */
package com.mopub.nativeads;

public class ViewBinder {

    private ViewBinder() {
    }

    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        /**
         * The binder holds none of the ids set, whereas MoPub's ViewBinder keeps each for its
         * renderer.
         */
        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
