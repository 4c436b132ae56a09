// Stand-in for the Google IMA SDK v3 (ad service): an error while loading or playing ads. The
// stand-in only ever reports an empty VAST response (no ad for the tag).
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final AdErrorCode errorCode;
    private final String message;

    public AdError(AdErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public enum AdErrorCode {
        /** The ad server answered with an empty VAST document: there is no ad to show. */
        VAST_EMPTY_RESPONSE(1009);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() {
            return errorNumber;
        }
    }
}
