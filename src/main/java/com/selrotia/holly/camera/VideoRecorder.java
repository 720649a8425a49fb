/*
 * Records from the shared CameraManager camera to a new MP4 file, with microphone audio as AAC and
 * video as H.264. start borrows the already open camera, unlocks it for MediaRecorder, configures
 * the recorder and starts recording; on any failure it releases the recorder and locks the camera
 * again. The recorder is created lazily and kept until release, and outputPath names the file
 * chosen by the latest start.
 */
package com.selrotia.holly.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import com.selrotia.holly.util.StorageFiles;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoRecorder {

    static final Logger logger = LoggerFactory.getLogger(VideoRecorder.class);
    MediaRecorder recorder;
    Surface previewSurface;
    Camera camera;
    String outputPath;

    /**
     * On a recorder error, resets the recorder to idle; exceptions from reset are only printed.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            logger.debug("onError. what = {}, extra = {}", what, extra);
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true only when recording actually began; if CameraManager.startPreview has not
     * opened the camera, it returns false at once.
     */
    public final boolean start() {
        logger.debug("start record.");
        boolean isSuccess = false;
        try {
            camera = CameraManager.getInstance().camera;
            if (camera == null) {
                return false;
            }

            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setOnErrorListener(errorListener);
            }
            // The camera must be unlocked before MediaRecorder can use it; the failure path below
            // locks it again.
            camera.unlock();
            recorder.setCamera(camera);

            // Sources must be set before the output format, and the format before size, rates and
            // encoders, as MediaRecorder requires.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // The video size follows the preview size chosen by CameraManager, falling back to
            // 640x480 when it is unknown.
            Camera.Parameters parameters = CameraManager.getInstance().parameters;
            if (parameters != null) {
                Camera.Size previewSize = parameters.getPreviewSize();
                if (previewSize != null) {
                    recorder.setVideoSize(previewSize.width, previewSize.height);
                } else {
                    recorder.setVideoSize(640, 480);
                }
            } else {
                recorder.setVideoSize(640, 480);
            }

            recorder.setAudioEncodingBitRate(64000);
            recorder.setVideoEncodingBitRate(512000);
            recorder.setVideoFrameRate(30);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);


            recorder.setAudioChannels(2);
            recorder.setAudioSamplingRate(44100);
            recorder.setPreviewDisplay(previewSurface);

            // Rotation hint is 90 degrees for the back camera and 270 for the front.
            int rotation = 90;
            if (CameraManager.getInstance().cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = 270;
            }
            recorder.setOrientationHint(rotation);
            // Caps recording at 180000 ms, which is three minutes.
            recorder.setMaxDuration(180000);

            outputPath = null;
            File outputFile = StorageFiles.newVideoFile();

            if (outputFile != null) {
                outputPath = outputFile.toString();
                recorder.setOutputFile(outputPath);
                recorder.prepare();
                recorder.start();
                isSuccess = true;
            } else {
                logger.warn("output media path is null.");
            }
        } catch (IllegalStateException e) {
            logger.warn("IllegalStateException. e = {}", e.getMessage());
        } catch (IOException e) {
            logger.warn("IOException, e = {}", e.getMessage());
        } catch (Exception e) {
            logger.warn("Exception, e = {}", e.getMessage());
        }

        // Releasing drops a partly configured recorder, so the next start builds a new one.
        if (!isSuccess) {
            release();
            if (camera != null) {
                camera.lock();
            }
        }

        return isSuccess;
    }

    public final void release() {
        logger.debug("release media recorder.");
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
}
