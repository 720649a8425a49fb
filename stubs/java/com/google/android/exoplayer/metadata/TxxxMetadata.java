/*
 * Stand-in for ExoPlayer r1's metadata.TxxxMetadata; not the real library. An ID3 TXXX frame:
 * user-defined text.
 */
package com.google.android.exoplayer.metadata;

public final class TxxxMetadata {

    public final String description;
    public final String value;

    public TxxxMetadata(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
