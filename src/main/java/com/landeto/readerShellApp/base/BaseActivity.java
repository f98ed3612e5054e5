package com.landeto.readerShellApp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.landeto.readerShellApp.R;

/**
 * The shell's activities: one fragment at a time in R.id.fragment_container, a progress dialog
 * and single-button alerts.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    /** Reads the deep link the screen was opened with (see checkForResumeFromBranchLink). */
    protected final BranchLinkLauncher branchLauncher = new BranchLinkLauncher();

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertWithSingleButton(String message, String title) {
        showAlertWithSingleButton(message, title, null);
    }

    public void showAlertWithSingleButton(String message, String title,
                                          DialogInterface.OnClickListener onClick) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClick)
                .show();
    }

    protected void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Makes the layout's R.id.toolbar the action bar, where the layout has one.
     */
    protected void setUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    protected boolean isAccessibilityEnabled() {
        AccessibilityManager manager = getAccessibilityManager();
        return manager != null && manager.isEnabled();
    }

    /**
     * Called on each resume: a screen that acts on the deep link it was opened with reads it
     * here through branchLauncher. The base screens act on none.
     */
    protected void checkForResumeFromBranchLink() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForResumeFromBranchLink();
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
