/*
 * Stand-in for ExoPlayer r1's CodecCounters; not the real library. The stand-in player counts
 * each time android.media.MediaPlayer has set up (prepared) and released a renderer's media.
 */
package com.google.android.exoplayer;

/**
 * Has only these two of ExoPlayer's counters; buffer counts such as droppedOutputBufferCount are
 * absent.
 */
public final class CodecCounters {

    public int codecInitCount;
    public int codecReleaseCount;
}
