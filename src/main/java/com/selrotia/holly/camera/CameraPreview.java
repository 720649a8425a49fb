/*
 * Surface that drives the shared CameraManager. Preview starts when the surface is created and the
 * camera is released when it is destroyed, so the camera is held only while the view's surface
 * exists. Size changes are only logged.
 */
package com.selrotia.holly.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CameraPreview.class);

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors delegate here, so the holder callback is registered once on every
	 * construction path.
	 */
	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LOGGER.debug("surfaceCreated.");
		CameraManager.getInstance().startPreview(getContext(), holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LOGGER.debug("surfaceChanged. w = {}, h = {}", width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LOGGER.debug("surfaceDestroyed.");
		CameraManager.getInstance().release();
	}
}
