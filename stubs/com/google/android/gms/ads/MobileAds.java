/*
 * Stand-in for the ad service's start-up call. The ad service isn't here: it serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Ignores both the context and the code, whereas the library's call starts the ads SDK for
     * that application.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
