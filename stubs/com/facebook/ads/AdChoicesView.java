/* Stand-in for the Audience Network SDK (com.facebook.ads): no ad server is called. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        // A small icon's size: a plain View given no size would take all the room its parent has.
        setLayoutParams(new ViewGroup.LayoutParams(24, 24));
    }
}
