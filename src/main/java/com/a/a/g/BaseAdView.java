package com.a.a.g;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.RelativeLayout;

import com.ad.sdk.model.AdInfo;
import com.ad.sdk.detect.BlowDetectThread;
import com.ad.sdk.detect.ShakeCallback;
import com.ad.sdk.detect.ShakeDetector;
import com.a.a.h.AdEventListener;

/**
 * 광고뷰의 기본 클래스이다.
 *
 */
public abstract class BaseAdView extends RelativeLayout {

	protected String userAgent;
	
	/**
	 * 메시지 핸들러
	 * 
	 * @return handler 핸들러.
	 */
	@Override
	abstract public Handler getHandler();

	public Activity activity;
	
	public ShakeDetector shakeSensor;
	
	public boolean shakeEnabled = true;
	
	/**
	 * Created before the constructor body runs, so the detector never receives a null callback.
	 */
	private ShakeCallback shakeCallback = new ShakeCallbackImpl(this);

	protected boolean pageLoaded = false;
	
	protected AdEventListener listener;
	
	/**
	 * 부모 액티비티를 설정하는 생성자
	 * 
	 * @param activity 부모 액티비티.
	 */
	public BaseAdView(Activity activity) {
		super(activity);
		
		this.activity = activity;
		shakeSensor = new ShakeDetector(this.activity);
		shakeSensor.listener = shakeCallback;		
	}
	

	public AdInfo adInfo;
	
	public int adWidth; 
	public int adHeight;

	/**
	 * 웹뷰의 Useragent를 반환한다.
	 * @return Useragent.
	 */
	public final String getUserAgent() {
		return userAgent;
	}

	/**
	 * 주어진 URL로 광고를 로딩하는 추상 메소드이다.
	 *  
	 * @param adURL 로딩할 광고 URL.
	 */
	abstract public void loadAd(String adURL);
	
	/**
	 * Arms (listen true) or disarms shake detection. It does nothing while shakeEnabled is false,
	 * and it resets the detected flag either way.
	 */
	public final void updateShake(boolean listen) {
		if (shakeEnabled) {
			shakeSensor.shakeDetected = false;
			if (listen) {
				// 진동기와 가속도 센서를 얻어 흔들기 감지를 시작한다.
				ShakeDetector detector = shakeSensor;
				try {
					detector.vibrator = (Vibrator) detector.context.getSystemService(Context.VIBRATOR_SERVICE);
					// sensorManager is static on ShakeDetector, so all detectors share it. Without
					// an accelerometer no listener is registered and no shake is ever reported.
					if ((ShakeDetector.sensorManager = (SensorManager) detector.context.getSystemService(Context.SENSOR_SERVICE)) != null) {
						detector.sensor = ShakeDetector.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					}
					if (detector.sensor != null) {
						ShakeDetector.sensorManager.registerListener(detector, detector.sensor, SensorManager.SENSOR_DELAY_GAME);
					}
					detector.shakeDetected = false;
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			} else {
				shakeSensor.stopListening();
			}
		}
	}


	/**
	 * 현재 광고 시점의 AdEventListener 를 반환한다.
	 * 
	 * @return AdEventListener
	 */	
	public final AdEventListener getListener() {
		return listener;
	}

	
	/**
	 * Blow detection 스레드를 켜거나 끈다.
	 *  
	 * @param enabled 켜고 끄기를 지정.
	 */
	private static BlowDetectThread blowDetector;
	
	/**
	 * The thread is static, so only one blow detector runs across all ad views. Enabling clears
	 * the running flag of any earlier thread and sends later messages to this view's handler.
	 */
	public final void toggleBlowDetect(boolean enabled) {
		if (enabled) {
			if (blowDetector != null) {
				blowDetector.running = false;
				blowDetector = null;
			}
			
			blowDetector = new BlowDetectThread();
			blowDetector.handler = this.getHandler();
			blowDetector.start();
		} else {
			if (blowDetector != null) {
				blowDetector.running = false;
				blowDetector = null;
			}
		}
	}

	public void onPageReady() {

	}

}
