/*
 * Stand-in for ExoPlayer r1's text.CaptionStyleCompat; not the real library. The colours and
 * typeface of subtitle text.
 */
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {

    /** White text on black, in the default typeface. */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
    }

    /** The user's caption style from the system settings (API 19). */
    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        // Lacks ExoPlayer's windowColor, edgeType and edgeColor, so the system style's edge and
        // window settings are dropped.
        return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor,
                captionStyle.getTypeface());
    }
}
