/*
 * Stand-in for the ad service's request for one ad. The ad service isn't here: it serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Builds an empty request; the library's builder carries the options set on it, and this
         * stub has none.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
