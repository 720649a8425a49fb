/*
 * Shows the favorites screen: it makes the window's pixel format translucent and installs
 * FavoriteFragment as the content, passing the saved state on.
 */
package com.selrotia.holly.favorite;

import android.graphics.PixelFormat;
import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;

/**
 * 收藏
 */

public class FavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentFragment(FavoriteFragment.class,savedInstanceState);
    }
}
