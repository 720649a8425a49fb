/*
 * Screen that hosts RecordFragment for video capture.
 */
package com.selrotia.holly.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.app.ActivityStack;
import com.selrotia.holly.base.BaseActivity;

import java.util.WeakHashMap;

public class CameraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentFragment(RecordFragment.class);
	}
	
	/**
	 * Replaces ActivityStack's active map with an empty one before launching, so a later finishAll
	 * covers only activities added after this launch.
	 */
	public static void start(Context context) {
		ActivityStack.getInstance().activeActivities = new WeakHashMap<Activity, Boolean>();
		context.startActivity(new Intent(context, CameraActivity.class));
	}
}
