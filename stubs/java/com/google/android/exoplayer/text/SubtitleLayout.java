/*
 * Stand-in for ExoPlayer r1's text.SubtitleLayout; not the real library. Shows the current cues
 * one per line, in the set style and font scale; hidden while there are none.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

public final class SubtitleLayout extends TextView {

    private final float defaultTextSize;

    public SubtitleLayout(Context context) {
        this(context, null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTextSize = getTextSize();
        setVisibility(GONE);
    }

    /**
     * ExoPlayer's layout places each cue by its own line and position; this TextView ignores
     * placement and only stacks the text.
     */
    public void setCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        setText(text);
        setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    public void setStyle(CaptionStyleCompat style) {
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.backgroundColor);
        setTypeface(style.typeface);
    }

    public void setFontScale(float fontScale) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * fontScale);
    }
}
