/*
 * Reuses the deferred single-renderer build of ExtractorRendererBuilder unchanged. The only
 * difference is that the stream address arrives as a string and is parsed into a Uri before the
 * parent stores it.
 */
package com.selrotia.holly.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.audio.AudioCapabilities;

/**
 * Builds the renderer of an HLS stream, as ExtractorRendererBuilder does for a file: the playlist
 * itself is read by the player.
 */
public class HlsRendererBuilder extends ExtractorRendererBuilder {

    /**
     * audioCapabilities may be null; the player picks the audio output itself.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url, AudioCapabilities audioCapabilities) {
        super(context, userAgent, Uri.parse(url));
    }
}
