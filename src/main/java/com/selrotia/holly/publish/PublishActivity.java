/*
 * Hosts the publish screen: startPublish packs the video path, cover image path and duration into
 * an Intent, and onCreate shows PublishFragment, which reads those values back.
 */
package com.selrotia.holly.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;

public class PublishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(PublishFragment.class);
    }

    public static void startPublish(Context context, String videoPath,
                                    String coverPath, int videoDuration) {

        Intent intent = new Intent(context, PublishActivity.class);
        // The keys video_path, cover_path and video_duration must match the ones PublishFragment
        // reads from its arguments.
        intent.putExtra("video_path", videoPath);
        intent.putExtra("cover_path", coverPath);
        intent.putExtra("video_duration", videoDuration);

        context.startActivity(intent);
    }
}
