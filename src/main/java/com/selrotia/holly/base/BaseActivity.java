/*
 * Base for the app's fragment-hosting activities. Each instance sets a status bar color, registers
 * itself in the shared ActivityStack on create and removes itself from the same map on destroy,
 * and shows one fragment at a time inside R.id.content_frame. Analytics resume and pause are
 * reported to MobclickAgent, and on resume the activity becomes the ShortVideoPlayer singleton's
 * current activity. Back first lets the player leave landscape fullscreen. Back and Up then
 * consult an optional BackPressHandler before falling back to the default behavior, the back stack
 * or finishing.
 */
package com.selrotia.holly.base;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.selrotia.holly.R;
import com.selrotia.holly.app.ActivityStack;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.player.PlayerActivity;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseActivity extends FragmentActivity {
    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

            // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
            // status bar.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // Player and main screens use the player panel color; every other subclass gets
                // black.
                if ((this instanceof PlayerActivity) || (this instanceof MainActivity)) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.player_top_pannel_color));
                } else {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
            }

        ActivityStack stack = ActivityStack.getInstance();
        ActivityStack.LOGGER.info("add {}.", this);
        // While activeActivities is non-null, new activities are registered there instead of in
        // trackedActivities. onDestroy removes them from the same map.
        if (stack.activeActivities != null) {
            stack.activeActivities.put(this, true);
        } else {
            stack.trackedActivities.put(this, true);
        }

        // Every subclass shares this single container layout; setContentFragment and onNewIntent
        // both swap fragments inside its R.id.content_frame.
        setContentView(R.layout.content_frame);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug("onResume. [{}]", getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The shared player is pointed at whichever activity resumed most recently.
        ShortVideoPlayer.getInstance().activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.debug("onPause. [{}]", getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy. [{}]", getClass().getSimpleName());
        ActivityStack stack = ActivityStack.getInstance();
        ActivityStack.LOGGER.info("remove {}.", this);
        if (stack.activeActivities != null) {
            stack.activeActivities.remove(this);
            // After the last pending activity is destroyed, the pending map is dropped, so later
            // activities go back into trackedActivities.
            if (stack.activeActivities.size() == 0) {
                stack.activeActivities = null;
            }
        } else {
            stack.trackedActivities.remove(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.debug("onNewIntent. [{}]", getClass().getSimpleName());

        // extract the fragment arguments from the intent and clear the previous one
        final FragmentManager fm = getSupportFragmentManager();
        // If no fragment is showing yet, the new intent is ignored. Otherwise a fresh instance of
        // the same fragment class is built with the new extras and replaces the old one, so state
        // held by the old fragment is lost.
        Fragment f = fm.findFragmentById(R.id.content_frame);
        if (f == null) {
            return;
        }

        Fragment newFragment= Fragment.instantiate(this, f.getClass().getName(), intent.getExtras());
        fm.beginTransaction().replace(R.id.content_frame, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            FragmentManager fm = getSupportFragmentManager();
            // Up first pops a fragment transaction if one is on the back stack. Only with an empty
            // stack does the handler get a chance, and finish() runs when there is no handler or
            // the handler returns false. Unlike onBackPressed, Up does not leave landscape
            // fullscreen.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else if (backPressHandler == null || !backPressHandler.handleBackPress()) {
                finish();
            }
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }

        return retVal;
    }

    /**
     * Lets a hosted fragment intercept Back and Up; returning true means the press was consumed.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }
    public BackPressHandler backPressHandler;

    public final void setContentFragment(Class<? extends BaseFragment> clazz) {
        // Uses the launching intent's extras as the fragment arguments, or none when there is no
        // intent.
        setContentFragment(clazz, getIntent() != null ? getIntent().getExtras() : null);
    }

    public final void setContentFragment(Class<? extends BaseFragment> clazz, Bundle args) {
        LOG.debug("set content fragment. class={}", clazz.getName());
        Fragment f = Fragment.instantiate(this, clazz.getName(), args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace() discards whatever fragment sits in content_frame. The transaction is not added
        // to the back stack, so popBackStack cannot bring the old fragment back.
        transaction.replace(R.id.content_frame, f);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Order matters: leaving fullscreen wins over the handler, and the handler wins over the
        // default back behavior. Each step returns early when it consumes the press.
        if (exitFullscreenIfLandscape()) {
            return;
        }

        if (backPressHandler != null && backPressHandler.handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Returns true only when the device is in landscape and the player is attached, after asking
     * the player to toggle orientation. In portrait, or with no attached player, it does nothing
     * and returns false.
     */
    public final boolean exitFullscreenIfLandscape() {
        boolean ret = false;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && ShortVideoPlayer.getInstance().isPlayerAttached()) {
            ShortVideoPlayer.getInstance().toggleOrientation();
            ret = true;
        }

        return ret;
    }
}
