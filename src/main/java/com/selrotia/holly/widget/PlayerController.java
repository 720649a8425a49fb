/*
 * A full-size overlay that lays the player's control panels over an anchor view and keeps them in
 * step with a MediaPlayerControl. setAnchorView inflates and binds the layout, so it must run
 * before show or hide have any effect. setMediaPlayer must also be called: the handler ignores
 * every message while the player is null. The handler runs three kinds of message: a delayed
 * auto-hide, a once-per-second refresh of the top progress bar while the panels are visible, and a
 * refresh of the bottom bar while they are hidden. Each refresh is timed to the next whole second
 * of playback. showWithTimeout and hide switch between the two refresh loops, and subclasses
 * supply the layout, the icons and the optional bottom bar.
 */
package com.selrotia.holly.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.player.PlayerGestureListener;
import com.selrotia.holly.util.BaseViewController;
import com.selrotia.holly.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制界面（视频内容快进、暂停、锁定、全屏等处理）控制类
 */
public class PlayerController extends FrameLayout {

	private static final Logger logger = LoggerFactory
			.getLogger(PlayerController.class);

	/**
	 * 3,600,000 ms is one hour. It is used as the hide delay while a seek bar is being dragged, so
	 * the panels stay up for the whole drag.
	 */
	private static final int TIMEOUT_LONG = 3600000;
	/**
	 * Default auto-hide delay in milliseconds, used by show and after each user action.
	 */
	private static final int TIMEOUT = 3000;
	private static final int ONE_SECOND = 1000;
	/**
	 * Message codes for handler. HIDE_PLAYER_UI hides the panels and the system bars, PROGRESS_BAR
	 * refreshes while the panels are shown, and PROGRESS_BAR_BOTTOM refreshes the bottom bar.
	 */
	public static final int HIDE_PLAYER_UI = 1;
	public static final int PROGRESS_BAR = 2;
	public static final int PROGRESS_BAR_BOTTOM = 3;

	/**
	 * Stays null until setMediaPlayer is called.
	 */
	private MediaPlayerControl mediaPlayer;
	private Context context;
	private boolean initialized = false;
	/**
	 * True from onStartTrackingTouch to onStopTrackingTouch. During that time updateProgress
	 * leaves the views alone, so the thumb under the finger is not overwritten.
	 */
	private boolean isDragging;
	private boolean wasPlaying; // 开始拖动进度条时是否正在播放

	public interface PanelClickListener {
		public void onBackClicked();

		public void onZoomClicked();

		public void onSeekFinished();
	}

	/**
	 * Toggled by the lock button. While it is true, updateLockState keeps both panels invisible,
	 * even right after showWithTimeout made them visible.
	 */
	public boolean isLocked = false; // 播放界面锁定标识
	/**
	 * Set by showWithTimeout and cleared by hide. It controls whether the top refresh loop keeps
	 * going and how subclass touch handling reacts.
	 */
	public boolean isShowing; // 播放界面控制条是否可见标识
	private boolean pendingSeek = false;

	public View controllerView;
	private ViewGroup anchorView;
	public View topPanel;
	public View bottomPanel;
	private ProgressBar progressBar;
	private ProgressBar bottomProgressBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView leftTimeView;
	private TextView titleView;
	private String videoTitle;
	/**
	 * Allocated on first use and shared by both hit-test methods, which overwrite all four edges
	 * on every call.
	 */
	private Rect touchRect;
	private AudioManager audioManager;
	private LinearLayout backLayout;
	private ImageButton pauseButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private Button qualityButton;
	private ImageButton zoomButton;
	private ImageButton lockButton;
	private Button decoderButton;
	private int maxVolume;
	/**
	 * formatter appends into this builder, so formatTime empties it before each format.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;

	/**
	 * Hears when the system bars around the full-screen player show or hide.
	 */
	public interface VisibleCallback {
		void onVisibilityChange(boolean visible);
	}

	public VisibleCallback visibleCallback;
	private PanelClickListener panelClickListener;
	public PlayerGestureListener gestureListener; // 手势监听

	/**
	 * Runs all timers on the thread that created the controller.
	 */
	public Handler handler = new WeakHandler(this);
	/**
	 * Hides and refreshes the system bars. While it is null, hideSystemUi and showSystemUi do
	 * nothing.
	 */
	private BaseViewController uiHider;

	/**
	 * The controller is held through a WeakReference, so queued delayed messages, such as an
	 * hour-long hide, do not keep it reachable. After it is collected, arriving messages are
	 * dropped.
	 */
	private static final class WeakHandler extends Handler {
		private final WeakReference<PlayerController> controllerRef;

		WeakHandler(final PlayerController controller) {
			controllerRef = new WeakReference<PlayerController>(controller);
		}

		@Override
		public void handleMessage(final Message message) {
			final PlayerController controller = controllerRef.get();
			if (controller != null && controller.mediaPlayer != null) {
				int pos;
				switch (message.what) {
				case HIDE_PLAYER_UI:
					controller.hide();
					controller.hideSystemUi();
					break;
				case PROGRESS_BAR:
					pos = controller.updateProgress();
					// 重复刷新进度条
					if (!controller.isDragging && controller.isShowing
							&& controller.mediaPlayer.isPlaying()) {
						final Message msg = obtainMessage(PROGRESS_BAR);
						// This lines the next tick up with the next whole playback second. For
						// example, pos 12,345 ms leaves 345, so the delay is 655 ms and the next
						// tick lands at 13,000.
						sendMessageDelayed(msg, ONE_SECOND - (pos % ONE_SECOND));
					}
					break;
				case PROGRESS_BAR_BOTTOM:
					pos = controller.updateProgress();
					// This loop checks only playback, not visibility. hide restarts it, and
					// showWithTimeout removes its pending message.
					if (controller.mediaPlayer.isPlaying()) {
						final Message msg = obtainMessage(PROGRESS_BAR_BOTTOM);
						sendMessageDelayed(msg, ONE_SECOND - (pos % ONE_SECOND));
					}
					break;
				}
			}
		}
	}

	/**
     * 播放界面控制类接口
     */
	public interface MediaPlayerControl {
		void start();

		void pause();

		/**
		 * Both this and getCurrentPosition are read as milliseconds by formatTime and the 0–1000
		 * scaling.
		 */
		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		/**
		 * Multiplied by 10 onto the bars' 0–1000 scale, so the expected range is 0–100.
		 */
		int getBufferPercentage();
	}

	/**
	 * Reads the music stream's maximum volume once, for volumeListener's scaling. The view is made
	 * focusable so dispatchKeyEvent receives keys, and FOCUS_AFTER_DESCENDANTS lets child buttons
	 * take focus first.
	 */
	public PlayerController(final Context context) {
		super(context);
		this.context = context;
		initialized = false;
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		setFitsSystemWindows(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	@Override
	public void onFinishInflate() {
		// Binds here only if a layout has already been inflated into controllerView; otherwise
		// binding happens in setAnchorView.
		if (controllerView != null) {
			bindViews(controllerView);
		}
	}

	public void setMediaPlayer(final MediaPlayerControl player) {
		mediaPlayer = player;
		// Returns early inside updatePlayPauseImage until a layout is bound.
		updatePlayPauseImage();
	}

	public void setAnchorView(final ViewGroup view) {
		// The controller is detached from any previous anchor first. A null view only detaches it
		// and leaves anchorView pointing at the old one.
		if (anchorView != null) {
			anchorView.removeView(this);
		}
		if (view == null) {
			return;
		}
		anchorView = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Drops any layout inflated by an earlier call, so repeated calls replace the panels
		// instead of stacking them.
		removeAllViews();
		final LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controllerView = inflate.inflate(getControllerLayout(), null);
		// Rebinds every view field to the new layout. Any id missing from that layout leaves its
		// field null.
		bindViews(controllerView);
		addView(controllerView, frameParams);
		frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		anchorView.addView(this, frameParams);
	}

	/**
	 * 获取控制条布局（各子类可以根据需求定制）
	 * 
	 * @return 控制条布局
	 */
	protected int getControllerLayout() {
		return R.layout.media_controller;
	}

	/**
	 * 设置播放界面中按钮事件
	 * 
	 * @param view
	 *            控制条布局
	 */
	@SuppressLint("WrongViewCast")
	private void bindViews(final View view) {

		titleView = (TextView) view.findViewById(R.id.player_title);
		topPanel = view.findViewById(R.id.player_top_pannel);
		bottomPanel = view.findViewById(R.id.player_botton_pannel);

		backLayout = (LinearLayout) view.findViewById(R.id.rlayout_back);
		if (backLayout != null) {

			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (panelClickListener != null) {
						// The panels hide before the listener runs, and only when a listener is
						// set.
						if (isShowing) {
							hide();
						}
						panelClickListener.onBackClicked();
					}
				}
			});
		}

		pauseButton = (ImageButton) view.findViewById(R.id.player_pause);
		if (pauseButton != null) {
			// The play/pause button takes focus, so key navigation starts there.
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
		}

		prevButton = (ImageButton) view.findViewById(R.id.player_prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(prevClickListener);
		}

		nextButton = (ImageButton) view.findViewById(R.id.player_next);
		if (nextButton != null) {
			nextButton.setOnClickListener(nextClickListener);
		}

		progressBar = (ProgressBar) view.findViewById(R.id.player_progress);
		if (progressBar != null) {
			// Only a SeekBar can be dragged. A plain ProgressBar just shows progress.
			if (progressBar instanceof SeekBar) {
				((SeekBar) progressBar).setOnSeekBarChangeListener(seekBarListener);
			}
			// With a maximum of 1000, progress counts thousandths of the duration. updateProgress
			// and seekBarListener both scale by 1000.
			progressBar.setMax(1000);
		}
		bottomProgressBar = findBottomProgressBar(view);
		if (bottomProgressBar != null) {
			bottomProgressBar.setMax(1000);
			// The bottom bar is display-only. The message starts its refresh loop immediately.
			bottomProgressBar.setEnabled(false);
			handler.sendEmptyMessage(PROGRESS_BAR_BOTTOM);
		}

		totalTimeView = (TextView) view.findViewById(R.id.player_time_total);
		currentTimeView = (TextView) view.findViewById(R.id.player_time_current);
		leftTimeView = (TextView) view.findViewById(R.id.player_time_left);

		zoomButton = (ImageButton) view.findViewById(R.id.player_zoom);
		if (zoomButton != null) {
			zoomButton.setOnClickListener(zoomClickListener);
		}

		qualityButton = (Button) view.findViewById(R.id.player_quality);

		decoderButton = (Button) view.findViewById(R.id.decoder);
		if (decoderButton != null) {
			decoderButton.setOnClickListener(blankClickListener);
		}

		lockButton = (ImageButton) view.findViewById(R.id.lock);
		if (lockButton != null) {
			lockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Passing true also hides or shows the system bars to match the new lock
					// state.
					isLocked = !isLocked;
					updateLockState(true);
				}
			});
		}

	}

	/**
	 * 底部进度条初始化实现（各子类可定制进度条）
	 */
	protected ProgressBar findBottomProgressBar(View view) {
		// Returns null here, so the base controller has no bottom bar unless a subclass supplies
		// one.
		return null;
	}

	public final void show() {
		showWithTimeout(TIMEOUT);
	}

	/**
	 * 控制界面显示控制
	 * 
	 * @param timeout
	 *            自动隐藏的延时（毫秒），为0时不自动隐藏
	 */
	public final void showWithTimeout(final int timeout) {
		logger.debug("show.");
		// If the panels are already visible this block is skipped, but the title, icons and timers
		// below are still refreshed.
		if (!isShowing && anchorView != null) {
			// A hide posted just before would otherwise hide the panels shown here.
			handler.removeCallbacks(hideRunnable);
			updateProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			if (topPanel != null) {
				topPanel.setVisibility(View.VISIBLE);
			}
			if (bottomPanel != null) {
				bottomPanel.setVisibility(View.VISIBLE);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			isShowing = true;
		}
		String title = videoTitle;
		// An empty title leaves the previous text in place.
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		updatePlayPauseImage();
		// Passing false reapplies the lock without touching the system bars. When locked, this
		// hides the panels that were just made visible.
		updateLockState(false);

		handler.sendEmptyMessage(PROGRESS_BAR);
		Message msg = handler.obtainMessage(HIDE_PLAYER_UI);

		// With 0, no hide is queued, but a hide queued by an earlier call is left in place.
		if (timeout != 0) {
			handler.removeMessages(HIDE_PLAYER_UI);
			handler.sendMessageDelayed(msg, timeout);
		}
		// While the panels are shown, the bottom bar is hidden and its refresh loop is stopped.
		if (bottomProgressBar != null) {
			bottomProgressBar.setVisibility(View.INVISIBLE);
			handler.removeMessages(PROGRESS_BAR_BOTTOM);
		}
	}

	/**
	 * 更新锁定状态及系统UI显示方式
	 * @param showSystemBar 是否同时更新系统状态栏和导航栏
	 */
	private void updateLockState(final boolean showSystemBar) {
		if (isLocked) {
			// 不显示系统状态栏和导航栏
			if (showSystemBar) {
				hideSystemUi();
			}
			// While locked, both panels and the lock button must be bound.
			bottomPanel.setVisibility(View.INVISIBLE);
			topPanel.setVisibility(View.INVISIBLE);
			lockButton.setImageResource(R.drawable.lock_closed_selector);
		} else {
			// 显示系统状态栏和导航栏
			if (showSystemBar) {
				showSystemUi();
			}
			if (bottomPanel != null) {
				bottomPanel.setVisibility(View.VISIBLE);
			}
			if (topPanel != null) {
				topPanel.setVisibility(View.VISIBLE);
			}
			if (lockButton != null) {
				lockButton.setImageResource(R.drawable.lock_opened_selector);
			}
		}
	}

	/**
	 * The panels are hidden through a posted runnable, and any earlier post is removed first so
	 * only one is pending. isShowing is cleared at once, although the views change only when the
	 * runnable runs. Control then passes from the top refresh loop to the bottom one.
	 */
	public final void hide() {
		logger.debug("hide");
		if (anchorView != null) {
			try {
				handler.removeCallbacks(hideRunnable);
				handler.post(hideRunnable);
				handler.removeMessages(PROGRESS_BAR);
			} catch (final IllegalArgumentException ex) {
			}
			isShowing = false;
			if (bottomProgressBar != null) {
				handler.sendEmptyMessage(PROGRESS_BAR_BOTTOM);
				bottomProgressBar.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setUiHider(BaseViewController hider){
		uiHider = hider;
	}
	
	/**
	 * Called on auto-hide as well as by the lock button.
	 */
	public final void hideSystemUi() {
		logger.debug("hide system ui.");
		if(uiHider != null){
			uiHider.hide();
		}
	}

	public final void showSystemUi() {
		if(uiHider != null){
			uiHider.refresh();
		}
	}

	public void setTopPannelTopMargin(int topMargin){
		if(topPanel != null) {
			// The cast requires topPanel's parent to be a RelativeLayout; otherwise it throws
			// ClassCastException.
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topPanel.getLayoutParams();
			params.topMargin = topMargin;
			topPanel.setLayoutParams(params);
		}
	}

    /**
     * 播放时间格式化（格式化为时分秒格式）
     * 
     * @param timeMs 毫秒数
     * @return 返回格式化字符串
     */
	private String formatTime(final int timeMs) {
		// Works in whole seconds. For example, 3,725,000 ms gives 3725 s, which formats as
		// "1:02:05", and 65,000 ms gives "01:05".
		final int totalSeconds = timeMs / ONE_SECOND;
		final int seconds = totalSeconds % 60;
		final int minutes = (totalSeconds / 60) % 60;
		final int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter
					.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		return formatter.format("%02d:%02d", minutes, seconds).toString();
	}

    /**
     * 更新进度条
     * 
     * @return 当前播放位置
     */
	private int updateProgress() {
		// Returns 0 without touching the views. The handler then waits a full 1000 ms.
		if (mediaPlayer == null || isDragging) {
			return 0;
		}
		final long position = mediaPlayer.getCurrentPosition();
		final long duration = mediaPlayer.getDuration();
		long pos;
		if (progressBar != null) {
			if (duration > 0) {
				// Computed in long so large positions cannot overflow. For example, 30,000 of
				// 120,000 ms gives 250 of 1000. With a duration of 0 or less, the bars are left
				// unchanged.
				pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
				final int percent = mediaPlayer.getBufferPercentage();
				progressBar.setSecondaryProgress(percent * 10);
			}
		}

		if (bottomProgressBar != null) {
			if (duration > 0) {
				pos = 1000L * position / duration;
				bottomProgressBar.setProgress((int) pos);
				final int percent = mediaPlayer.getBufferPercentage();
				bottomProgressBar.setSecondaryProgress(percent * 10);
			}
		}

		// The time labels update even when the duration is not yet known.
		if (totalTimeView != null) {
			totalTimeView.setText(formatTime((int) duration));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formatTime((int) position));
		}
		if (leftTimeView != null) {
			leftTimeView.setText(formatTime((int) (duration - position)));
		}

		// Returned so the handler can time its next tick.
		return (int) position;
	}

    /**
     * 触摸事件监听判断是否在某一控件区域内（如onClick事件，如不在该pannel区域，控制条将自动隐藏）
     */
	private boolean isTouchInside(final MotionEvent event, final View view) {
		// The event's coordinates, relative to this view, are compared with the view's edges,
		// relative to its parent. The test matches only when that parent shares this view's
		// origin.
		if (view == null) {
			return false;
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		if (touchRect == null) {
			touchRect = new Rect();
		}
		touchRect.left = view.getLeft();
		touchRect.top = view.getTop();
		touchRect.right = view.getRight();
		touchRect.bottom = view.getBottom();
		return touchRect.contains(x, y);
	}

    /**
     * 触摸事件监听判断是否在某一控件底部区域内部
     */
	public final boolean isActionInViewBottom(final MotionEvent event,
			final View view) {
		if (view != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if (touchRect == null) {
				touchRect = new Rect();
			}

			// Uses the view's screen position, shifted up by the action bar and status bar
			// heights, so the rectangle lines up with event coordinates taken below those bars.
			final int[] viewLocation = new int[2];
			view.getLocationOnScreen(viewLocation);
			logger.debug("isActionInViewBottom view location x={},y={}.",
					viewLocation[0], viewLocation[1]);

			touchRect.left = viewLocation[0];
			touchRect.top = viewLocation[1] - DisplayUtils.getActionBarHeight(context) - DisplayUtils.getStatusBarHeight(context);
			touchRect.right = viewLocation[0] + view.getWidth();
			touchRect.bottom = viewLocation[1] + view.getHeight() - DisplayUtils.getActionBarHeight(context) - DisplayUtils.getStatusBarHeight(context);
			
			logger.debug("isActionInViewBottom x={},y={}.", x, y);
			logger.debug("isActionInViewBottom l={},t={}.", view.getLeft(),
					view.getTop());
			logger.debug("isActionInViewBottom r={},b={}.", view.getRight(),
					view.getBottom());
			return touchRect.contains(x, y);
		}
		return false;
	}

    /**
     * 判断触摸事件是否在顶部底部控制条内
     */
	public final boolean isTouchInPanels(final MotionEvent event) {
		return isTouchInside(event, bottomPanel) || isTouchInside(event, topPanel);
	}


	@Override
	public boolean onTouchEvent(final MotionEvent event) {		
		// Every touch is forwarded to the gesture listener and consumed, even when no listener is
		// set.
		if(gestureListener != null){
			gestureListener.handleTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent ev) {
		showWithTimeout(TIMEOUT);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		boolean uniqueDown = false;
		final int keyCode = event.getKeyCode();
		// Only the first down of a press counts. Repeats and up events are ignored, so holding a
		// key toggles once.
		if (event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			uniqueDown = true;
		} else {
			uniqueDown = false;
		}

		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			// Both down and up of these keys are consumed by the final return true.
			if (uniqueDown) {
				togglePlayPause();
				showWithTimeout(TIMEOUT);
				if (pauseButton != null) {
					pauseButton.requestFocus();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			// Requires setMediaPlayer to have been called.
			if (uniqueDown && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				updatePlayPauseImage();
				showWithTimeout(TIMEOUT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				updatePlayPauseImage();
				showWithTimeout(TIMEOUT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// don't show the controller for volume adjustment
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// Returns false without passing the key to children, so it goes on to the parent or
			// the activity.
			if (uniqueDown) {
				hide();
			}
			return false;
		} else {
			// Any other key brings the panels up for 3 s and then reaches the children as normal.
			showWithTimeout(TIMEOUT);
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Only changes visibility. isShowing and the timers are managed by hide.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (topPanel != null) {
				topPanel.setVisibility(View.INVISIBLE);
			}
			if (bottomPanel != null) {
				bottomPanel.setVisibility(View.INVISIBLE);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			togglePlayPause();
			showWithTimeout(TIMEOUT);
		}
	};
	
	private void updatePlayPauseImage() {

		// Does nothing until a layout is bound and has a play/pause button.
		if (controllerView == null || pauseButton == null) {
			return;
		}

		if (mediaPlayer.isPlaying()) {
			// The icon reflects the state the player is now in: a pause icon while it plays.
			pauseButton.setImageResource(getPauseImage());
		} else {
			pauseButton.setImageResource(getPlayImage());
		}
	}

	/**
	 * 获取暂停状态图片（各子类可定制）
	 */
	protected int getPauseImage(){
		return R.drawable.player_pause_selector;
	}

	/**
	 * 获取播放状态图片（各子类可定制）
	 */
	protected int getPlayImage(){
		return R.drawable.player_play_selector;		
	}

	/**
	 * 切换播放暂停
	 */
	private void togglePlayPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			updatePlayPauseImage();
		} else {
			mediaPlayer.start();
			// Starting at the very end (position equals duration) rewinds to 0, so the video plays
			// again.
			if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(0);
			}
			updatePlayPauseImage();
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(final SeekBar bar) {
			// Keeps the panels up for an hour and stops the refresh loop. It records whether the
			// video was playing so the release can resume it, then pauses during the drag.
			showWithTimeout(TIMEOUT_LONG);
			isDragging = true;
			handler.removeMessages(PROGRESS_BAR);
			wasPlaying = mediaPlayer.isPlaying();
			mediaPlayer.pause();
		}

		@Override
		public void onProgressChanged(final SeekBar bar, int progress,
				final boolean fromuser) {
			// Changes made by updateProgress are ignored. A user drag only previews the time
			// labels; the seek happens on release.
			if (!fromuser) {
				return;
			}

			final long duration = mediaPlayer.getDuration();
			// For example, a duration of 200,000 ms at progress 500 gives 100,000 ms.
			final long newposition = (duration * progress) / 1000L;
			if (currentTimeView != null) {
				currentTimeView.setText(formatTime((int) newposition));
			}
			if (leftTimeView != null) {
				leftTimeView.setText(formatTime((int) (duration - newposition)));
			}
		}

		@Override
		public void onStopTrackingTouch(final SeekBar bar) {
			// isDragging is cleared first so updateProgress can repaint. Playback resumes only if
			// it was playing when the drag began, and then the video seeks to the thumb.
			isDragging = false;
			if(wasPlaying ){
				mediaPlayer.start();
			}
			// 拖动结束后移动视频
			final long duration = mediaPlayer.getDuration();
			final long newposition = (duration * bar.getProgress()) / 1000l;
			mediaPlayer.seekTo((int) newposition);
			if (panelClickListener != null) {
				panelClickListener.onSeekFinished();
			}
			updateProgress();
			updatePlayPauseImage();

			// Restores the normal 3 s hide and restarts the top refresh loop.
			showWithTimeout(TIMEOUT);
			handler.sendEmptyMessage(PROGRESS_BAR);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			logger.debug("onStartTrackingTouch. progress={}",
					seekBar.getProgress());
			showWithTimeout(TIMEOUT_LONG);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			logger.debug("onStopTrackingTouch. progress={}",
					seekBar.getProgress());
			showWithTimeout(TIMEOUT);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (!fromUser) {
				return;
			}

			logger.debug("onProgressChanged. progress={}", progress);
			// Maps 0–100 progress onto 0–maxVolume with integer division. For example, with a
			// maximum of 15, progress 50 gives 7. Flag 0 changes the volume without showing the
			// system volume UI.
			int volume = (maxVolume * progress) / 100;
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
				audioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}
	};

	/**
	 * The previous and next buttons only hide the panels.
	 */
	private OnClickListener prevClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			hide();
		}
	};

	private OnClickListener nextClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			hide();
		}
	};

	private OnClickListener zoomClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (panelClickListener != null) {
				panelClickListener.onZoomClicked();
			}
		}
	};

	private OnClickListener hideClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			hide();
		}
	};

	/**
	 * 不做任何处理的点击监听
	 */
	private final OnClickListener blankClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			return;
		}
	};

	@Override
	public void setEnabled(final boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled && nextClickListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevClickListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	public void setVideoTitle(final String title) {
		videoTitle = title;
	}

	public void setZoomButtonVisible(final int visible) {
		// Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
		if (zoomButton != null) {
			zoomButton.setVisibility(visible);
		}
	}

	public void setQualityBtnVisibility(final int visibility) {
		if(qualityButton != null){
			qualityButton.setVisibility(visibility);
		}
	}

	public void setOnClickPannelListener(final PanelClickListener listener) {
		panelClickListener = listener;
	}

}
