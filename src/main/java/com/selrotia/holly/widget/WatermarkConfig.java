/*
 * Holds what a watermark needs: a context, the CustomScalableVideoView it belongs to, and a
 * drawable resource id, which the constructor sets to R.drawable.watermark.
 */
package com.selrotia.holly.widget;

import android.content.Context;

import com.selrotia.holly.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatermarkConfig {

	private static final Logger logger = LoggerFactory.getLogger(WatermarkConfig.class);

	public Context context;
	public CustomScalableVideoView view;
	public int watermarkResId;

	public WatermarkConfig(Context context, CustomScalableVideoView view){
		this.view = view;
		this.watermarkResId = R.drawable.watermark;
		this.context = context;
	}

}
