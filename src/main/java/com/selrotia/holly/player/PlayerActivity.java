/*
 * Activity shell whose only work is to make PlayerFragment its content through the base class's
 * setContentFragment; the fragment reads the intent extras.
 */
package com.selrotia.holly.player;

import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;

/**
 * Full-screen player of one video. The intent carries "video_title" and "video_path", which
 * PlayerFragment reads; the controller's top panel takes the action bar's place.
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(PlayerFragment.class);
    }
}
