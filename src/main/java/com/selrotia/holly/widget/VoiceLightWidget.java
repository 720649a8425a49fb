/*
 * An overlay that shows an icon and a percentage for a volume or brightness change, then fades
 * itself out shortly after the last update. The constructor reads the music stream's maximum
 * volume and derives per-step distances from the screen height; callers read these through the
 * public fields. showLevel updates the display and posts handler messages: one makes the widget
 * visible at once, and a fade starts 500 ms later and sets the widget GONE when it ends.
 */
package com.selrotia.holly.widget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.util.DisplayUtils;

public class VoiceLightWidget extends LinearLayout {
    public int currentVolume;
    public int maxVolume;
    public int volumeStep;
    public float brightnessLevel;
    public float brightnessStep;
    public AudioManager audioManager;

    private Animation fadeAnimation;
    private TextView percentageText;
    private ImageView statusIcon;

    public VoiceLightWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.voice_light_widget, this);
        //音頻管理器初始化
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Pixels of screen height per volume step, over 70% of the screen. For example, 1920 px
        // and 15 steps give 1344 / 15 = 89. If the stream reports a maximum of 0, this throws
        // ArithmeticException.
        volumeStep = (int) (screenHeight * 0.7) / maxVolume;
        // Pixels per brightness percent. For example, a 1920 px screen gives 19.2.
        brightnessStep = screenHeight / (float)100;
        // Fades from full to half opacity over 300 ms. FadeOutListener hides the widget when the
        // fade ends.
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setDuration(300);
        fadeAnimation.setAnimationListener(new FadeOutListener());
    }

    @Override
    protected void onFinishInflate() {
        // showLevel uses both views, so it must only be called after this has run.
        statusIcon = (ImageView) findViewById(R.id.status);
        percentageText = (TextView) findViewById(R.id.percentage);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 starts the fade. Message 1 cancels any fade and shows the widget.
            switch(msg.what) {
                case 0:
                    clearAnimation();
                    startAnimation(fadeAnimation);
                    break;
                case 1:
                    // A fade still running would hide the widget again when it ends.
                    clearAnimation();
                    setVisibility(VISIBLE);
                    break;
            }
        }
    };

    public static float getScreenBrightness(Context context) {
        int nowBrightnessValue=0;
        ContentResolver resolver = context.getContentResolver();
        try {
            // The setting holds 0 to 255 and is mapped to 0 to 1; for example, 128 gives about
            // 0.5. If the setting is missing, 0 is returned.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue/255f;
    }

    public final void showLevel(int iconRes, int percent) {
        statusIcon.setImageResource(iconRes);
        percentageText.setText(percent + "%");

        // Shows the widget now, then replaces any pending fade with one due in 500 ms. So rapid
        // calls keep it visible until 500 ms after the last. The new message is obtained but not
        // yet queued when removeMessages runs, so only older fades are dropped.
        handler.sendEmptyMessage(1);
        Message msg = handler.obtainMessage(0);
        handler.removeMessages(0);
        handler.sendMessageDelayed(msg, 500);
    }

    public final class FadeOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(GONE);
        }
    }
}
