/*
 * Opens the detail screen of one topic. start packs the topic into the launching intent, and
 * onCreate puts TopicDetailFragment in as content, which takes that extra as its argument.
 */
package com.selrotia.holly.topic.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;
import com.selrotia.holly.model.Topic;

/**
 * Hosts {@link TopicDetailFragment}; the intent's "topic" extra becomes its argument.
 */
public class TopicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(TopicDetailFragment.class);
    }

    public static void start(Context context, Topic topic) {
        // No new-task flag is added, so context should be an Activity; from other contexts
        // startActivity requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }
}
