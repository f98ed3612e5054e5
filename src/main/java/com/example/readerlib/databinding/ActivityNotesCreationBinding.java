/*
 * Holds typed references to the note editor's views: inflate builds the view tree and hands it to
 * bind, which looks up each child once by id and keeps it in a final field, so callers skip
 * repeated findViewById calls.
 */
package com.example.readerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.readerlib.R;
import com.google.android.material.appbar.AppBarLayout;

/** The views of activity_notes_creation.xml (the note editor), by field. */
public final class ActivityNotesCreationBinding {
    private final LinearLayout rootView;
    public final AppBarLayout notesAppbarLayout;
    public final Toolbar notesToolbar;
    public final ImageButton deleteButton;
    public final ImageButton saveButton;
    public final EditText notesEditView;
    public final TextView charCountTextView;

    /**
     * Private, so instances come only from bind, which supplies every view.
     */
    private ActivityNotesCreationBinding(LinearLayout rootView, AppBarLayout notesAppbarLayout, Toolbar notesToolbar,
                                         ImageButton deleteButton, ImageButton saveButton, EditText notesEditView,
                                         TextView charCountTextView) {
        this.rootView = rootView;
        this.notesAppbarLayout = notesAppbarLayout;
        this.notesToolbar = notesToolbar;
        this.deleteButton = deleteButton;
        this.saveButton = saveButton;
        this.notesEditView = notesEditView;
        this.charCountTextView = charCountTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must attach getRoot() itself,
     * for example through setContentView.
     */
    public static ActivityNotesCreationBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_notes_creation, null, false));
    }

    /**
     * The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException; a
     * child id missing from the layout leaves its field null instead of failing here.
     */
    public static ActivityNotesCreationBinding bind(View root) {
        return new ActivityNotesCreationBinding(
                (LinearLayout) root,
                root.findViewById(R.id.notesAppbarLayout),
                root.findViewById(R.id.notesToolbar),
                root.findViewById(R.id.deleteButton),
                root.findViewById(R.id.saveButton),
                root.findViewById(R.id.notesEditView),
                root.findViewById(R.id.charCountTextView));
    }
}
