package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.avalonSdk.internal.AvalonFlagParcelable;
import com.landeto.readerShellApp.R;

/**
 * The Assignments tab of the library screen. It also hears how the user came back from an
 * assignment: when the assignment's progress could not be synced on the way out, it says so.
 */
public class AssignmentsFragment extends Fragment {
    public static final String TAG = AssignmentsFragment.class.getSimpleName();

    public static AssignmentsFragment newInstance() {
        return new AssignmentsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assignments, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof LibraryView) {
            ((LibraryView) getActivity()).sendAccessibilityFocus();
        }
    }

    /**
     * The exit information Avalon returned with (its flag: the progress was synced). A failed
     * sync is reported; a successful one needs no word.
     */
    public void handleIntent(AvalonFlagParcelable exitInfo) {
        if (exitInfo != null && !exitInfo.flag && getContext() != null) {
            Toast.makeText(getContext(), R.string.assignments_sync_failed, Toast.LENGTH_LONG).show();
        }
    }
}
