/*
 * Reads mono 16-bit microphone audio at 8000 Hz and reports a blow when consecutive loud reads add
 * up. The constructor prepares the recorder and sets running, so the caller starts the thread and
 * can stop it by clearing running. handler receives 1 on a blow and 2 whenever run exits, even
 * after an error.
 */
package com.ad.sdk.detect;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * 吹气检测线程类。
 */
public final class BlowDetectThread extends Thread {
	/**
	 * 录音录制对象。
	 */
	private AudioRecord recorder;
	/**
	 * 录制的buffer chunk大小。
	 */
	private int bufferSize = 100;
	/**
	 * Starts at 1 and rises once per read, so the first nine reads never count as a blow.
	 */
	private int frameCount = 1;
	private int level = 1;
	private long blowDuration = 1;
	private long lastReadTime;
	private long readEndTime;

	/**
	 * 采样频率。
	 */
	private static int sampleRate = 8000;
	/**
	 * 吹气检测阈值。
	 */
	private static int blowThreshold = 3000;

	/**
	 * 默认为false。当值为false时跳出循环，线程结束。
	 */
	public boolean running = false;
	/**
	 * handler对象，主要是用来接收吹气检测，与吹气检测线程结束的回调。
	 */
	public Handler handler;

	public BlowDetectThread() {
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		running = true;
	}

	public final void run() {
		try {
			running = true;

			recorder.startRecording();// 开始录制

			// 读操作
			byte[] buffer = new byte[bufferSize];

			// 如果设置为false，则线程即结束
			while (running) {
				frameCount++;
				sleep(10);// 每10毫秒读一次吹气检测结果

				lastReadTime = System.currentTimeMillis();

				// 读操作
				int bufferReadResult = recorder.read(buffer, 0, bufferSize) + 1;

				// 计算音量
				int sum = 0;
				for (int i = 0; i < buffer.length; i++) {
					sum = sum + buffer[i] * buffer[i];
				}
				// Mean squared byte value: 640 bytes of magnitude 60 give 2304000 / 641, about
				// 3594, which is above the threshold.
				level = sum / bufferReadResult;
				if (frameCount > 10)// 时间控制，须超过10帧
				{
					if (level >= blowThreshold)// 灵敏度控制
					{
						readEndTime = System.currentTimeMillis();
						// The continue below skips the reset at the end of the loop, so
						// consecutive loud reads add up toward 100 ms.
						blowDuration += readEndTime - lastReadTime;

						if (blowDuration < 100) {
							continue;
						}

						if (handler != null) {
							handler.sendEmptyMessage(1);
						}

						frameCount = 0;
						level = 0;
						blowDuration = 0;
						running = false;
					}
				}

				blowDuration = 0;
			}

			recorder.stop();// 停止录制，并不是销毁音频资源
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			recorder.release();
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
