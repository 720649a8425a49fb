/*
 * Stand-in for ExoPlayer r1's audio.AudioCapabilities; not the real library. The app only passes
 * it along to its renderer builder; android.media.MediaPlayer, which the stand-in plays through,
 * picks the audio output itself, so it carries nothing.
 */
package com.google.android.exoplayer.audio;

/**
 * Lacks ExoPlayer's supportsEncoding and getMaxChannelCount.
 */
public final class AudioCapabilities {
}
