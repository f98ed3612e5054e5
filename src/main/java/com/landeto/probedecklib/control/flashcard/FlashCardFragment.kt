/*
 * Shows one flash card as a fragment that flips between a front face and a back face, each a child
 * fragment placed in study_flip_container. FlashCardFragment reads the card and its flags from its
 * arguments and prefetches both faces' images with Picasso. On first creation it places the
 * starting face, which is the back when presenting back first. Each face fills its ViewStubs with
 * fillSimpleStub or fillRichStub and its image with fillAsset, then asks its parent to build the
 * action buttons. A flip button animates the container and swaps in the other face halfway
 * through; the next button, and card actions that report success, move on through the callback.
 */
package com.landeto.probedecklib.control.flashcard

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.landeto.common.view.ImageZoomFragment
import com.landeto.probedecklib.R
import com.landeto.probedecklib.adapter.FlashCardAdapterCallback
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.core.FlashcardAction
import com.landeto.probedecklib.databinding.ControlMultimediaThumbnailBinding
import com.landeto.probedecklib.databinding.FlashCardFaceBinding
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.model.probe.FlashCard
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment
import com.landeto.probedecklib.utils.getSerializableCompat
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class FlashCardFragment : Fragment(R.layout.fragment_flash_card) {

    /**
     * Set only when the arguments hold a card, so initActionButtons' click handler and flipCard
     * must not run before onViewCreated has passed its null check.
     */
    private lateinit var _card: FlashCard
    /**
     * Chooses plain centred text with fewer buttons over rich text with icons; it is handed
     * unchanged to every face fragment.
     */
    private var isSimple: Boolean = false
    private var isPresentBackFirst: Boolean = false
    var callback: FlashCardAdapterCallback? = null

    /**
     * Holds the face fragment on screen and is also the view the flip animation scales.
     */
    private lateinit var studyFlipContainer: FrameLayout

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        studyFlipContainer = view.findViewById(R.id.study_flip_container)
        val card = arguments?.let { getSerializableCompat(it, PARAM_CARD, FlashCard::class.java) as FlashCard? }
        isSimple = arguments?.getBoolean(PARAM_TYPE) ?: false
        isPresentBackFirst = arguments?.getBoolean(PARAM_PRESENT_FIRST) ?: false
        // The deck showing the card is its callback: after the screen turns, the one in the
        // arguments is the deck that was destroyed.
        callback = parentFragment as? FlashCardAdapterCallback
            ?: arguments?.let { getSerializableCompat(it, PARAM_CALLBACK, FlashCardAdapterCallback::class.java) as FlashCardAdapterCallback? }

        // With no card, no face is added and _card stays unset.
        if (card == null) return
        _card = card
        // fetch() loads each image into Picasso's cache without a target, so fillAsset's later
        // loads of the same files can be served from there after a flip.
        card.front.asset?.file?.let {
            Picasso.get().load(it).fetch()
        }
        card.back.asset?.file?.let {
            Picasso.get().load(it).fetch()
        }

        // Despite its name, this is whichever face is shown first: the back when
        // isPresentBackFirst is set.
        val frontFragment = if (isPresentBackFirst) {
            FlashCardBackFragment.newInstance(card, isSimple)
        }
        else {
            FlashCardFrontFragment.newInstance(card, isSimple)
        }

        // After recreation the child fragment manager restores the face that was showing, possibly
        // the back after a flip; replacing it here would reset the card to its starting face.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                replace(R.id.study_flip_container, frontFragment)
            }
        }
    }

    /**
     * Builds a face's button row and is called by both face fragments through parentFragment. A
     * simple front gets only a flip button, a simple back gets the card's actions plus next, and a
     * rich face gets the card's actions plus flip and next with icons. For example, a rich card
     * with two actions gets four buttons.
     */
    private fun initActionButtons(
        actions: Array<FlashcardAction>,
        container: LinearLayout,
        isFront: Boolean) {
        val buttonArray =
            if (isSimple && isFront)
                mutableListOf(
                    flipAction(this, isFront)).toTypedArray()
            else if (isSimple && !isFront)
                actions.toMutableList().apply { add(nextAction(this@FlashCardFragment)) }.toTypedArray()
            else
                actions.toMutableList().apply {
                    add(flipAction(this@FlashCardFragment, isFront, R.drawable.ic_flip))
                    add(nextAction(this@FlashCardFragment, R.drawable.ic_next))
                }.toTypedArray()

        // With weightSum equal to the button count and weight 1.0 on each button, the buttons
        // share the row equally: four buttons take a quarter each.
        container.weightSum = buttonArray.size.toFloat()
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        params.leftMargin = 10
        params.rightMargin = 10

        buttonArray.forEachIndexed { ind, bt ->
            val button =
                if (isSimple) {
                    // Inflated without a parent, so its size and margins come only from params
                    // when it is added below.
                    layoutInflater.inflate(R.layout.control_confidence_button, null) as Button
                }
                else {
                    (layoutInflater.inflate(R.layout.control_confidence_icon_button, null) as Button)
                        .also { btn ->
                            bt.drawableRes?.let { res ->
                                val drawable = btn.resources.getDrawable(res, btn.context?.theme).apply {
                                    // setCompoundDrawables draws with the drawable's current
                                    // bounds, so they are set to the icon size here; the icon sits
                                    // above the text.
                                    this?.setBounds(0, 0,
                                        btn.resources.getDimension(R.dimen.action_icon_button_drawable_size).toInt(),
                                        btn.resources.getDimension(R.dimen.action_icon_button_drawable_size).toInt())
                                }
                                btn.setCompoundDrawables(null, drawable, null, null)
                            }
                        }
                }
            button.text = bt.title
            // Ids are the position in buttonArray, so every row numbers its buttons from 0.
            button.id = ind

            // The flip and next actions built below call the callback themselves and never invoke
            // the completion, so only the card's own actions reach the success check.
            button.setOnClickListener {
                val action = bt.action

                // Move on to the next card when the action reports success
                action.invoke(_card) { success ->
                    if (success) {
                        callback?.performNextFlashCard()
                    }
                }
            }

            container.addView(button, params)
        }
    }

    /**
     * isFront names the face the button sits on, so flipCard(!isFront) gets false from the front
     * and shows the back, and gets true from the back and shows the front.
     */
    private fun flipAction(fragment: FlashCardFragment,
                           isFront: Boolean, drawable: Int? = null): FlashcardAction {
        val title = fragment.resources.getString(R.string.flip_action_button_text)

        return FlashcardAction(title, drawable) { card, next ->
            fragment.callback?.flipFlashCard()
            fragment.flipCard(!isFront)
        }
    }

    /**
     * Asks the callback for the next card directly, without waiting for any result.
     */
    private fun nextAction(fragment: FlashCardFragment, drawable: Int? = null): FlashcardAction {
        val title = fragment.resources.getString(R.string.button_next)

        return FlashcardAction(title, drawable) { card, next ->
            fragment.callback?.performNextFlashCard()
        }
    }


    /**
     * Runs two animations together on the container: the inflated scaleUp then scaleDown pair, and
     * a shrink to 0.65 followed by a return to full size. The face is swapped when scaleUp ends,
     * mid-flip. Without a context nothing happens.
     */
    private fun flipCard(isFlipBack: Boolean = false) {

        context?.let {
            val scaleUp = AnimatorInflater.loadAnimator(it, R.animator.flashcard_front_animator) as AnimatorSet
            val scaleDown = AnimatorInflater.loadAnimator(it, R.animator.flashcard_back_animator) as AnimatorSet
            scaleUp.setTarget(studyFlipContainer)
            scaleDown.setTarget(studyFlipContainer)
            // Used as the duration in milliseconds of each half of the shrink-and-grow pulse.
            val scale = it.resources.getInteger(R.integer.card_flip_time_scale).toLong()

            var animator = ObjectAnimator.ofPropertyValuesHolder(studyFlipContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.65f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.65f)
            )
            animator.repeatMode = ValueAnimator.REVERSE
            animator.duration = scale
            var secondAnimator = ObjectAnimator.ofPropertyValuesHolder(studyFlipContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f))
            secondAnimator.repeatMode = ValueAnimator.REVERSE
            secondAnimator.duration = scale
            var set1 = AnimatorSet()
            // Shrink then grow back: if the integer is 200, the container shrinks for 200 ms and
            // regrows for 200 ms, 400 ms in all.
            set1.play(animator).before(secondAnimator)

            val set2 = AnimatorSet()
            set2.play(scaleUp).before(scaleDown)

            scaleUp.addListener(object : Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }

                // The animation can end after the fragment has left its activity, when its
                // childFragmentManager can no longer be used.
                override fun onAnimationEnd(animation: Animator) {
                    if (!isAdded) return
                    // allowStateLoss lets the swap go through even if the end comes after the
                    // state was saved, where a plain commit would throw.
                    childFragmentManager.commit(allowStateLoss = true) {
                        if (isFlipBack) {
                            replace(R.id.study_flip_container, FlashCardFrontFragment.newInstance(_card, isSimple))
                        }
                        else {
                            replace(R.id.study_flip_container, FlashCardBackFragment.newInstance(_card, isSimple))
                        }
                        // Each flip adds one entry to the child back stack.
                        addToBackStack(null)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            var animatorSet = AnimatorSet()
            // Both sets start at once, so the pulse runs while the inflated animators play.
            animatorSet.playTogether(set2, set1)
            animatorSet.start()
        }
    }

    /**
     * Front face. In simple mode it shows only the front's top text at question size; in rich mode
     * it shows the front's top text, bottom text and image, hiding each part the card leaves
     * empty.
     */
    class FlashCardFrontFragment: Fragment(R.layout.fragment_flash_card_face) {

        private var isSimple: Boolean = false
        private lateinit var _card: FlashCard

        override fun onViewCreated(view: View,
                                   savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            @Suppress("LocalVariableName")
            val _binding = FlashCardFaceBinding.bind(view)

            isSimple = arguments?.getBoolean(PARAM_TYPE) ?: false
            val card = arguments?.let { getSerializableCompat(it, PARAM_CARD, FlashCard::class.java) as FlashCard? }

            if (card == null) return
            _card = card

            if (isSimple) {
                card.front.contentTop?.let {
                    fillSimpleStub(it, _binding.flashCardContentUp, true, requireContext(), card)
                }
            }
            else {
                card.front.contentTop?.let {
                    fillRichStub(it, _binding.flashCardContentUp, requireContext(), card)
                }
                    ?: run { _binding.flashCardContentUp.visibility = View.GONE }

                card.front.contentBottom?.let {
                    fillRichStub(it, _binding.flashCardContentDown, requireContext(), card)
                }
                    ?: run { _binding.flashCardContentDown.visibility = View.GONE }

                card.front.asset?.let {
                    _binding.multimediaIncluded.fillAsset(it, requireContext())
                }
                    ?: run { _binding.multimediaIncluded.root.visibility = View.GONE }
            }

            // The face must be a child fragment of FlashCardFragment; the cast throws under any
            // other parent.
            val parent = parentFragment as FlashCardFragment

            parent.initActionButtons(card.actions, _binding.actionButtonContainer, true)
        }

        companion object {
            /**
             * The card and flag go into arguments so the face can rebuild itself after recreation.
             */
            fun newInstance(card: FlashCard, isSimple: Boolean): Fragment =
                FlashCardFrontFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(PARAM_CARD, card)
                        putBoolean(PARAM_TYPE, isSimple)
                    }
                }
        }
    }

    /**
     * Back face. In simple mode it shows the front's top text at question size above the back's
     * top text at answer size; in rich mode it shows only the back's top, bottom and image, hiding
     * empty parts.
     */
    class FlashCardBackFragment: Fragment(R.layout.fragment_flash_card_face) {

        private lateinit var _card: FlashCard
        private var isSimple: Boolean = false

        override fun onViewCreated(view: View,
                                   savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            @Suppress("LocalVariableName")
            val _binding = FlashCardFaceBinding.bind(view)

            val card = arguments?.let { getSerializableCompat(it, PARAM_CARD, FlashCard::class.java) as FlashCard? }
            isSimple = arguments?.getBoolean(PARAM_TYPE) ?: false
            if (card == null) return
            _card = card

            if (isSimple) {
                card.front.contentTop?.let {
                    fillSimpleStub(it, _binding.flashCardContentUp, true, requireContext(), card)
                }

                card.back.contentTop?.let {
                    fillSimpleStub(it, _binding.flashCardContentDown, false, requireContext(), card)
                }
            }
            else {
                card.back.contentTop?.let {
                    fillRichStub(it, _binding.flashCardContentUp, requireContext(), card)
                }
                    ?: run { _binding.flashCardContentUp.visibility = View.GONE}

                card.back.contentBottom?.let {
                    fillRichStub(it, _binding.flashCardContentDown, requireContext(), card)
                }
                    ?: run { _binding.flashCardContentDown.visibility = View.GONE }

                card.back.asset?.let {
                    _binding.multimediaIncluded.fillAsset(it, requireContext())
                }
                    ?: run { _binding.multimediaIncluded.root.visibility = View.GONE }
            }

            val parent = parentFragment as FlashCardFragment

            parent.initActionButtons(card.actions, _binding.actionButtonContainer, false)
        }

        companion object {
            fun newInstance(card: FlashCard, isSimple: Boolean): Fragment =
                FlashCardBackFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(PARAM_CARD, card)
                        putBoolean(PARAM_TYPE, isSimple)
                    }
                }
        }
    }

    /**
     * The keys are shared by the outer fragment and both faces; the faces read only PARAM_CARD and
     * PARAM_TYPE.
     */
    companion object {
        private val TAG: String = FlashCardFragment::class.java.simpleName
        const val PARAM_CARD = "param_CARD"
        const val PARAM_CALLBACK = "param_CALLBACK"
        const val PARAM_TYPE = "param_TYPE"
        const val PARAM_PRESENT_FIRST = "param_PRESENT_FIRST"
        /**
         * Null flags are stored as false. The callback stored here is used only when onViewCreated
         * finds no parent fragment that implements FlashCardAdapterCallback.
         */
        fun newInstance(
            card: FlashCard,
            callback: FlashCardAdapterCallback,
            isSimple: Boolean? = null,
            presentBackFirst: Boolean? = null): Fragment =
            FlashCardFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(PARAM_CARD, card)
                    putSerializable(PARAM_CALLBACK, callback)
                    putBoolean(PARAM_TYPE, isSimple ?: false)
                    putBoolean(PARAM_PRESENT_FIRST, presentBackFirst ?: false)
                }
            }
    }
}

/**
 * Fills the image block of a face. The credit appears only when it is non-blank, and the container
 * becomes visible only after Picasso has loaded the image; on failure only the loading view is
 * hidden.
 */
internal fun ControlMultimediaThumbnailBinding.fillAsset(asset: ImageFileAttachment, context: Context) {

    if (!asset.credit.isNullOrBlank()) {
        this.creditText.text = asset.credit
        this.creditText.visibility = View.VISIBLE
    }

    val assetFile = asset.file
    Picasso.get().load(assetFile)
        .into(this.thumbnailImage, object : Callback {
            override fun onSuccess() {
                this@fillAsset.assetContainer.visibility = View.VISIBLE
            }

            override fun onError(e: Exception?) {
                this@fillAsset.loadingView.visibility = View.GONE
            }

        })

    // The listener is set whatever the load outcome, so it opens the zoom view only if the
    // container has become visible.
    this.assetContainer.setOnClickListener { view -> openAssetZoom(asset, context, view) }
}

/**
 * Adds an ImageZoomFragment over the activity's content view and puts it on the activity back
 * stack, so Back removes it. Nothing happens when the file no longer exists. The context must be a
 * FragmentActivity, or the cast throws.
 */
private fun openAssetZoom(asset: ImageFileAttachment, context: Context, parent: View) {
    val imageFile = asset.file
    if (imageFile.exists()) {
        val pathOfImage: String = imageFile.path
        // Construct an ImageZoomFragment that shows the image
        val fragment = ImageZoomFragment.getInstance(pathOfImage, asset.credit, false)
        val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        ft.add(android.R.id.content, fragment, null)
        ft.addToBackStack(fragment.javaClass.name)
        ft.commit()
    }
}

/**
 * Inflates the stub through ProbeText, renders the content in the centred HTML template and passes
 * the card's blankMarker to fillText.
 */
internal fun fillRichStub(content: String, viewStub: ViewStub, context: Context, blankable: Blankable) {
    val proxy = ProbeText.fillStub(viewStub, context)

    proxy.htmlTemplateRaw = R.raw.html_text_template_horizontal_centered

    proxy.setGravity(Gravity.CENTER)

    proxy.fillText(content, blankable.blankMarker)
}


/**
 * Plain-text variant of fillRichStub. isQuestion picks the large title size over the small one:
 * the simple back face passes true for the front's question and false for its own answer.
 */
internal fun fillSimpleStub(content: String, viewStub: ViewStub, isQuestion: Boolean, context: Context, blankable: Blankable) {
    val sizeResourceId = if (isQuestion) R.dimen.text_scale_title_large else R.dimen.text_scale_title_small


    val proxy = ProbeText.fillStub(viewStub, context)

    proxy.setTextSize(sizeResourceId)
    proxy.setTextColor(R.color.text_black)

    proxy.setGravity(Gravity.CENTER)

    proxy.fillText(content, blankable.blankMarker)
}
