/*
 * Declares static JNI entry points into a native media server, whose library is loaded once when
 * the class initializes.
 */
package com.selrotia.mediaserver;

public class MediaServer {
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("mediaserver_jni");
    }

    public static native void init(String host, int port);
    public static native void fini();
    public static native String version();
    public static native void start();
    public static native void restart();
    public static native void stop();
    public static native String getActionURI();
    public static native String buildMetaURI(String resource);
    public static native String buildMediaURI(String resource, int duration_ms);
    public static native String buildMP4URI(String input_file, int segment_duration, int index);
}
