/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
 * calls. Every load fails with "no fill", so no ad is ever shown and the screens work without one.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/** The native ad slot of a layout; it stays empty, as no native ad ever loads. */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
