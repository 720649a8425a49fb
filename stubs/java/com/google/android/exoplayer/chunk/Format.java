/*
 * Stand-in for ExoPlayer r1's chunk.Format; not the real library. Only what the stand-in player
 * learns from android.media.MediaPlayer: the media's id (its URI) and the video size.
 */
package com.google.android.exoplayer.chunk;

/**
 * ExoPlayer's Format also carries mimeType, bitrate and codecs, absent here.
 */
public class Format {

    public final String id;
    public final int width;
    public final int height;

    public Format(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }
}
