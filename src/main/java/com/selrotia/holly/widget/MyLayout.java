/*
 * Decides, for each gesture, whether the parent may take touch events away from this layout. On
 * down it blocks parent interception. A move that is more vertical than horizontal releases it. A
 * horizontal move keeps it blocked only while the touch lies within the top or bottom panel of the
 * shared ShortVideoPlayer's controller. Up and cancel release it, and interception by this layout
 * itself is left to RelativeLayout.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.selrotia.holly.player.ShortVideoPlayer;

public class MyLayout extends RelativeLayout
{
    float downX, downY;

    public MyLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a down at (100, 100) and a move to (110, 140) gives 40 > 10, so the
                // gesture counts as vertical.
                if (Math.abs(downY - ev.getY()) > Math.abs(downX - ev.getX()))
                {
                    // vertical moves are left to the parent
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                // The player instance is fetched again on every horizontal move. Without a
                // controller, the move counts as outside the panels.
                ShortVideoPlayer player = ShortVideoPlayer.getInstance();
                boolean inControlArea = false;
                if (player.mediaController != null)
                {
                    PlayerController controller = player.mediaController;
                    inControlArea = controller.isActionInViewBottom(ev, controller.bottomPanel)
                            || controller.isActionInViewBottom(ev, controller.topPanel);
                }
                if (inControlArea)
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                else
                {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
