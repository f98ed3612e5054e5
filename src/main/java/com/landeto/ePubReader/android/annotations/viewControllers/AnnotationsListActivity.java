/*
 * Shows the reader's annotations of one type (highlights, notes or placemarks) in a list fragment
 * and lets the user export them. onCreate reads the type and the id of a running RendererActivity
 * from the launch intent. It borrows that activity's filter controller, render controller and
 * book, then attaches the matching fragment. The three filter buttons switch type by posting an
 * AnnotationTypeSelectedEvent on the bus and closing this screen. Bus events about empty or new
 * annotations flip noAnnotations and rebuild the menu, which enables or greys out the share item.
 * Sharing runs an AnnotationsExportTask on the fragment's current list behind a progress dialog.
 */
package com.landeto.ePubReader.android.annotations.viewControllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.annotations.events.AnnotationTypeSelectedEvent;
import com.landeto.ePubReader.android.annotations.export.AnnotationsExportTask;
import com.landeto.ePubReader.android.base.BaseReaderActivity;
import com.landeto.ePubReader.android.base.BaseSDKFragment;
import com.landeto.ePubReader.android.events.EmptyAnnotationsEvent;
import com.landeto.ePubReader.android.events.NewAnnotationsEvent;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.gson.AnnotationType;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.ePubReader.android.viewRenderer.viewController.AnnotationsFilterController;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.ePubReader.android.viewRenderer.viewController.ReaderRenderController;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AnnotationsListActivity extends BaseReaderActivity {

    /**
     * Set in onCreate to either a fresh fragment or the one the fragment manager already holds;
     * the share action reads its annotations.
     */
    private AnnotationListFragment fragment = null;
    private AnnotationsFilterController filterController;
    /**
     * Type shown by this screen, parsed from the launch intent; it decides the fragment, the lit
     * filter button and whether the menu is cleared.
     */
    private AnnotationType annotationType;

    /**
     * Taken from the reader screen and handed to the fragment, including a restored one.
     */
    private ReaderRenderController renderController;
    /** The book of the reader screen, whose chapter titles the export prints. */
    private Book book;

    private void setupFilterButton(ImageView button, final AnnotationType type) {
        // The image level is 1 for the button of the type on screen and 0 for the other two.
        button.setImageLevel(annotationType == type ? 1 : 0);
        // The button of the currently shown type does nothing
        button.setOnClickListener((annotationType == type) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnotationTypeSelectedEvent event = new AnnotationTypeSelectedEvent();
                event.annotationType = type;
                // Posting and then finishing leaves the switch to whatever subscribes to the
                // event; this screen does not open the other list itself.
                BusProvider.post(event);
                finish();
            }
        });
    }

    /**
     * Starts false, so the share item is enabled until an EmptyAnnotationsEvent arrives; a
     * NewAnnotationsEvent sets it back to false.
     */
    private boolean noAnnotations;
    public boolean getNoAnnotations() { return this.noAnnotations; }
    public void setNoAnnotations(boolean noAnnotations) { this.noAnnotations = noAnnotations; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.annotations_activity);

        LaunchParams params = LaunchParams.fromIntent(getIntent());

        // We set the title to blank.
        setTitle("");

        // Enum.valueOf throws if the intent's type name is missing or is not exactly one of the
        // constant names.
        annotationType = AnnotationType.valueOf(params.getTypeName());
        // The instance id must name a live RendererActivity; the three references below come from
        // it, so the filter type set here acts on the reader's own controller.
        RendererActivity rendererActivity = RendererActivity.getInstanceById(params.getRendererInstanceId());
        filterController = rendererActivity.getAnnotationsFilterController();
        renderController = rendererActivity.getRenderController();
        book = rendererActivity.getBook();

        filterController.setFilterType(annotationType);

        if (annotationType == AnnotationType.HIGHLIGHT) {
            fragment = new HighlightsFragment();
        } else if (annotationType == AnnotationType.NOTE) {
            fragment = new NotesFragment();
        } else if (annotationType == AnnotationType.PLACEMARK) {
            fragment = new PlaceMarksFragment();
        }
        // This gives the controller to the fresh fragment, which is also what the tag lookup below
        // is based on.
        fragment.setRenderController(renderController);

        // Do not re-attach this if it's already present
        final String fragmentTag = BaseSDKFragment.getFragmentTag(fragment);
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // After a configuration change the fragment manager keeps the earlier fragment under the
        // same tag. That fragment replaces the fresh one, which is dropped, and it needs the
        // controller again because it is a different object.
        if (existingFragment == null) {
            addFragment(fragment);
        } else {
            fragment = (AnnotationListFragment) existingFragment;
            fragment.setRenderController(renderController);
        }

        // Set up filter buttons
        ImageView highlightButton = (ImageView) findViewById(R.id.highlight_button);
        setupFilterButton(highlightButton, AnnotationType.HIGHLIGHT);
        ImageView notesButton = (ImageView) findViewById(R.id.notes_button);
        setupFilterButton(notesButton, AnnotationType.NOTE);
        ImageView placemarksButton = (ImageView) findViewById(R.id.placemarks_button);
        setupFilterButton(placemarksButton, AnnotationType.PLACEMARK);
    }

    public static abstract class LaunchParams {

        private static final String typeNameTag = "typeNameTag";
        private static final String rendererActivityInstanceIdTag = "rendererActivityInstanceIdTag";

        public static LaunchParams fromIntent(Intent intent) {
            String typeName = intent.getStringExtra(typeNameTag);
            // A missing id reads as 0.
            int instanceId = intent.getIntExtra(rendererActivityInstanceIdTag, 0);
            return create(typeName, instanceId);
        }

        public static LaunchParams create(String typeName, int rendererActivityInstanceId) {
            // Every LaunchParams is an AnnotationLaunchParams, whether it comes from fromIntent or
            // from a direct call.
            return new AnnotationLaunchParams(typeName, rendererActivityInstanceId);
        }

        public abstract String getTypeName();

        public abstract int getRendererInstanceId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.annotations_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (annotationType == AnnotationType.PLACEMARK) {
            // Clear the options menu, placemarks are not shareable
            menu.clear();
        } else {
            if (getNoAnnotations()) {
                // Item 0 is taken to be share, the first item inflated from
                // annotations_activity_menu; with nothing to export it is disabled and shows the
                // light icon, otherwise it is enabled with the dark one.
                menu.getItem(0).setEnabled(false);
                menu.getItem(0).setIcon(
                        ContextCompat.getDrawable(this, R.drawable.reader_icon_share_light)
                );
            } else {
                menu.getItem(0).setEnabled(true);
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.reader_icon_share_dark));
            }
        }
        return true;
    }

    @Subscribe
    public void onEmptyAnnotations(EmptyAnnotationsEvent e) {
        setNoAnnotations(true);
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which reads the
        // flag just set.
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onNewAnnotations(NewAnnotationsEvent e) {
        setNoAnnotations(false);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.action_share) {
            // The export works on the list the fragment holds at the moment of the tap, together
            // with the book and the shown type.
            List<AnnotationItem> localAnnotations = fragment.getAnnotations();

            final AnnotationsExportTask exportTask = new AnnotationsExportTask(AnnotationsListActivity.this,
                    book, annotationType, localAnnotations, new AnnotationsExportTask.ExportCallback() {
                @Override
                public void onExportFinished() {
                    hideProgressDialog();
                }

                @Override
                public void onExportFailed(Exception e) {
                    hideProgressDialog();
                }
            });

            // Show the progress dialog and then start the export
            showProgressDialog(getResources().getString(R.string.exporting), new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The task starts from onShow, so the dialog is on screen before the export
                    // begins and a fast export cannot try to hide it before it appears.
                    exportTask.execute();
                }
            });
        }

        // Every item, share included, still goes on to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
