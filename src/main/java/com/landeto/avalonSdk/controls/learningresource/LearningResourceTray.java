/*
 * Builds a collapsible header with a horizontal strip of learning-resource buttons under it. The
 * static create method inflates a tray, adds an optional text button, an optional topic-overview
 * button and one button per resource, labels each with its position for accessibility, and wires
 * the header to toggle the tray. toggle, expand and collapse pick a height range and a chevron
 * angle range by trayMode and hand them to animateTransition, which runs or applies them and then
 * tells a TrayAnimationCallback. applyMode and setForcedOpen switch between the reader look and
 * the forced-open look. The scroll arrows are enabled from the scroll view's position whenever it
 * scrolls or an expand finishes.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.view.ViewCompat;

import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.spkgv6.LearningResource;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.util.LRTraySource;
import com.landeto.avalonSdk.util.ResourceType;

import java.util.ArrayList;

import kotlin.Pair;

public class LearningResourceTray extends LinearLayout {
	/**
	 * Receives selections and dismissals; set by create, and read by TrayAnimationCallback after a
	 * collapse.
	 */
	public LearningResourceTrayListener listener;

	public LinearLayout buttonContainer;

	public View headerContainer;
	public ImageView chevron;
	/**
	 * Flips in expand and collapse right after the transition is started, not when it ends, so a
	 * quick second toggle already sees the new state.
	 */
	public boolean expanded = false;
	/**
	 * Zero until getFullHeight first measures; once non-zero it is never measured again, so later
	 * content changes do not alter it.
	 */
	public int fullHeight;

	/**
	 * Start and end height in pixels of the scroll container for the forced-mode transition, set
	 * in initViews to 0 and the scroll view height plus the container padding.
	 */
	public Pair<Integer, Integer> collapsedRange;
	public View container;

	/**
	 * Chevron angles in degrees: expand turns it from 0 to 90 and collapse runs it back from 90 to
	 * 0.
	 */
	public final Pair<Integer, Integer> expandedRange = new Pair<>(0, 90);

	/**
	 * One entry per added button, in the order the buttons were added, taken from each button's
	 * getButtonState.
	 */
	public final ArrayList<Object> buttonStates = new ArrayList<>();

	//Chevrons & containers
	public ImageView prevIcon;
	public View prevButton;
	public ImageView nextIcon;
	public View nextButton;

	// 2 by default, 1 once the tray is set up for the reader
	public int trayMode = 2;

	public HorizontalScrollView scrollView;

	/**
	 * Kept in a field so that the same instance can later be removed; a new anonymous listener
	 * could not be unregistered.
	 */
	private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
			new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			updateScrollArrows();
		}
	};

	public LearningResourceTray(Context context) {
		super(context);
		this.initViews(context);
	}

	public LearningResourceTray(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	public LearningResourceTray(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initViews(context);
	}

	public static final int DEFAULT_CODE = 0;

	/**
	 * Position of a tray mode in its list (reader 1, forced 2): 0 for the reader's tray, 1 for the
	 * probe's tray that can be forced open.
	 */
	static int modeOrdinal(int mode) {
		return mode - 1;
	}

	/**
	 * Inflates a tray and fills it with buttons. Positions run from 1: with a text resource, a
	 * topic overview and three resources, total is 5, the text button is item 1, the overview item
	 * 2 and the resources items 3 to 5. A selected text button gets no click handler; an
	 * unselected one reports a text selection.
	 */
	public static LearningResourceTray create(
			Context context,
			LearningResource[] LearningResources,
			LearningResource topicOverview,
			boolean hasTextResource,
			boolean textResourceSelected,
			LearningResourceTrayListener listener

	) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast needs this layout's root to be a LearningResourceTray; its constructor runs
		// initViews, so headerContainer and the other child views are already set here.
		LearningResourceTray tray = (LearningResourceTray)layoutInflater.inflate(R.layout.learning_resource_tray, null);

		//Attach listeners
		tray.listener = listener;

		//Set acessibility delegate
		ViewCompat.setAccessibilityDelegate(tray.headerContainer, new TrayHeaderAccessibilityDelegate(tray.headerContainer, tray.expanded));

		int index = 0;
		int total = LearningResources.length + (hasTextResource ? 1 : 0) + (topicOverview != null ? 1 : 0);
		if(hasTextResource) {
			// The literal 1 equals index + 1 here, because the text button is always added first.
			if(textResourceSelected) {
				// Selected
				tray.addButton(context, "text", null, true, null, context.getString(
					R.string.accessible_list_markup,
					1,
					total
				));
			} else {
				// Available for selection
				tray.addButton(context, "text", null, false, new TrayHeaderClickListener(
						listener,
						tray
				), context.getString(
					R.string.accessible_list_markup,
					index + 1,
					total
				));
			}

			index++;
		}

		if(topicOverview != null) {
			tray.addButton(
				context,
				topicOverview.getType().value,
				TrayButtonStyle.getTopicOverviewStyle(),
				false,
				new LearningResourceClickListener(
						listener,
						tray,
						topicOverview,
						LearningResourceClickListener.TOPIC_OVERVIEW
				),
				context.getString(
					R.string.accessible_list_markup,
					index + 1,
					total
				)
			);

			index++;
		}

		for(LearningResource LearningResource : LearningResources) {
			tray.addButton(
					context,
					LearningResource.getType().value,
					null,
					false,
					new LearningResourceClickListener(
						listener,
						tray,
						LearningResource,
						LearningResourceClickListener.RESOURCE
					),
					context.getString(
						R.string.accessible_list_markup,
						index + 1,
						total
					));

			index++;
		}

		// Passing the tray first selects mode 1: a header tap toggles with animation and then
		// reports a dismissal.
		tray.headerContainer.setOnClickListener(new TrayHeaderClickListener(tray, listener));

		return tray;
	}

	/*
	 * Measures the tray once and caches its full height for the expand and collapse animations.
	 */
	private int getFullHeight() {
		// A measured height of 0 is not cached, so such a tray is measured again on each call.
		if (fullHeight == 0) {
			// UNSPECIFIED in both directions asks for the natural size, regardless of the current
			// layout height, which a collapse may have set to 0.
			this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			fullHeight = this.getMeasuredHeight();
		}

		return fullHeight;
	}

	/**
	 * Inflates one button, sizes it, and gives it its type, style, active state, label and click
	 * handler. It then records the button's state and appends the button after the existing ones.
	 */
	public final void addButton(
			Context context,
			String type,
			TrayButtonStyle style,
			boolean isActive,
			OnClickListener clickListener,
			String accessibilityString
	) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LearningResourceButton button = (LearningResourceButton)layoutInflater.inflate(R.layout.control_learning_resource_button, null);

		// Width is the fixed button size, the same distance the scroll arrows step by; height
		// fills the strip.
		button.setLayoutParams(new LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.lr_tray_button_size), LayoutParams.MATCH_PARENT));
		button.initButton(
				ResourceType.fromValue(type),
				style,
				isActive,
				accessibilityString,
				clickListener
		);
		buttonStates.add(button.getButtonState());

		buttonContainer.addView(button);

		buttonContainer.invalidate();

		this.invalidate();
	}

	/**
	 * Called from every constructor; inflates the tray content into this view and caches the child
	 * views that the other methods use.
	 */
	public final void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.control_learning_resource_tray, this);

		buttonContainer = (LinearLayout) rootView.findViewById(R.id.lr_tray_button_container);
		buttonContainer.setBackgroundColor(getResources().getColor(R.color.avalon_red));

		scrollView = (HorizontalScrollView)rootView.findViewById(R.id.lr_tray_scrollview);

		// Each arrow tap scrolls by about one button width; TrayScrollClickListener adds 10 pixels
		// to it.
		int scrollThreshold = context.getResources().getDimensionPixelSize(R.dimen.lr_tray_button_size);

		prevIcon = (ImageView) rootView.findViewById(R.id.lr_tray_scroll_previous_icon);
		prevButton = rootView.findViewById(R.id.lr_tray_prev_button);
		prevButton.setOnClickListener(new TrayScrollClickListener(
			this,
			scrollThreshold,
			TrayScrollClickListener.MODE_PREVIOUS
		));

		nextIcon = (ImageView) rootView.findViewById(R.id.lr_tray_scroll_next_icon);
		nextButton = rootView.findViewById(R.id.lr_tray_next_button);
		nextButton.setOnClickListener(new TrayScrollClickListener(
			this,
			scrollThreshold,
			TrayScrollClickListener.MODE_NEXT
		));

		//Set scroll listener on the scroll.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

		container = rootView.findViewById(R.id.lr_tray_scrollview_container);
		int FULL_BUTTON_TEXT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.lr_tray_scrollview_height);
		int SCROLLBAR_SIZE = context.getResources().getDimensionPixelSize(R.dimen.lr_tray_scrollview_container_padding);
		// Example: a 60 px scroll view and 8 px of padding give a collapsed-range end of 68 px.
		int COLLAPSED_SIZE = FULL_BUTTON_TEXT_HEIGHT + SCROLLBAR_SIZE;
		collapsedRange = new Pair<>(0, COLLAPSED_SIZE);

		chevron = (ImageView) rootView.findViewById(R.id.lr_tray_chevron);
		headerContainer = rootView.findViewById(R.id.lr_tray_header_container);
	}

	/**
	 * Enables each arrow only while the strip can still scroll that way, and dims a disabled arrow
	 * to half opacity. Runs on every scroll change and after each expand finishes.
	 */
	public final void updateScrollArrows() {
		// Will it scroll to the left?
		if (scrollView.canScrollHorizontally(-1))
		{
			prevButton.setEnabled(true);
			prevIcon.setAlpha(1.0f);
		}
		else
		{
			prevButton.setEnabled(false);
			prevIcon.setAlpha(0.5f);
		}

		// Will it scroll to the right?
		if (scrollView.canScrollHorizontally(1))
		{
			nextButton.setEnabled(true);
			nextIcon.setAlpha(1.0f);
		}
		else
		{
			nextButton.setEnabled(false); nextIcon.setAlpha(0.5f);
		}
	}

	/**
	 * Announces the new state to accessibility services. Opening also records a tray-opened
	 * analytics event, whose source depends on whether the core is showing a result card; this is
	 * skipped when there is no core instance or no analytics.
	 */
	public final void toggle(boolean animate) {
		if(expanded) {
			//We're expanded; collapse
			this.collapse(animate);
			this.announceForAccessibility(getContext().getString(R.string.lr_tray_concept_resources_collapse_announcement));
		} else {
			//We're collapsed; expand
			this.expand(animate);
			this.announceForAccessibility(getContext().getString(R.string.lr_tray_concept_resources_expanded_announcement));
			if(AvalonCore.instance() != null && AvalonCore.instance().getAnalytics() != null) {
				LRTraySource source = AvalonCore.instance().isShowingResultCard()
						? LRTraySource.PROBE_ANSWER
						: LRTraySource.PROBE_QUESTION;
				AvalonCore.instance().getAnalytics().trackEvent(
						AvalonTrackedEvent.getTrayOpenedEvent(source));
			}
		}
		// expanded has already flipped, so the header's action now offers the opposite of the new
		// state.
		ViewCompat.setAccessibilityDelegate(headerContainer, new TrayHeaderAccessibilityDelegate(headerContainer, expanded));
	}

	/**
	 * In forced mode (trayMode 2) the scroll container shrinks from the collapsed-range end to 0
	 * and the chevron turns back from 90 to 0. In reader mode (trayMode 1) the whole tray shrinks
	 * from its full height to 0 with no rotation. For any other trayMode nothing is animated and
	 * only the flag changes.
	 */
	public final void collapse(boolean animate) {
		Pair<Integer, Integer> heightRange;
		Pair<Integer, Integer> degreeRange;

		TrayAnimationCallback callbackAction = new TrayAnimationCallback(
				this, TrayAnimationCallback.COLLAPSE
		);

		switch(modeOrdinal(trayMode)) {
			case 1:
				//Run the collapsed height and the chevron rotation backwards
				heightRange = new Pair<>(collapsedRange.getSecond(), collapsedRange.getFirst());
				degreeRange = new Pair<>(expandedRange.getSecond(), expandedRange.getFirst());
				this.animateTransition(container, heightRange, degreeRange, animate, callbackAction);

				break;
			case 0:
				heightRange = new Pair<>(this.getFullHeight(), 0);
				degreeRange = new Pair<>(0, 0);
				this.animateTransition(this, heightRange, degreeRange, animate, callbackAction);

				break;
		}

		//Now mark state
		expanded = false;
	}

	/**
	 * Mirrors collapse: forced mode grows the container from 0 to the collapsed-range end and
	 * turns the chevron to 90, while reader mode grows the whole tray from 0 to its full height.
	 */
	public final void expand(boolean animate) {
		Pair<Integer, Integer> heightRange;
		Pair<Integer, Integer> degreeRange;

		TrayAnimationCallback callbackAction = new TrayAnimationCallback(
				this, TrayAnimationCallback.EXPAND
		);

		switch(modeOrdinal(trayMode)) {
			case 1:
				heightRange = this.collapsedRange;
				this.animateTransition(container, heightRange, expandedRange, animate, callbackAction);
				break;
			case 0:
				heightRange = new Pair<>(0, this.getFullHeight());
				degreeRange = new Pair<>(0, 0);
				this.animateTransition(this, heightRange, degreeRange, animate, callbackAction);
				break;
		}

		//Now mark state
		expanded = true;
	}

	/**
	 * Takes trayMode numbering. Mode 2 gives the forced background, light header text, a visible
	 * forced label and a hidden chevron; any other value gives the default look. The header is
	 * clickable only for 1, and 2 also opens a collapsed tray at once, without animation.
	 */
	public final void applyMode(int mode) {
		View view = this.findViewById(R.id.learning_resource_tray);
		TextView headerText = (TextView) view.findViewById(R.id.lr_tray_header);
		View forcedLabel = view.findViewById(R.id.lr_tray_forced_label);

		Resources resources = this.getResources();

		@ColorRes int backgroundColor;
		@ColorRes int textColor;

		switch(modeOrdinal(mode)) {
			case 1:
				backgroundColor = R.color.lr_tray_forced_background;
				textColor = R.color.lr_tray_text_light;
				break;
			default:
				backgroundColor = R.color.lr_tray_default_background;
				textColor = R.color.lr_tray_text_dark;
		}
		view.setBackgroundColor(resources.getColor(backgroundColor));
		headerText.setTextColor(resources.getColor(textColor));

		forcedLabel.setVisibility(
				modeOrdinal(mode) == 1
						? View.VISIBLE
						: View.GONE
		);

		// Hide the chevron in forced mode; INVISIBLE keeps its space in the layout
		chevron.setVisibility(modeOrdinal(mode) == 1 ? View.INVISIBLE : View.VISIBLE);
		// A disabled header takes no taps, so in forced mode the tray cannot be closed from its
		// header.
		headerContainer.setEnabled(mode == 1);

		if(mode == 2
				&& !expanded) {
			this.expand(false);
		}
	}

	public final void animateTransition(
			final View viewToAnimate,
			Pair<Integer, Integer> heightRange,
			Pair<Integer, Integer> degreeRange,
			boolean animated,
			TrayAnimationCallback callBack
	) {
		// The first value of each range is the start and the second is the end. The height and the chevron both
		// run for 250 ms.
		if (animated) {
			// Each frame writes the animated height into the layout params and sets them back,
			// which makes the view lay out again at that height.
			ValueAnimator heightAnimation = ValueAnimator.ofInt(heightRange.getFirst(), heightRange.getSecond());

			heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (int) valueAnimator.getAnimatedValue();

					//Set the new height.
					ViewGroup.LayoutParams LayoutParams = viewToAnimate.getLayoutParams();
					LayoutParams.height = value;

					viewToAnimate.setLayoutParams(LayoutParams);
				}
			});

			// The callback follows the end of the height animation, not the rotation.
			heightAnimation.addListener(new TrayAnimationEndListener(callBack));

			heightAnimation.setDuration(250L);

			heightAnimation.start();

			//Append the rotation animation
			AnimationSet chevronRotationAnimation = new AnimationSet(true);
			chevronRotationAnimation.setInterpolator(new DecelerateInterpolator());
			// Fill-after keeps the chevron at its end angle once the animation stops, instead of
			// snapping back.
			chevronRotationAnimation.setFillAfter(true);
			chevronRotationAnimation.setFillEnabled(true);

			float fromDegree = (degreeRange.getFirst()).intValue();
			float toDegree = (degreeRange.getSecond()).intValue();

			// Pivots at half the chevron's own width and height, so it turns about its centre.
			RotateAnimation rotation = new RotateAnimation(
					fromDegree,
					toDegree,
					RotateAnimation.RELATIVE_TO_SELF,
					0.5f,
					RotateAnimation.RELATIVE_TO_SELF,
					0.5f);

			rotation.setDuration(250L);
			rotation.setFillAfter(true);

			chevronRotationAnimation.addAnimation(rotation);

			// In forced mode the chevron is INVISIBLE, so its rotation is skipped.
			if(this.chevron.getVisibility() == View.VISIBLE) {
				this.chevron.startAnimation(chevronRotationAnimation);
			}
		} else {
			//Set the new height.
			ViewGroup.LayoutParams LayoutParams = viewToAnimate.getLayoutParams();
			// Without layout params the height step is skipped, but the rotation and the callback
			// still run.
			if (LayoutParams != null) {
				LayoutParams.height = heightRange.getSecond();
				viewToAnimate.setLayoutParams(LayoutParams);
			}

			// Sets the rotation property directly, so the chevron jumps to the end angle.
			this.chevron.setRotation((degreeRange.getSecond()).intValue());

			// Runs synchronously, before expand or collapse has updated the expanded flag.
			callBack.onAnimationFinished();
		}
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registered once per attachment; removed again on detach.
		scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

		//Collapse the tray.
		if (this.expanded) {
			this.toggle(false);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The scroll view is detached before its parent, so its observer is no longer the window's.
		getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		super.onDetachedFromWindow();
	}

	/**
	 * true gives the forced look and opens the tray; false gives the reader look but does not
	 * close it.
	 */
	public void setForcedOpen(boolean forced) {
		if(forced) {
			this.applyMode(2);
		} else {
			this.applyMode(1);
		}
	}

	/**
	 * Switches collapse and expand to the whole-tray path, swaps in the reader chevron image, and
	 * collapses at once without animation.
	 */
	public void setTrayForReader() {
		this.trayMode = 1;

		// Loads the drawable through the context's theme, so theme attributes inside it resolve.
		this.chevron.setImageDrawable(this.getResources().getDrawable(R.drawable.lr_tray_chevron, this.getContext().getTheme()));
		this.chevron.invalidate();

		this.collapse(false);
	}
}
