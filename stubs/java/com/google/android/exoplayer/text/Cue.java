/*
 * Stand-in for ExoPlayer r1's text.Cue; not the real library. One piece of subtitle text.
 */
package com.google.android.exoplayer.text;

/**
 * ExoPlayer's Cue also has line, position and alignment.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
