package com.selrotia.holly.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;

import java.util.Collections;

/**
 * Builds the renderer of an HLS stream. The build is delivered on the main looper after
 * buildRenderers returns; cancel drops a build not delivered yet. The playlist itself is read by
 * the player.
 */
public class HlsRendererBuilder implements PlayerCore.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingBuild;

    /**
     * audioCapabilities may be null; the player picks the audio output itself.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url, AudioCapabilities audioCapabilities) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final PlayerCore player) {
        cancel();
        pendingBuild = new Runnable() {
            @Override
            public void run() {
                pendingBuild = null;
                player.onRenderers(new TrackRenderer(context, Uri.parse(url),
                        Collections.singletonMap("User-Agent", userAgent), player));
            }
        };
        handler.post(pendingBuild);
    }

    @Override
    public void cancel() {
        if (pendingBuild != null) {
            handler.removeCallbacks(pendingBuild);
            pendingBuild = null;
        }
    }
}
