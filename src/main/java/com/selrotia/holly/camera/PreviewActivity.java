/*
 * Screen that hosts PreviewFragment for a recorded video.
 */
package com.selrotia.holly.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;

public class PreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(PreviewFragment.class);
	}
	
	/**
	 * Passes the video file path and its length in seconds as extras. RecordFragment supplies
	 * between 15 and 180 seconds.
	 */
	public static void start(Context context, String videoFile, int duration) {
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("video_path", videoFile);
		intent.putExtra("video_duration", duration);
		context.startActivity(intent);
	}
}
