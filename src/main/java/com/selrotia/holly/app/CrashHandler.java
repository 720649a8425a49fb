/*
 * Default uncaught-exception handler that logs the exception and its cause chain, saves their
 * stack traces to crash/crash.log under the app's external cache directory, then shuts the app
 * down through Application.onTerminate. It must be constructed on the main thread, because both
 * handler and mainThread capture the constructing thread.
 */
package com.selrotia.holly.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CrashHandler.class);
	
	private final Application application;
	
	private Handler handler;
	
	private Thread mainThread;
	
	public CrashHandler(Application application) {
		this.application = application;
		handler = new Handler();
		mainThread = Thread.currentThread();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		LOGGER.error("e = {}",e);
		Throwable cause = e.getCause();
		while (cause != null) {
			LOGGER.error("cause = {}",cause);
			cause = cause.getCause();
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		String errorlog = sw.toString();
		pw.close();
		try {
			// Nothing is written unless external storage is mounted and a cache directory exists.
			// A write failure is only logged, and shutdown still follows.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Context context = application.getApplicationContext();
				File dir = context.getExternalCacheDir();
				if(dir != null){
					File crashFolder = FileUtils.getFile(dir,"crash");
					crashFolder.mkdirs();
					File file = FileUtils.getFile(crashFolder,"crash.log");
					FileUtils.writeStringToFile(file,errorlog);
				}
			}
		} catch (IOException ioe) {
			LOGGER.warn("e = {}",ioe);
		}
		// A crash on another thread posts onTerminate to the main thread. On the main thread it is
		// called directly, because that thread's message loop has already been left.
		if(Thread.currentThread() != mainThread){
			handler.post(new Runnable() {
				
				@Override
				public void run() {					
					application.onTerminate();
				}
			});
		} else {
			application.onTerminate();
		}
	}

}
