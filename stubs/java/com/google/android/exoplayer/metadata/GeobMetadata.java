/*
 * Stand-in for ExoPlayer r1's metadata.GeobMetadata; not the real library. The description of an
 * ID3 GEOB frame's encapsulated object.
 */
package com.google.android.exoplayer.metadata;

/**
 * ExoPlayer's class also holds the object's bytes, in data.
 */
public final class GeobMetadata {

    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobMetadata(String mimeType, String filename, String description) {
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
