/*
 * Hosts ExplosiveFragment inside a BaseActivity shell and offers a static entry point. That entry
 * point clears tracked activities, takes a MainActivity from those still tracked and starts this
 * screen from it with request code 1001.
 */
package com.selrotia.holly.explosive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.app.ActivityStack;
import com.selrotia.holly.base.BaseActivity;
import com.selrotia.holly.main.MainActivity;

import java.util.Iterator;
import java.util.Set;

public class ExplosiveActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(ExplosiveFragment.class);
	}
	
	public static void launchExplosive() {
		ActivityStack.getInstance().finishAll();
		Activity topActivity = null;
		// Scanning stops at the first MainActivity met in the key set's iteration order, and that
		// instance becomes the one that launches this screen.
		Set<Activity> activities = ActivityStack.getInstance().trackedActivities.keySet();
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity instanceof MainActivity) {
				topActivity = activity;
				break;
			}
		}
		
		Intent intent = new Intent(topActivity, ExplosiveActivity.class);
		topActivity.startActivityForResult(intent, 1001);
	}
	
}
