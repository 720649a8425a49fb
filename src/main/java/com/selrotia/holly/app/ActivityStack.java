/*
 * Holds process-wide maps of activities so HollyApplication.onTerminate can finish them all before
 * the process is killed. The maps are weak-keyed where they are created, here and in
 * CameraActivity.start, so an activity that has been garbage collected drops out without being
 * finished. Only the keys are read.
 */
package com.selrotia.holly.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityStack {
	
	public static final Logger LOGGER = LoggerFactory.getLogger(ActivityStack.class);
	
	private static ActivityStack instance = null;
	
	/**
	 * Null until CameraActivity.start installs a fresh map, and set back to null by finishAll.
	 */
	public Map<Activity,Boolean> activeActivities;
	
	public Map<Activity,Boolean> trackedActivities = new WeakHashMap<Activity, Boolean>();
	
    public final static ActivityStack getInstance() {
        if (ActivityStack.instance == null) {
        	ActivityStack.instance = new ActivityStack();
        }
        return ActivityStack.instance;
    }
    
    public final void finishAll() {
    	finishActivities(activeActivities);
    	activeActivities=null;
    }
    
    static final void finishActivities(Map<Activity,Boolean> activities){
    	if(activities!=null)
    	{	LOGGER.info("finish activities. size={}.",activities.size());
	        for (Activity activity : activities.keySet()) {
	        	LOGGER.info("finish {}.",activity);
	        	activity.finish();
	        }
	        activities.clear();
    	}
    }
    
	private ActivityStack() {
	}
}
