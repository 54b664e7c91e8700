/* Stand-in for Google Mobile Ads' MediaContent (a native ad's media); never created here. */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    boolean hasVideoContent();

    Drawable getMainImage();
}
