/*
 * Owns the device camera used for recording: one lazily created shared instance opens the camera
 * facing cameraFacing, tunes its preview parameters, starts the preview on a given surface, and
 * release stops and frees it. startPreview must run first, because VideoRecorder.start reads
 * camera, parameters and cameraFacing straight from this instance and fails when camera is null.
 * The preview is fed by a pool of three callback buffers that the preview callback hands back to
 * the camera after each frame. After release the camera field is null, so the next startPreview
 * opens a fresh camera.
 */
package com.selrotia.holly.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CameraManager instance;
    static final Logger logger = LoggerFactory.getLogger(CameraManager.class);
    /**
     * Open camera, or null before startPreview, after release, or when opening failed;
     * package-visible so VideoRecorder can borrow it.
     */
    Camera camera;
    /**
     * Parameters from the latest startPreview; VideoRecorder takes its video size from the preview
     * size stored here.
     */
    Camera.Parameters parameters;
    /**
     * Side that openCamera searches for; VideoRecorder also reads it to pick its rotation hint.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private CameraManager() {
    }

    /**
     * With setPreviewCallbackWithBuffer the camera delivers frames only while a queued buffer is
     * free, so each frame's buffer is queued again at once and the three buffers keep cycling; the
     * frame data itself is not read.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data != null) {
                // hand the buffer back to the managed camera for reuse
                CameraManager.this.camera.addCallbackBuffer(data);
            }
        }
    };

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Opens the camera if needed, binds it to surfaceHolder, applies the preview settings and
     * starts the preview. An IOException from setPreviewDisplay skips everything after it, so the
     * preview does not start. A repeat call reuses the open camera and applies the settings again.
     */
    public final void startPreview(Context context, SurfaceHolder surfaceHolder) {
        if (camera == null) {
            camera = openCamera(context, cameraFacing);
        }

        // openCamera returns null when there is no camera feature, no camera faces the wanted way,
        // or opening threw.
        if (camera == null) {
            return;
        }

        parameters = camera.getParameters();
        try {
            camera.setPreviewDisplay(surfaceHolder);

            if (parameters == null) {
                logger.debug("mCameraParameters is null.");
            } else {
                parameters.set("orientation", "portrait");
                // Takes the first rate at or below 24 in list order, so [30, 24, 15] gives 24 and
                // [15, 30] gives 15; with no match the rate stays 0 and the device default is
                // kept.
                final List<Integer> previewFrameRates = parameters.getSupportedPreviewFrameRates();
                int previewFrameRate = 0;
                if (previewFrameRates != null) {
                    for (Integer frameRate : previewFrameRates) {
                        if (frameRate <= 24) {
                            previewFrameRate = frameRate;
                            break;
                        }
                    }
                }
                if (previewFrameRate > 0) {
                    parameters.setPreviewFrameRate(previewFrameRate);
                }
                logger.debug("setPreviewFrameRate. previewFrameRate = {}", previewFrameRate);

                final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                if (previewSizes != null) {
                    Camera.Size previewSize = null;
                    for (Camera.Size size : previewSizes) {
                        // Picks the first 4:3 size no wider than 720. 640x480 passes because 640*3
                        // == 480*4 == 1920, 1280x960 is too wide and 1280x720 is not 4:3; with no
                        // match 640x480 is set.
                        if (size.width * 3 == size.height * 4 && size.width <= 720) {
                            previewSize = size;
                            break;
                        }
                    }
                    if (previewSize != null) {
                        logger.debug("setPreviewSize. size = [{}, {}]", previewSize.width, previewSize.height);
                        parameters.setPreviewSize(previewSize.width, previewSize.height);
                    } else {
                        logger.debug("setPreviewSize. size = [{}, {}]", 640, 480);
                        parameters.setPreviewSize(640, 480);
                    }
                }

                // NV21 is preferred and YV12 is set when NV21 is not listed; the > 0 test works
                // because a found format constant is positive.
                final List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
                int previewFormat = 0;
                if (previewFormats != null) {
                    for (Integer format : previewFormats) {
                        if (format == ImageFormat.NV21) {
                            previewFormat = format;
                            break;
                        }
                    }
                }
                if (previewFormat > 0) {
                    logger.debug("setPreviewFormat. format = {}", previewFormat);
                    parameters.setPreviewFormat(previewFormat);
                } else {
                    logger.debug("setPreviewFormat. format = {}", ImageFormat.YV12);
                    parameters.setPreviewFormat(ImageFormat.YV12);
                }

                final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                String focusMode = null;

                // On the few listed models continuous-picture focus is tried first; otherwise
                // continuous-video, then auto, and if none is supported the focus mode is left
                // alone.
                if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && containsValue(supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                } else if (containsValue(supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                } else if (containsValue(supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
                if (focusMode != null) {
                    parameters.setFocusMode(focusMode);
                }
                logger.debug("setFocusMode. mode = {}", focusMode);

                final List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
                if (containsValue(supportedWhiteBalance, Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
                // Raw parameter keys: stabilization is turned on only when the camera reports
                // support, and cam_mode is set on every model except the three listed.
                if ("true".equals(parameters.get("video-stabilization-supported"))) {
                    parameters.set("video-stabilization", "true");
                }

                if (Build.MODEL.indexOf("GT-N7100") == -1 && Build.MODEL.indexOf("GT-I9308") == -1 && Build.MODEL.indexOf("GT-I9300") == -1) {
                    parameters.set("cam_mode", 1);
                }

                camera.setParameters(parameters);
            }

            if (parameters != null) {
                logger.debug("set preview callback.");
                final Camera.Size size = parameters.getPreviewSize();
                if (size != null) {
                    PixelFormat pixelFormat = new PixelFormat();
                    PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
                    // Width times height times bits per pixel, over 8: at 12 bits per pixel a
                    // 640x480 preview needs 460800 bytes per buffer.
                    final int previewBufSize = size.width * size.height * pixelFormat.bitsPerPixel / 8;
                    try {
                        camera.addCallbackBuffer(new byte[previewBufSize]);
                        camera.addCallbackBuffer(new byte[previewBufSize]);
                        camera.addCallbackBuffer(new byte[previewBufSize]);
                        camera.setPreviewCallbackWithBuffer(previewCallback);
                    } catch (OutOfMemoryError error) {
                        logger.debug("add callback buffer failed. error = {}", error);
                        camera.setPreviewCallback(previewCallback);
                    }
                } else {
                    camera.setPreviewCallback(previewCallback);
                }

            }
            camera.startPreview();
        } catch (IOException e) {
            logger.warn("set preview display failed. error = {}", e.getMessage());
        }
    }

    /**
     * Stops the preview and detaches the callback before releasing, then clears the field so a
     * later startPreview reopens the camera; does nothing when none is open.
     */
    public final void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            logger.debug("close camera.");
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Opens the first camera whose facing matches and fixes its display orientation at 90 degrees.
     * Returns null when the camera feature is missing, no camera matches, or an exception occurs.
     */
    private static Camera openCamera(Context context, int cameraFacing) {
        Camera camera = null;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            try {
                final int cameraCount = Camera.getNumberOfCameras();
                final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for(int i = 0; i < cameraCount; ++i){
                    Camera.getCameraInfo(i, cameraInfo);
                    if(cameraInfo.facing == cameraFacing){
                        logger.debug("open camera. cameraInfo.orientation = {}", cameraInfo.orientation);
                        camera = Camera.open(i);
                        if (camera != null) {
                            int orientation = 90;
                            camera.setDisplayOrientation(orientation);
                            logger.debug("set camera display orientation. orientation = {}", orientation);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                logger.warn("camera is not available. error = {}", e.toString());
            }
        } else {
            return null;
        }
        return camera;
    }

    /**
     * Treats a null list as not containing the value, since the supported-value getters can return
     * null.
     */
    private static boolean containsValue(List<String> modes, String mode) {
        return (modes != null && modes.contains(mode));
    }


}
