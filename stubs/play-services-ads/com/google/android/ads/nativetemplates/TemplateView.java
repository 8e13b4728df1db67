// Stands in for com.google.android.ads.nativetemplates.TemplateView: shows a native ad's headline in a TextView
// on the style's background.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.Wb;
import logging.Logger;

public class TemplateView extends FrameLayout {

    private final TextView headlineView;
    private Wb nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        addView(headlineView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.mainBackgroundColor != null) {
            setBackground(styles.mainBackgroundColor);
        }
    }

    public void setNativeAd(Wb ad) {
        nativeAd = ad;
        // Only the headline is shown in this stub; the real TemplateView also fills its body,
        // icon, media, rating and call-to-action views.
        headlineView.setText(ad.getHeadline());
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            try {
                nativeAd.remote.destroy();
            } catch (RemoteException e) {
                Logger.error("", e);
            }
            nativeAd = null;
        }
        headlineView.setText(null);
    }
}
