/*
 * Hosts the debug settings screen: on creation it sets its layout and then places a new
 * DebugSettingsFragment in it through the base activity's replaceFragment.
 */
package com.landeto.readerShellApp.debugSettings.viewControllers;

import android.os.Bundle;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.base.BaseActivity;

import debugsettings.DebugSettingsFragment;

/**
 *  Debug Settings Activity responsible for showing settings options.
 */
public class DebugSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        replaceFragment(new DebugSettingsFragment());
    }

}
