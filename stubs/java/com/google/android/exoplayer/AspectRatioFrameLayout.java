/*
 * Stand-in for ExoPlayer r1's AspectRatioFrameLayout; not the real library. A FrameLayout that
 * shrinks one side of the space it is given so that it keeps the set width:height ratio.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    private float videoAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A ratio of 0 or less leaves the size as measured. */
    public void setAspectRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // Any ratio difference, however small, resizes here, whereas ExoPlayer's layout keeps the
        // measured size when the ratio is off by no more than one percent.
        if ((float) width / height > videoAspectRatio) {
            // Wider than the video: keep the height, narrow the width.
            width = (int) (height * videoAspectRatio);
        } else {
            height = (int) (width / videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
