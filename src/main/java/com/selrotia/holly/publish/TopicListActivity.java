/*
 * Hosts TopicListFragment; launchTopicList starts it for a result through the calling fragment, so
 * the chosen topic arrives in that fragment's onActivityResult.
 */
package com.selrotia.holly.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrotia.holly.base.BaseActivity;

public class TopicListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(TopicListFragment.class);
    }

    public static void launchTopicList(Fragment fragment) {

        Intent intent = new Intent(fragment.getActivity(), TopicListActivity.class);

        // PublishFragment does not check request code 0.
        fragment.startActivityForResult(intent, 0);
    }

}
