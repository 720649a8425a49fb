/*
 * Fills the activity with SettingsFragment; MyFragment's settings row opens it.
 */
package com.selrotia.holly.my;

import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(SettingsFragment.class);
    }
}
