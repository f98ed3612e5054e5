/*
 * Shows announcement text in an alert dialog whose OK button only closes it; the text reaches the
 * dialog solely through the fragment's arguments.
 */
package announcement;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows an announcement's text, with one button that closes it.
 */
public class AnnouncementFragment extends DialogFragment {
    private static final String ARG_CONTENT = "content";

    /**
     * The text goes into the arguments Bundle, not a field, so the system can restore it when it
     * recreates the fragment; onCreateDialog reads it back with requireArguments.
     */
    public static AnnouncementFragment newInstance(String content) {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_CONTENT))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
