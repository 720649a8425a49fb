/*
 * Toggles the system bars through the anchor view's system UI flags, and also through the window's
 * full-screen flag when FLAG_FULLSCREEN was passed. Every change goes through setVisible, which
 * applies the flags and then calls notifyVisibility; that method records the visible field and
 * calls the listener pair. The system-UI listener uses that field to notice the bars coming back
 * on their own. show must run first, since it is what installs that listener on the anchor.
 */
package com.selrotia.holly.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows and hides the system bars around a player view. hide enters full screen (FLAG_FULLSCREEN
 * also hides the status bar); show attaches to the anchor view and brings the bars back; refresh
 * brings them back again. The listener hears of
 * every change, also when the user brings the bars back by swiping.
 */
public class BaseViewController {

    private static final Logger logger = LoggerFactory.getLogger(BaseViewController.class);

    /**
     * Option bit for create and the only one read. It adds SYSTEM_UI_FLAG_FULLSCREEN to hideFlags
     * and drives the window's full-screen flag.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * Every method does nothing by default, so a listener overrides only what it needs: onShow
     * and onHide, or the full-screen pair; volume and lock come from the player's own panels.
     */
    public interface Listener {
        default void onShow() {
        }

        default void onHide() {
        }

        default void onEnterFullScreen() {
        }

        default void onExitFullScreen() {
        }

        default void onUpdateVolume(int percent) {
        }

        default void onLockScreen(boolean lock) {
        }
    }

    private final Activity activity;
    private final View anchorView;
    private final int flags;
    /**
     * Flags applied on hide: always low profile, plus full screen when FLAG_FULLSCREEN was given.
     * Showing replaces them all with SYSTEM_UI_FLAG_VISIBLE.
     */
    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /**
     * Starts true because the bars show before the first hide; the swipe handler acts only while
     * it is false.
     */
    private boolean visible = true;
    private Listener listener;

    private BaseViewController(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;
        // hideFlags is fixed here, so the option bits cannot change after create.
        if ((flags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN) {
            hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
    }

    public static BaseViewController create(Activity activity, View anchorView, int flags) {
        return new BaseViewController(activity, anchorView, flags);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        anchorView.setOnSystemUiVisibilityChangeListener(visibilityChangeListener);
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public void refresh() {
        // Same effect as show without installing the visibility listener. It sends the visible
        // flags and notifies again even if the bars already show.
        setVisible(true);
    }

    private void setVisible(boolean visible) {
        logger.debug("set system ui visible. visible = {}, flags = {}", visible, flags);
        anchorView.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : hideFlags);
        if ((flags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN) {
            if (visible) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        notifyVisibility(visible);
    }

    private void notifyVisibility(boolean visible) {
        this.visible = visible;
        if (listener == null) {
            return;
        }
        // Each change fires two callbacks in a fixed order, onShow then onExitFullScreen or onHide
        // then onEnterFullScreen, whether or not the full-screen option was set.
        if (visible) {
            listener.onShow();
            listener.onExitFullScreen();
        } else {
            listener.onHide();
            listener.onEnterFullScreen();
        }
    }

    /**
     * The system clears the hide flags when the user brings the bars back; the window's full-screen
     * flag is cleared with them so the status bar can show.
     */
    private final View.OnSystemUiVisibilityChangeListener visibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            // Reacts only after a hide, and only once every hide bit is gone. For example, with
            // hideFlags LOW_PROFILE|FULLSCREEN, a vis that still holds LOW_PROFILE is ignored.
            if (!visible && (vis & hideFlags) == 0) {
                if ((flags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Calls notifyVisibility rather than setVisible, so the view flags the system
                // already changed are not set again.
                notifyVisibility(true);
            }
        }
    };
}
