// Stands in for com.google.android.ads.nativetemplates.NativeTemplateStyle of the ads native templates. Its
// mainBackgroundColor is a public field here; the real class sets it through its Builder.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {

    public ColorDrawable mainBackgroundColor;
}
