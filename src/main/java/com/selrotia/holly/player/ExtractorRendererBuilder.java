/*
 * Defers the creation of one TrackRenderer for a fixed URI to the main looper, so
 * PlayerCore.onRenderers always runs in a later main-thread pass and never inside buildRenderers.
 * At most one build is queued at a time. pendingBuild holds it until it runs or cancel removes it,
 * and every new buildRenderers call first cancels the previous one.
 */
package com.selrotia.holly.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;

import java.util.Collections;

/**
 * Builds the renderer of a plain media file (MP4 and the like) at a URI. The build is delivered
 * on the main looper after buildRenderers returns; cancel drops a build not delivered yet.
 */
public class ExtractorRendererBuilder implements PlayerCore.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    /**
     * Bound to the main looper, so the posted build, and with it the player's onRenderers, runs on
     * the main thread whichever thread calls buildRenderers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingBuild;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(final PlayerCore player) {
        // Cancelling first keeps only the newest request, so two quick calls deliver one renderer,
        // not two.
        cancel();
        pendingBuild = new Runnable() {
            @Override
            public void run() {
                // Cleared before delivery, so a cancel made from onRenderers or later finds
                // nothing left to remove.
                pendingBuild = null;
                // The user agent travels as a one-entry header map, and the player is passed as
                // event listener, so size and cue events come back to PlayerCore.
                player.onRenderers(new TrackRenderer(context, uri,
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
