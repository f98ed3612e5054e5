/*
 * Manages the popup shown over a text selection in the reader. It inflates one PopupWindow holding
 * action, shape and color buttons, places it next to a selection reported in page coordinates, and
 * turns button taps into bus events that create, recolor, annotate or remove annotations. Call
 * setCustomizationManager before setupAnnotationPopup, because setup reads it; setup in turn sets
 * the callbacks, the popup and the arrow views that every later call reads. A launch converts the
 * selection rectangle to screen pixels, computes x and then y, resets the button states and shows
 * the popup; the click handlers then share the selection, currentWindowId and selectedShape
 * fields. Each instance registers on the bus and gets a sequential identifier, so note-editor
 * results reach only the instance that started them.
 */
package com.landeto.ePubReader.android.viewRenderer.annotations;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.readerlib.R;
import com.google.gson.Gson;
import com.landeto.ePubReader.android.annotations.events.AnnotationMapEvent;
import com.landeto.ePubReader.android.annotations.events.AnnotationSelectionEvent;
import com.landeto.ePubReader.android.annotations.viewControllers.NotesEditActivity;
import com.landeto.ePubReader.android.events.AnnotationsFailedEvent;
import com.landeto.ePubReader.android.events.DetachAnnotationsEvent;
import com.landeto.ePubReader.android.events.ReaderTrackedEvents;
import com.landeto.ePubReader.android.events.RemoveFailedAnnotationsEvent;
import com.landeto.ePubReader.android.events.SaveAndGotoNoteEvent;
import com.landeto.ePubReader.android.events.SelectionUpdateEvent;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.models.CoordLocate;
import com.landeto.ePubReader.android.models.gson.Annotation;
import com.landeto.ePubReader.android.models.gson.AnnotationColor;
import com.landeto.ePubReader.android.models.gson.AnnotationShape;
import com.landeto.ePubReader.android.models.gson.AnnotationType;
import com.landeto.ePubReader.android.models.gson.Location;
import com.landeto.ePubReader.android.models.gson.RequestProps;
import com.landeto.ePubReader.android.models.gson.Selection;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.ePubReader.android.utils.ViewExtensionsKt;
import com.landeto.ePubReader.android.viewRenderer.customization.AnnotationPopupButtons;
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager;
import com.landeto.ePubReader.android.viewRenderer.utils.PopupMenuPoint;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

/**
 * Receives bus events from construction until deregisterEventBus is called; the popup and view
 * fields stay null until setupAnnotationPopup runs.
 */
@Instrumented
public class AnnotationsPopupManager implements AnnotationsEventHandler {

    /**
     * Minimum gap in pixels that computePopupX keeps between the popup and the screen's side
     * edges.
     */
    private static final int EDGE_BUFFER = 100;
    private static final long RECREATION_DELAY = 750;
    private static final int TOP_BUFFER = 0;
    /**
     * Source of per-instance identifiers: each constructor takes the current value and advances
     * it, so instances get 0, 1, 2 and so on.
     */
    private static int nextIdentifier = 0;

    /**
     * Default color for each highlight shape, used when a new highlight is started; exposed
     * through colorDefaultsOf.
     */
    private final ColorDefaults colorDefaults;
    /**
     * Sent with the note editor request and compared in onSaveAndGotoNoteEvent, so only the
     * launching instance handles the result.
     */
    private final int identifier;

    private PopupCallbacks callbacks;
    /**
     * Arrow drawn above the popup, shown only when the popup sits below the selection.
     */
    private PopupMenuPoint topPoint;
    /**
     * Arrow drawn below the popup, shown when the popup sits above the selection.
     */
    private PopupMenuPoint bottomPoint;
    /**
     * Holds either a plain Selection for new text or an Annotation for an existing one;
     * getAnnotation tells them apart.
     */
    private Selection selection;
    private boolean isNewAnnotationsEnabled = true;
    private boolean isAnnotationsEnabled = true;
    private boolean isSearchResultSelected = false;
    /**
     * Once true, later failed-annotation events skip the alert and repeat
     * failedAnnotationsAlertsLastAction, which is "remove" or "detach".
     */
    private boolean isFailedAnnotationsAlertAcknowledged;
    /**
     * Set when the note editor opens for an existing note, so shouldShowAnnotationPopup blocks the
     * next popup; every dismissPopup call clears it.
     */
    private boolean shouldPreventNextPopup = false;
    private String failedAnnotationsAlertsLastAction;
    private PopupWindow annotationsPopup;
    private PopupWindow debugPopup;
    /**
     * Window id of the page the popup was shown for; assigned after showing and cleared when a
     * showing popup is dismissed.
     */
    private String currentWindowId;
    /**
     * Selection rectangle. It is in screen pixels after a launch, but the setters store whatever
     * coordinates they are given.
     */
    private Location jsSelectionRectLocation;
    private RendererCustomizationManager customizationManager;
    /**
     * Shape chosen by the last shape-button tap; read by handleHighlightShapeButtonClick and
     * selectedShapeOf.
     */
    private AnnotationShape selectedShape = AnnotationShape.SQUARE_FILLED;

    public AnnotationsPopupManager() {
        colorDefaults = new ColorDefaults();
        //set all the colors to yellow for default.
        colorDefaults.squareFilledColor = AnnotationColor.YELLOW;
        colorDefaults.underlineColor = AnnotationColor.YELLOW;
        colorDefaults.circleColor = AnnotationColor.YELLOW;
        colorDefaults.squareOutlineColor = AnnotationColor.YELLOW;
        // Registering here lets the instance receive bus events at once; deregisterEventBus undoes
        // it.
        BusProvider.register(this);
        identifier = nextIdentifier++;
    }

    /**
     * These static accessors expose the color defaults, the chosen shape, the selection and the
     * window id to code that holds a manager.
     */
    public static ColorDefaults colorDefaultsOf(AnnotationsPopupManager manager) {
        return manager.colorDefaults;
    }

    public static AnnotationShape selectedShapeOf(AnnotationsPopupManager manager) {
        return manager.selectedShape;
    }

    /** The selection (or annotation) the popup is for; a new highlight's is a plain selection. */
    public static Selection selectionOf(AnnotationsPopupManager manager) {
        return manager.getSelection();
    }

    public static String currentWindowIdOf(AnnotationsPopupManager manager) {
        return manager.getCurrentWindowId();
    }

    /**
     * Sends two accessibility events for the button and then speaks its content description, so a
     * screen reader starts on that button once the popup opens.
     */
    private static void announceButtonForAccessibility(ImageButton button) {
        button.sendAccessibilityEvent(8);
        button.sendAccessibilityEvent(32768);
        button.announceForAccessibility(button.getContentDescription());
    }

    /**
     * Centers the popup on the selection's horizontal middle, then keeps it away from the screen
     * edges. If its right end passes screenWidth - 2*EDGE_BUFFER, it is shifted so that end sits
     * at screenWidth - EDGE_BUFFER; otherwise a left end under EDGE_BUFFER is moved to
     * EDGE_BUFFER. Example: screen 1080, popup 400 and selection 700..900 give x = 800 - 200 = 600
     * and a right end of 1000 > 880, so x = 600 - (1000 - 980) = 580. Needs a sized popup and
     * jsSelectionRectLocation in screen pixels.
     */
    private CoordLocate computePopupX(DisplayMetrics displayMetrics) {
        int popupWidth = annotationsPopup.getWidth();
        double halfSelectionWidth = (jsSelectionRectLocation.getRight() - jsSelectionRectLocation.getLeft()) / 2.0;
        int popupX = (int) (jsSelectionRectLocation.getLeft() + halfSelectionWidth) - popupWidth / 2;
        int screenWidth = displayMetrics.widthPixels;
        int popupRight = popupX + popupWidth;
        if (popupRight > screenWidth - 2 * EDGE_BUFFER) {
            popupX -= popupRight - (screenWidth - EDGE_BUFFER);
        } else if (popupX < EDGE_BUFFER) {
            popupX = EDGE_BUFFER;
        }
        float arrowWidth = callbacks.getPopupArrowWidth();
        float cornerRadius = callbacks.getPopUpCornerRadius();
        float maxArrowOffset = popupWidth - arrowWidth - callbacks.getPopUpCornerRadius();
        // keep the arrow under the selection center, but inside the rounded corners
        int arrowOffset = (int) (jsSelectionRectLocation.getLeft() - popupX + halfSelectionWidth - arrowWidth / 2.0f);
        // The returned offset is the arrow's x inside the popup, clamped between the corner radius
        // and width - arrowWidth - cornerRadius. Continuing the example with arrow 40 and radius
        // 10: 700 - 580 + 100 - 20 = 200 lies inside 10..350, so it is kept.
        return new CoordLocate(popupX, Gravity.LEFT, (int) Math.min(Math.max(arrowOffset, cornerRadius), maxArrowOffset));
    }

    /**
     * Places the popup above the selection when it fits below the top edge, otherwise just under
     * the selection's bottom; in both cases it pulls the popup up so it does not cross the bottom
     * edge. Returns null when the host has no content view, and the launch then shows nothing.
     * Example: top edge 50, selection top 120 and height 150 give y = -30 and an overflow of 80,
     * so y becomes the selection's bottom.
     */
    private CoordLocate computePopupY(DisplayMetrics displayMetrics) {
        int selectionTop = (int) jsSelectionRectLocation.getTop();
        if (callbacks.getContentView() == null) {
            return null;
        }
        int popupY = selectionTop - annotationsPopup.getHeight();
        int topEdge = callbacks.display_getTopEdge();
        int bottomEdge = callbacks.display_getBottomEdge();
        // positive when the popup would not fit above the selection
        int overflowAboveTop = topEdge - popupY;
        if (overflowAboveTop > 0) {
            popupY = (int) jsSelectionRectLocation.getBottom();
            if (popupY < topEdge) {
                popupY = topEdge;
            }
            if (annotationsPopup.getHeight() + popupY > bottomEdge) {
                popupY = bottomEdge - annotationsPopup.getHeight();
            }
        } else if (annotationsPopup.getHeight() + popupY > bottomEdge) {
            popupY = bottomEdge - annotationsPopup.getHeight();
        }
        // The offset carries the overflow. A positive value means the popup sits below the
        // selection, and launchAnnotationsPopup uses it to choose the top arrow.
        return new CoordLocate(popupY, Gravity.TOP, overflowAboveTop);
    }

    /**
     * Scales a page rectangle by multiplier. The top also gets the content view's on-screen top
     * added and the vertical scroll and cutout offset subtracted, while the left only has the
     * horizontal scroll subtracted; a null scrollOffset counts as zero. Example: top 100,
     * multiplier 2.5, view top 200, cutout 50 and no scroll give 250 + 200 - 50 = 400. Bottom and
     * right keep the scaled height and width.
     */
    private Location convertJSLocationToScreenLocation(Location jsLocation, float multiplier, Point scrollOffset) {
        int scrollX = scrollOffset != null ? scrollOffset.x : 0;
        int scrollY = scrollOffset != null ? scrollOffset.y : 0;
        int[] contentViewLocation = new int[2];
        callbacks.getContentView().getLocationOnScreen(contentViewLocation);
        int cutoutOffset = callbacks.display_getCutoutOffset();
        int contentViewTop = contentViewLocation[1];
        Location screenLocation = new Location();
        double scale = multiplier;
        screenLocation.setTop(jsLocation.getTop() * scale + contentViewTop - scrollY - cutoutOffset);
        double height = (jsLocation.getBottom() - jsLocation.getTop()) * scale;
        screenLocation.setBottom(screenLocation.getTop() + height);
        screenLocation.setLeft(jsLocation.getLeft() * scale - scrollX);
        double width = (jsLocation.getRight() - jsLocation.getLeft()) * scale;
        screenLocation.setRight(screenLocation.getLeft() + width);
        return screenLocation;
    }

    /**
     * Only posts the request on the bus; the detaching itself happens in whoever handles
     * DetachAnnotationsEvent.
     */
    private void detachAnnotations(List<String> idList, String windowId) {
        BusProvider.post(new DetachAnnotationsEvent(windowId, idList));
    }

    private void displayAnnotation(AnnotationType type, String text, String id) {
        displayAnnotation(type, text, id, false);
    }

    /**
     * Posts an AnnotationMapEvent whose map always holds deleted and the current selection field,
     * plus noteText for notes or placemark true for placemarks; other types add nothing more.
     * Because selection is read at call time, callers must set it first, as onSaveAndGotoNoteEvent
     * does.
     */
    private void displayAnnotation(AnnotationType type, String text, String windowId, boolean isDeleted) {
        HashMap<String, Object> annotations = new HashMap<>();
        switch (type) {
            case NOTE:
                annotations.put("noteText", text);
                break;
            case PLACEMARK:
                annotations.put("placemark", true);
                if (isDeleted) {
                    // Deleting a placemark also posts a tracking event.
                    postPlacemarkDeletedEvent();
                }
                break;
        }
        annotations.put("deleted", isDeleted);
        annotations.put("selection", selection);
        AnnotationMapEvent event = new AnnotationMapEvent(windowId);
        event.annotations = annotations;
        BusProvider.post(event);
    }

    /**
     * Returns null both when there is no selection and when it is a plain Selection rather than an
     * Annotation.
     */
    private Annotation getAnnotation() {
        return selection instanceof Annotation ? (Annotation) selection : null;
    }

    private String getCurrentWindowId() {
        return currentWindowId;
    }

    private Selection getSelection() {
        return selection;
    }

    /**
     * Runs after a shape button has set selectedShape. isSelected is true when the tapped shape
     * already marks the current annotation, and then the annotation's own color is kept. Otherwise
     * the shape's default color is used, with the filled-square default as the fallback branch. It
     * posts the shape and color for the current selection and window, marks that color in the
     * palette and swaps the shape row for the color row. Does nothing when there is no selection.
     */
    private void handleHighlightShapeButtonClick(boolean isSelected, ColorViewSet highlightOptionViews, ColorViewSet selectedColorViews, ViewGroup shapeButtonsContainer, ViewGroup colorPaletteContainer) {
        if (getSelection() != null) {
            Annotation annotation = getAnnotation();
            AnnotationColor newSelectedColor;
            if (isSelected && annotation != null) {
                newSelectedColor = annotation.getColor();
            } else {
                ColorDefaults colorDefaults = this.colorDefaults;
                AnnotationShape shape = selectedShape;
                if (shape != null) {
                    switch (shape) {
                        case UNDERLINE:
                            newSelectedColor = colorDefaults.underlineColor;
                            break;
                        case CIRCLE_OUTLINE:
                            newSelectedColor = colorDefaults.circleColor;
                            break;
                        case SQUARE_OUTLINE:
                            newSelectedColor = colorDefaults.squareOutlineColor;
                            break;
                        default:
                            newSelectedColor = colorDefaults.squareFilledColor;
                            break;
                    }
                } else {
                    newSelectedColor = AnnotationColor.YELLOW;
                }
            }
            // Only a newly started highlight is tracked; re-tapping a shape that is already
            // applied is not.
            if (!isSelected) {
                BusProvider.post(ReaderTrackedEvents.createHighlightCreatedEvent(AppData.instance().applicationContext(), selectedShape.getClassName()));
            }
            BusProvider.post(new AnnotationSelectionEvent(selectedShape, newSelectedColor, getSelection(), getCurrentWindowId()));
            // Clears every marker and option first, so one color shows as chosen, or none for a
            // color outside these four.
            if (selectedColorViews != null) {
                selectedColorViews.yellow.setVisibility(8);
                selectedColorViews.green.setVisibility(8);
                selectedColorViews.blue.setVisibility(8);
                selectedColorViews.pink.setVisibility(8);
                highlightOptionViews.yellow.setSelected(false);
                highlightOptionViews.green.setSelected(false);
                highlightOptionViews.blue.setSelected(false);
                highlightOptionViews.pink.setSelected(false);
                switch (newSelectedColor) {
                    case YELLOW:
                        selectedColorViews.yellow.setVisibility(0);
                        highlightOptionViews.yellow.setSelected(true);
                        break;
                    case GREEN:
                        selectedColorViews.green.setVisibility(0);
                        highlightOptionViews.green.setSelected(true);
                        break;
                    case BLUE:
                        selectedColorViews.blue.setVisibility(0);
                        highlightOptionViews.blue.setSelected(true);
                        break;
                    case PINK:
                        selectedColorViews.pink.setVisibility(0);
                        highlightOptionViews.pink.setSelected(true);
                        break;
                    default:
                        break;
                }
            }
            // Hides the shape buttons and shows the color palette inside the same popup.
            shapeButtonsContainer.setVisibility(8);
            colorPaletteContainer.setVisibility(0);
        }
    }

    /**
     * Shared by both book layouts. The multiplier is devicePixelRatio * topOffset, so flexible
     * books scale by screen density and fixed-layout books by offsetTop / devicePixelRatio *
     * topOffset. Nothing happens when the request has no location. The location must be converted
     * and stored before computePopupX and computePopupY run, since both read
     * jsSelectionRectLocation.
     */
    private void launchAnnotationsPopup(DisplayMetrics displayMetrics, RequestProps requestProps, String windowId, float devicePixelRatio, float topOffset, Point scrollOffset) {
        float multiplier = devicePixelRatio * topOffset;
        Location location = requestProps.getLocation();
        if (location != null) {
            jsSelectionRectLocation = convertJSLocationToScreenLocation(location, multiplier, scrollOffset);
            setSelection(requestProps.getSelection());
            CoordLocate popupHorizontalPos = computePopupX(displayMetrics);
            int horizontalGravity = popupHorizontalPos.getGravity();
            CoordLocate popupVerticalPos = computePopupY(displayMetrics);
            if (popupVerticalPos != null) {
                int gravity = horizontalGravity | popupVerticalPos.getGravity();
                View contentView = annotationsPopup.getContentView();
                // When the popup is below the selection, the top arrow points up at it and the
                // bottom arrow is hidden. Both arrows take the x computed for the selection's
                // center.
                bottomPoint.setVisibility(popupVerticalPos.getOffset() > 0 ? View.GONE : View.VISIBLE);
                bottomPoint.setX(popupHorizontalPos.getOffset());
                topPoint.setVisibility(popupVerticalPos.getOffset() > 0 ? View.VISIBLE : View.GONE);
                topPoint.setX(popupHorizontalPos.getOffset());
                ((ViewGroup) contentView.findViewById(R.id.pop_up_action_menu)).setVisibility(View.VISIBLE);
                ((ViewGroup) contentView.findViewById(R.id.pop_up_color_menu)).setVisibility(View.GONE);

                // Button states are recomputed on every launch. Notes and placemark follow the
                // annotation, all four shape buttons are cleared, and then the annotation's
                // highlight shape, if any, is marked; handleHighlightShapeButtonClick later reads
                // that mark as isSelected.
                Annotation annotation = getAnnotation();
                ImageButton notesButton = (ImageButton) contentView.findViewById(R.id.action_notes);
                setSelectedImageButton(annotation != null && annotation.hasNote(), notesButton, notesButton.getParent());
                ImageButton placemarksButton = (ImageButton) contentView.findViewById(R.id.action_placemarks);
                setSelectedImageButton(annotation != null && annotation.hasPlacemark(), placemarksButton, placemarksButton.getParent());
                ImageButton highlightsButton = (ImageButton) contentView.findViewById(R.id.action_highlights);
                setSelectedImageButton(false, highlightsButton, highlightsButton.getParent());
                ImageButton underlineButton = (ImageButton) contentView.findViewById(R.id.action_underline);
                setSelectedImageButton(false, underlineButton, underlineButton.getParent());
                ImageButton boxButton = (ImageButton) contentView.findViewById(R.id.action_box);
                setSelectedImageButton(false, boxButton, boxButton.getParent());
                ImageButton circleButton = (ImageButton) contentView.findViewById(R.id.action_circle);
                setSelectedImageButton(false, circleButton, circleButton.getParent());
                if (annotation != null && annotation.hasHighlight()) {
                    switch (annotation.getShape()) {
                        case UNDERLINE:
                            setSelectedImageButton(true, underlineButton, underlineButton.getParent());
                            break;
                        case CIRCLE_OUTLINE:
                            setSelectedImageButton(true, circleButton, circleButton.getParent());
                            break;
                        case SQUARE_OUTLINE:
                            setSelectedImageButton(true, boxButton, boxButton.getParent());
                            break;
                        case SQUARE_FILLED:
                            setSelectedImageButton(true, highlightsButton, highlightsButton.getParent());
                            break;
                        default:
                            break;
                    }
                }
                // Dismissing first closes any earlier popup. currentWindowId is assigned only
                // afterwards, because dismissing a showing popup clears it.
                dismissPopup();
                currentWindowId = windowId;
                // With TalkBack on, the web view gets a different accessibility importance while
                // the popup shows, and the reader button is swapped for a close button;
                // dismissPopup restores the importance to 0.
                callbacks.webView_setImportantForAccessibility(callbacks.isTalkbackOn() ? 2 : 0);
                ImageButton readerButton = (ImageButton) contentView.findViewById(R.id.action_reader);
                ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.action_close);
                readerButton.setVisibility(callbacks.isTalkbackOn() ? View.GONE : View.VISIBLE);
                closeButton.setVisibility(callbacks.isTalkbackOn() ? View.VISIBLE : View.GONE);
                // Without TalkBack the window is shown unfocusable, so it does not take focus from
                // the page. Setting focusable back afterwards only applies when the PopupWindow is
                // next shown or updated.
                if (!callbacks.isTalkbackOn()) {
                    annotationsPopup.setFocusable(false);
                }
                annotationsPopup.showAtLocation(callbacks.getContentView(), gravity, popupHorizontalPos.getCoord(), popupVerticalPos.getCoord());
                annotationsPopup.setFocusable(true);
                ImageButton firstActionButton = (ImageButton) contentView.findViewById(R.id.action_highlights);
                // Posted so the announcement runs after the popup's views are attached.
                firstActionButton.post(() -> announceButtonForAccessibility(firstActionButton));
            }
        }
    }

    /**
     * Records the choice, so later failed-annotation events detach without the alert, then
     * detaches these ids.
     */
    private void onDetachFailedAnnotationsConfirmed(List<String> ids, AnnotationsFailedEvent event, DialogInterface dialogInterface, int i) {
        setFailedAnnotationsAlertState(true, "detach");
        detachAnnotations(ids, event.getWindowId());
    }

    /**
     * The window id is read before dismissPopup, which clears it. For an existing note,
     * shouldPreventNextPopup is set after the dismiss, since the dismiss resets it, and this
     * blocks the next popup request. The identifier goes to the editor so its save result reaches
     * this instance; the request code is 111.
     */
    private void onNotesClicked(Activity activity, View view) {
        String windowId = getCurrentWindowId();
        dismissPopup();
        activity.onActionModeFinished(null);
        String note = getAnnotation() != null ? getAnnotation().getNote() : null;
        if (note != null) {
            shouldPreventNextPopup = true;
        }
        activity.startActivityForResult(NotesEditActivity.Parameters.create(note, windowId, selection, identifier).createIntent(activity), 111);
    }

    /**
     * A selected button means a placemark already exists, so the tap deletes it; otherwise the tap
     * saves one. The spoken confirmation comes first, and the map event is posted 200 ms later.
     * displayAnnotation then reads the selection field, which the dismiss does not clear.
     */
    private void onPlacemarksClicked(Activity activity, View view) {
        boolean isDeleted = view.isSelected();
        String windowId = getCurrentWindowId();
        activity.onActionModeFinished(null);
        String placemarkLabel = activity.getString(R.string.placemark);
        view.announceForAccessibility(isDeleted ? activity.getString(R.string.accessibility_item_deleted, placemarkLabel)
                : activity.getString(R.string.accessibility_item_saved, placemarkLabel));
        view.postDelayed(() -> displayAnnotation(AnnotationType.PLACEMARK, null, windowId, isDeleted), 200L);
        dismissPopup();
    }

    /**
     * Records the choice, so later failed-annotation events remove without the alert, then removes
     * these ids.
     */
    private void onRemoveFailedAnnotationsConfirmed(List<String> ids, AnnotationsFailedEvent event, DialogInterface dialogInterface, int i) {
        setFailedAnnotationsAlertState(true, "remove");
        removeFailedAnnotations(ids, event.getWindowId());
    }

    /**
     * Skipped when the app data or its context is not available.
     */
    private void postPlacemarkDeletedEvent() {
        if (AppData.instance() != null && AppData.instance().applicationContext() != null) {
            BusProvider.post(ReaderTrackedEvents.createPlacemarkDeletedEvent(AppData.instance().applicationContext()));
        }
    }

    /**
     * Only posts the request on the bus for that window's ids.
     */
    private void removeFailedAnnotations(List<String> list, String windowId) {
        BusProvider.post(new RemoveFailedAnnotationsEvent(windowId, list));
    }

    /**
     * Appends a position-of-total phrase, built from a format string, to the existing description
     * and passes it with the Button role. Setup numbers the colors in the order yellow, blue,
     * green, pink.
     */
    private void setColorButtonRoleAndDescription(int position, View button, int totalIndices) {
        String str = button.getContentDescription() != null ? button.getContentDescription().toString() : "";
        String format = String.format(button.getContext().getString(R.string.accessibility_list_item), Integer.valueOf(position), Integer.valueOf(totalIndices));
        ViewExtensionsKt.setAccessibilityRole(button, Button.class, str + " " + format);
    }

    /**
     * Appends the same position phrase. A second call on the same button would append it again; in
     * this class it runs only during setup.
     */
    private void setImageButtonContentDescription(int position, ImageButton imageButton, int totalIndices) {
        String contentDescription = "";
        if (imageButton.getContentDescription() != null) {
            contentDescription = imageButton.getContentDescription().toString();
        }
        String format = String.format(imageButton.getContext().getString(R.string.accessibility_list_item), Integer.valueOf(position), Integer.valueOf(totalIndices));
        imageButton.setContentDescription(contentDescription + " " + format);
    }

    /**
     * The parent must be a LinearLayout or the cast fails. A white background marks a selected
     * button and black an unselected one.
     */
    private void setSelectedImageButton(boolean selected, ImageButton button, ViewParent container) {
        button.setSelected(selected);
        LinearLayout buttonContainer = (LinearLayout) container;
        if (selected) {
            buttonContainer.setBackgroundResource(android.R.color.white);
        } else {
            buttonContainer.setBackgroundResource(android.R.color.black);
        }
    }

    public void deregisterEventBus() {
        BusProvider.unregister(this);
    }

    /**
     * Drops the reference without dismissing. setupAnnotationPopup must run again before a launch
     * or shouldShowPopup uses the popup.
     */
    public void destroyPopup() {
        annotationsPopup = null;
    }

    /**
     * Clears shouldPreventNextPopup on every call, even when nothing is showing. The rest runs
     * only for a showing popup: it resets the window id and the web view's accessibility
     * importance and closes both windows.
     */
    public void dismissPopup() {
        shouldPreventNextPopup = false;
        if (annotationsPopup != null && annotationsPopup.isShowing()) {
            currentWindowId = null;
            callbacks.webView_setImportantForAccessibility(0);
            annotationsPopup.dismiss();
            debugPopup.dismiss();
        }
    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isAnnotationsEnabled() {
        return isAnnotationsEnabled;
    }

    public boolean isNewAnnotationsEnabled() {
        return isNewAnnotationsEnabled;
    }

    public boolean isSearchResultSelected() {
        return isSearchResultSelected;
    }

    /**
     * Passes offsetTop / devicePixelRatio into the device-pixel-ratio slot, so offsetTop 3, ratio
     * 2 and topOffset 1 give a multiplier of 1.5; the scroll offset is applied during conversion.
     */
    public void launchAnnotationsPopupFromFixedLayoutBook(DisplayMetrics displayMetrics, RequestProps requestProps, String str, float offsetTop, float devicePixelRatio, float topOffset, Point scrollOffset) {
        launchAnnotationsPopup(displayMetrics, requestProps, str, offsetTop / devicePixelRatio, topOffset, scrollOffset);
    }

    /**
     * Scales page coordinates by screen density with no scroll; density 2.75 turns a top of 100
     * into 275 before the view's screen top is added.
     */
    public void launchAnnotationsPopupFromFlexibleLayoutBook(DisplayMetrics displayMetrics, RequestProps requestProps, String str) {
        launchAnnotationsPopup(displayMetrics, requestProps, str, displayMetrics.density, 1.0f, null);
    }

    @Override
    @Subscribe
    public void onAnnotationsFailedEvent(AnnotationsFailedEvent annotationsFailedEvent) {
        try {
            String json = annotationsFailedEvent.failedAnnotationIdsJson;
            List<String> failedIds = (List<String>) GsonInstrumentation.fromJson(new Gson(), json, new StringListTypeToken().getType());
            if (!isFailedAnnotationsAlertAcknowledged) {
                callbacks.showAlertDeleteBadAnnotations(
                        (dialog, which) -> onRemoveFailedAnnotationsConfirmed(failedIds, annotationsFailedEvent, dialog, which),
                        (dialog, which) -> onDetachFailedAnnotationsConfirmed(failedIds, annotationsFailedEvent, dialog, which));
            } else if (TextUtils.equals(failedAnnotationsAlertsLastAction, "remove")) {
                removeFailedAnnotations(failedIds, annotationsFailedEvent.getWindowId());
            } else if (TextUtils.equals(failedAnnotationsAlertsLastAction, "detach")) {
                detachAnnotations(failedIds, annotationsFailedEvent.getWindowId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onSaveAndGotoNoteEvent(SaveAndGotoNoteEvent event) {
        // Several managers can exist; only the one whose identifier launched the editor handles
        // the save.
        if (event.identifier != identifier) {
            return;
        }
        // The event's selection replaces the current one, because displayAnnotation reads the
        // field.
        selection = event.selection;
        displayAnnotation(AnnotationType.NOTE, event.noteText, event.getWindowId());
    }

    @Override
    public void onUpdateJsSelectionEvent(SelectionUpdateEvent event) {
        boolean hasSelection = event.requestProps != null && event.requestProps.getSelection() != null;
        if (hasSelection) {
            RequestProps requestProps = event.requestProps;
            setSelection(requestProps.getSelection());
            jsSelectionRectLocation = requestProps.getLocation();
        }
    }

    /**
     * An Annotation is stored in the same field as a plain selection, and getAnnotation later
     * detects it.
     */
    public void setAnnotation(Annotation annotation) {
        selection = annotation;
    }

    public void setAnnotationsEnabled(boolean isAnnotationsEnabled) {
        this.isAnnotationsEnabled = isAnnotationsEnabled;
    }

    public void setCustomizationManager(RendererCustomizationManager customizationManager) {
        this.customizationManager = customizationManager;
    }

    /**
     * isAcknowledged true with "remove" or "detach" makes onAnnotationsFailedEvent act without the
     * alert; false brings the alert back.
     */
    public void setFailedAnnotationsAlertState(boolean isAcknowledged, String lastAction) {
        isFailedAnnotationsAlertAcknowledged = isAcknowledged;
        failedAnnotationsAlertsLastAction = lastAction;
    }

    public void setJsSelectionRectLocation(Location rectLocation) {
        jsSelectionRectLocation = rectLocation;
    }

    public void setNewAnnotationsEnabled(boolean isNewAnnotationsEnabled) {
        this.isNewAnnotationsEnabled = isNewAnnotationsEnabled;
    }

    public void setSearchResultSelected(boolean isSearchResultSelected) {
        this.isSearchResultSelected = isSearchResultSelected;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    /**
     * Must run after setCustomizationManager and before any launch: it builds the popup, keeps the
     * callbacks and wires every button. Views come from a freshly inflated layout, so calling it
     * again replaces the popup and all listeners.
     */
    public void setupAnnotationPopup(Activity hostActivity, PopupCallbacks popupCallbacks) {
        callbacks = popupCallbacks;
        View currentContentView = hostActivity.getLayoutInflater().inflate(R.layout.annotations_pop_up_menu, null, false);
        ViewGroup actionMenuLayout = (ViewGroup) currentContentView.findViewById(R.id.pop_up_action_menu);
        ViewGroup colorMenuLayout = (ViewGroup) currentContentView.findViewById(R.id.pop_up_color_menu);
        LinearLayout subActionMenuLayout = (LinearLayout) currentContentView.findViewById(R.id.sub_action_menu);
        subActionMenuLayout.setVisibility(View.VISIBLE);
        // Evaluated once here; a later change to new-annotation support takes effect only after
        // another setup.
        if (customizationManager.isAvalon() || !isNewAnnotationsEnabled()) {
            subActionMenuLayout.setVisibility(View.GONE);
        }
        customizationManager.setAnnotationPopupButtonsVisibility(new AnnotationPopupButtons(currentContentView));
        // Measured after the visibility changes, so the popup's fixed width and height, which the
        // position math uses, match the visible buttons.
        currentContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Section positions for the descriptions are highlight 1, underline 2, box 3, circle 4,
        // notes 5, placemark 6 and close 7; the reader button gets none.
        final int totalSections = 7;
        ColorViewSet selectedViews = new ColorViewSet(
                currentContentView.findViewById(R.id.selected_yellow),
                currentContentView.findViewById(R.id.selected_green),
                currentContentView.findViewById(R.id.selected_blue),
                currentContentView.findViewById(R.id.selected_pink)
        );
        ColorViewSet optionsViewSet = new ColorViewSet(
                currentContentView.findViewById(R.id.highlight_yellow_option),
                currentContentView.findViewById(R.id.highlight_green_option),
                currentContentView.findViewById(R.id.highlight_blue_option),
                currentContentView.findViewById(R.id.highlight_pink_option)
        );

        final int totalOptions = 4;
        setColorButtonRoleAndDescription(1,optionsViewSet.yellow,totalOptions);
        setColorButtonRoleAndDescription(2,optionsViewSet.blue,totalOptions);
        setColorButtonRoleAndDescription(3,optionsViewSet.green,totalOptions);
        setColorButtonRoleAndDescription(4,optionsViewSet.pink,totalOptions);

        optionsViewSet.yellow.setOnClickListener(new ColorOptionClickListener(this, AnnotationColor.YELLOW));
        optionsViewSet.green.setOnClickListener(new ColorOptionClickListener(this, AnnotationColor.GREEN));
        optionsViewSet.blue.setOnClickListener(new ColorOptionClickListener(this, AnnotationColor.BLUE));
        optionsViewSet.pink.setOnClickListener(new ColorOptionClickListener(this, AnnotationColor.PINK));

        ImageButton notesButton = (ImageButton) currentContentView.findViewById(R.id.action_notes);
        setSelectedImageButton(false, notesButton, notesButton.getParent());
        setImageButtonContentDescription(5,notesButton,totalSections);
        notesButton.setOnClickListener(view -> onNotesClicked(hostActivity, view));

        ImageButton placemarksButton = (ImageButton) currentContentView.findViewById(R.id.action_placemarks);
        setSelectedImageButton(false,placemarksButton,placemarksButton.getParent());
        setImageButtonContentDescription(6,placemarksButton,totalSections);
        placemarksButton.setOnClickListener(view -> onPlacemarksClicked(hostActivity, view));

        ImageButton highlightsButton = (ImageButton) currentContentView.findViewById(R.id.action_highlights);
        setSelectedImageButton(false,highlightsButton,highlightsButton.getParent());
        setImageButtonContentDescription(1,highlightsButton,totalSections);
        // Each shape button ends the text action mode and sets selectedShape before calling the
        // shared handler, which reads it.
        highlightsButton.setOnClickListener(view -> {
            hostActivity.onActionModeFinished(null);
            selectedShape = AnnotationShape.SQUARE_FILLED;
            handleHighlightShapeButtonClick(view.isSelected(), optionsViewSet, selectedViews, actionMenuLayout, colorMenuLayout);
        });

        ImageButton boxButton = (ImageButton) currentContentView.findViewById(R.id.action_box);
        setSelectedImageButton(false,boxButton,boxButton.getParent());
        setImageButtonContentDescription(3,boxButton,totalSections);
        boxButton.setOnClickListener(view -> {
            hostActivity.onActionModeFinished(null);
            selectedShape = AnnotationShape.SQUARE_OUTLINE;
            handleHighlightShapeButtonClick(view.isSelected(), optionsViewSet, selectedViews, actionMenuLayout, colorMenuLayout);
        });

        ImageButton circleButton = (ImageButton) currentContentView.findViewById(R.id.action_circle);
        setSelectedImageButton(false,circleButton,circleButton.getParent());
        setImageButtonContentDescription(4,circleButton,totalSections);
        circleButton.setOnClickListener(view -> {
            hostActivity.onActionModeFinished(null);
            selectedShape = AnnotationShape.CIRCLE_OUTLINE;
            handleHighlightShapeButtonClick(view.isSelected(), optionsViewSet, selectedViews, actionMenuLayout, colorMenuLayout);
        });

        ImageButton underlineButton = (ImageButton) currentContentView.findViewById(R.id.action_underline);
        setSelectedImageButton(false,underlineButton,underlineButton.getParent());
        setImageButtonContentDescription(2,underlineButton,totalSections);
        underlineButton.setOnClickListener(view -> {
            hostActivity.onActionModeFinished(null);
            selectedShape = AnnotationShape.UNDERLINE;
            handleHighlightShapeButtonClick(view.isSelected(), optionsViewSet, selectedViews, actionMenuLayout, colorMenuLayout);
        });

        ImageButton readerButton = (ImageButton) currentContentView.findViewById(R.id.action_reader);
        // Dismisses first, then reads the selection's text aloud if there is a selection.
        readerButton.setOnClickListener(view -> {
            dismissPopup();
            if (getSelection() != null) {
                callbacks.launchTTS(getSelection().getText());
            }
        });

        ImageButton closeButton = (ImageButton) currentContentView.findViewById(R.id.action_close);
        setImageButtonContentDescription(7,closeButton,totalSections);
        closeButton.setOnClickListener(view -> dismissPopup());

        // The arrows are tinted and pointed once here; launches only move them and toggle their
        // visibility.
        bottomPoint = (PopupMenuPoint) currentContentView.findViewById(R.id.bottom_point);
        bottomPoint.setColor(android.R.color.black);
        bottomPoint.setDirection(false);

        topPoint = (PopupMenuPoint) currentContentView.findViewById(R.id.top_point);
        topPoint.setColor(android.R.color.black);
        topPoint.setDirection(true);

        // The popup's size is fixed from the measured layout, so later content changes do not
        // resize it.
        annotationsPopup = new PopupWindow(hostActivity);
        annotationsPopup.setContentView(currentContentView);
        annotationsPopup.setFocusable(true);
        annotationsPopup.getContentView().setFocusable(true);
        annotationsPopup.setBackgroundDrawable(new ColorDrawable(0));
        annotationsPopup.setWidth(currentContentView.getMeasuredWidth());
        annotationsPopup.setHeight(currentContentView.getMeasuredHeight());
        annotationsPopup.getContentView().setImportantForAccessibility(0);

        // A second window holding a full-size, half-transparent dark frame; dismissPopup closes it
        // along with the main popup.
        debugPopup = new PopupWindow(hostActivity);
        FrameLayout darkBackpage = new FrameLayout(hostActivity);
        darkBackpage.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        darkBackpage.setBackgroundColor(hostActivity.getResources().getColor(R.color.reader_acs_dark_blue, hostActivity.getTheme()));
        darkBackpage.setAlpha(0.5f);
        debugPopup.setContentView(darkBackpage);
    }

    /**
     * Blocked when annotations are off, when a search result is selected, or when a note edit has
     * just been opened.
     */
    public boolean shouldShowAnnotationPopup() {
        return isAnnotationsEnabled() && !isSearchResultSelected && !shouldPreventNextPopup;
    }

    public boolean shouldShowAvalonPopup() {
        return customizationManager.isAvalon() && !isSearchResultSelected;
    }

    /**
     * Requires setupAnnotationPopup first, and is never true while the popup is already showing.
     */
    public boolean shouldShowPopup() {
        return !annotationsPopup.isShowing() && (shouldShowAvalonPopup() || shouldShowAnnotationPopup());
    }
}
