/*
 * Requests a Facebook native ad and, once it loads, builds its view inside a container the caller
 * passes. fbNativeAds creates the ad and its listener, and the listener's onAdLoaded hands the ad
 * to inflateFacebookAd. That method inflates the ad layout, appends it to the container, fills its
 * text from the ad and registers it for clicks. The other listener callbacks do nothing, so a
 * failed load leaves the container unchanged.
 */
package com.lorvadex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvadex.videoplayer.SXX_Video_Player_splash.Constant;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class AdsManage {
    public static NativeBannerAd nativeBannerAd;

    public static InterstitialAd mFbInterstitialAd;
    private  static LinearLayout adView;
    public static Activity act;

    /**
     * Each call makes a new NativeAd for the placement id in Constant.fb_native and starts its
     * load. The container is touched only later, from the listener, and only if the load succeeds.
     */
    public static void fbNativeAds(Context context, LinearLayout native_fb_container) {
        NativeAd  nativeAd = new NativeAd(context, Constant.fb_native);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Only show the ad this listener was set on
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateFacebookAd(nativeAd, context, native_fb_container);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Appends rather than replaces, so calling it twice for one container leaves two ad layouts in
     * it.
     */
    private static void inflateFacebookAd(NativeAd nativeAd, Context context, LinearLayout fbcontainer) {
        // Drops any views the ad was registered with before, so the registration at the end binds
        // it only to this new layout.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Add the Ad view into the ad container.
        LinearLayout nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.fb_nativelayout, fbcontainer, false);
        // inflate got the container only for its layout params (attachToRoot false), so this
        // addView is the one place the layout is attached.
        fbcontainer.addView(nativeAdLayout);
        // Add the AdChoices icon
        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Index 0 puts the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE, not GONE, keeps the button's space in the layout when the ad has no call to
        // action. Its text is set either way.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the button take clicks. The media and icon views are handed to the
        // SDK as separate arguments below.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
    }

}
