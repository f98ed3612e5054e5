package com.landeto.readerShellApp.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;

/**
 * A screen that shows one fragment, made by the subclass, under a title the subclass gives.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    protected abstract String getTitleText();

    /**
     * The fragment is made only on first creation; after a configuration change the fragment
     * manager restores the one already shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setTitle(getTitleText());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            replaceFragment(createFragment());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
