// Stands in for the native-ad template style (NativeTemplateStyle) of the ads native templates.
package adstyles;

import android.graphics.drawable.ColorDrawable;

public class NativeAdStyles {

    public ColorDrawable mainBackgroundColor;
}
