/*
 * Stand-in for ExoPlayer r1's metadata.PrivMetadata; not the real library. An ID3 PRIV frame's
 * owner.
 */
package com.google.android.exoplayer.metadata;

/**
 * ExoPlayer's also holds privateData, the frame's bytes.
 */
public final class PrivMetadata {

    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
