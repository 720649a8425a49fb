/*
 * Process-wide application object. onCreate publishes itself as the static instance, installs
 * CrashHandler, and starts the media server, network monitor, push and database services.
 * onTerminate stops those services, finishes every activity held by ActivityStack and kills the
 * process. Network errors reach the ErrorCallback listeners in errorListeners through
 * dispatchError.
 */
package com.selrotia.holly.app;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.android.volley.VolleyError;
import com.selrotia.holly.util.CommonUtils;
import com.selrotia.holly.util.NetworkMonitor;
import com.selrotia.holly.net.ErrorCallback;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.mediaserver.MediaServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class HollyApplication extends Application {

	public Topic topic;
	public boolean ready;
	public List<ErrorCallback> errorListeners;
	
	public static HollyApplication instance;
	
	private PushAgent pushAgent;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		// Installed first, so an exception thrown by any later start-up step already goes to the
		// crash log.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		ready = CommonUtils.isSmartBarDevice();
		
		errorListeners = new ArrayList<ErrorCallback>();
		
		MediaServer.init("http://www.media-host.example/", 8088);
		MediaServer.start();
		NetworkMonitor.init(this);
		
		pushAgent = PushAgent.getInstance(this);
		pushAgent.setDebugMode(false);

		if (MiPushRegistar.checkDevice(this)) {
			final String APP_ID = "YOUR_MIPUSH_APP_ID";
			final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
			MiPushRegistar.register(this, APP_ID, APP_KEY); 
		}  
		
		ActiveAndroid.initialize(this);
	}
	
    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public final void removeErrorListener(ErrorCallback listener) {
        if (this.errorListeners.contains(listener)) {
            this.errorListeners.remove(listener);
        }
    }
    /**
     * Listeners run in list order on the caller's thread. They must not add or remove listeners
     * from onError, because the list's iterator fails fast.
     */
    public final void dispatchError(VolleyError error) {
        for (ErrorCallback target : this.errorListeners) {
            target.onError(error);
        }
    }

    @Override
	public void onLowMemory() {
		super.onLowMemory();
	}
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	ShortVideoPlayer.getInstance().release();
    	NetworkMonitor.destroy();
    	MediaServer.stop();
    	MediaServer.fini();
    	ActiveAndroid.dispose();
        // Activities are finished only after the services above are stopped, and the analytics
        // agent is told before the process is killed.
        ActivityStack stack = ActivityStack.getInstance();  
        stack.finishAll();
        ActivityStack.finishActivities(stack.trackedActivities);
        MobclickAgent.onKillProcess(this);
        android.os.Process.killProcess(android.os.Process.myPid());  
        System.exit(0);  
    }
}
