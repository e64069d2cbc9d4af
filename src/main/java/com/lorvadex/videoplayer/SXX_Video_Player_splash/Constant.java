package com.lorvadex.videoplayer.SXX_Video_Player_splash;

/**
 * Audience Network placement ids for the native and interstitial ads.
 */
public class Constant {
    public static final String fb_native = "NATIVE_PLACEMENT_ID";
    public static final String fb_interstitial = "INTERSTITIAL_PLACEMENT_ID";
}
