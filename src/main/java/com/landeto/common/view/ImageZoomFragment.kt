/*
 * Shows one image file full screen with pinch zoom, optional credits text and an optional
 * annotation step. The factory methods pack the path, credits, icon flag and annotator into the
 * fragment arguments. onCreateView inflates the binding, adds a listener that closes the fragment
 * on a tap outside the image, and calls renderUI. renderUI reads the arguments, sets up the
 * credits view and starts a coroutine that decodes the file through Coil, optionally annotates it
 * and hands it to the TouchImageView. If the hosting activity implements them, it serves as the
 * full-screen toggler and as the Callbacks listener for loading start and finish.
 */
package com.landeto.common.view

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.landeto.common.R
import com.landeto.common.databinding.FragmentImgZoomBinding
import com.landeto.common.utils.HTMLDetector
import com.landeto.common.utils.changeToWhiteBackground
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToInt

class ImageZoomFragment : Fragment() {

    /**
     * Set in onCreateView and read through binding, which throws while this is still null.
     */
    private var _binding: FragmentImgZoomBinding? = null
    /**
     * Set only when the activity implements FullScreenViewToggler; while null, every toggler call
     * is skipped.
     */
    private var viewToggler: FullScreenViewToggler? = null

    /**
     * renderUI overwrites this with the parcelable from the arguments, or with null when the
     * arguments do not hold one.
     */
    internal var imageAnnotator: ImageAnnotator? = null

    /**
     * The host activity receives these through a safe cast; onLoadingFinish runs in a finally
     * block, so it follows onLoadingStart even when the path is missing or decoding throws.
     */
    interface Callbacks {
        fun onLoadingStart()
        fun onLoadingFinish()
    }

    companion object {
        // Path of the image file passed as an argument to the fragment
        private const val IMG_ZOOM_PATH_ARG_KEY = "image_zoom_frag_arg_file_path"

        // Optional image credits text and whether the credits icon is shown
        private const val IMG_ZOOM_CREDITS_ARG_KEY = "image_zoom_frag_arg_credits"
        private const val IMG_ZOOM_ICON_FLAG_ARG_KEY = "image_zoom_arg_icon_flag"

        private const val IMG_ZOOM_ANNOTATOR_ARG_KEY = "image_zoom_arg_annotator"
        /**
         * A zoom factor of 1 means unzoomed; it is used both to reset the zoom and to decide
         * whether the credits are shown.
         */
        private const val IMG_ZOOM_FACTOR_ORIG = 1f

        /**
         * Sets up the Image Zoom fragment with the image's location and the image's credits.
         *
         * @param imageCredits String denoting the image's attribution/credits
         * @param imagePath    File absolute path of the image to be shown in zoom mode.
         */
        @JvmStatic
        fun getInstance(imagePath: String, imageCredits: String?): ImageZoomFragment {
            // Shows the credits icon by default and uses no annotator.
            return getInstance(imagePath, imageCredits, true, null)
        }

        @JvmStatic
        fun getInstance(imagePath: String, imageCredits: String?, shouldShowCreditIcon: Boolean): ImageZoomFragment {
            return getInstance(imagePath, imageCredits, shouldShowCreditIcon, null)
        }

        /**
         * Sets up the Image Zoom fragment with the image's location, the image's credits and if the credits icon needs to be shown.
         *
         * @param imageCredits String denoting the image's attribution/credits
         * @param imagePath    File absolute path of the image to be shown in zoom mode.
         * @param shouldShowCreditIcon Specifies whether the credit icon needs to be shown or not.
         * @param imageAnnotator annotates the image before it is shown
         */
        @JvmStatic
        fun getInstance(imagePath: String, imageCredits: String?, shouldShowCreditIcon: Boolean, imageAnnotator: ImageAnnotator?): ImageZoomFragment {
            val fragment = ImageZoomFragment()
            val args = Bundle()
            args.putString(IMG_ZOOM_PATH_ARG_KEY, imagePath)
            args.putBoolean(IMG_ZOOM_ICON_FLAG_ARG_KEY, shouldShowCreditIcon)
            // The credits key is added only for non-null credits, so renderUI finds it absent and
            // treats the credits as null.
            imageCredits?.let { args.putString(IMG_ZOOM_CREDITS_ARG_KEY, it) }
            imageAnnotator?.let { args.putParcelable(IMG_ZOOM_ANNOTATOR_ARG_KEY, it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only attached after a bitmap loads: at zoom 1.5 the credits are hidden, and at zoom 1.0 they
     * show again if their text is not blank.
     */
    private val onTouchImageViewListener = object : TouchImageView.OnTouchImageViewListener {
        override fun onMove() {
            if (binding.touchImageView.currentZoom > IMG_ZOOM_FACTOR_ORIG || binding.creditsView.text == null
                    || binding.creditsView.text.isBlank()) {
                binding.creditsView.visibility = GONE
            } else {
                binding.creditsView.visibility = VISIBLE
            }
        }
    }

    private val binding: FragmentImgZoomBinding
        get() = _binding ?: throw IllegalStateException("FragmentImgZoom Binding is not available")

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentImgZoomBinding.inflate(inflater, container, false)

        // Resets the background drawable's alpha to fully opaque, 255 out of 255.
        binding.rootLayout.background.alpha = 255
        if (activity is FullScreenViewToggler) {
            viewToggler = activity as FullScreenViewToggler
        }

        // A tap outside the shown image closes the zoom view
        binding.root.setOnTouchListener { _, event ->
            val drawableRect = binding.touchImageView.drawableRect
            // Before an image is set, the rect is null and returning false leaves the touch
            // unhandled. Afterwards every touch is consumed, and only an ACTION_DOWN outside the
            // rect closes the fragment, e.g. y=100 when the rect spans y 200 to 1400.
            if (drawableRect != null) {
                if (event.action == MotionEvent.ACTION_DOWN
                        && !drawableRect.contains(event.x.roundToInt(), event.y.roundToInt())) {
                    // Full-screen transitions are re-enabled before the back stack pops, mirroring
                    // the close button.
                    viewToggler?.allowFullscreenTransitions()
                    activity?.supportFragmentManager?.popBackStack()
                }
                true
            } else {
                false
            }
        }

        renderUI()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so full screen is applied again after the fragment returns to the
        // foreground.
        viewToggler?.showFullScreenUI()
        viewToggler?.forceFullscreen()
    }

    private fun renderUI() {
        // notify the listener to indicate start of loading
        (activity as? Callbacks)?.onLoadingStart()

        var path: String? = null
        var credits: String? = null
        var shouldShowCreditIcon = true

        val arguments = arguments
        if (arguments != null) {
            path = arguments.getString(IMG_ZOOM_PATH_ARG_KEY)
            credits = if (arguments.containsKey(IMG_ZOOM_CREDITS_ARG_KEY)) {
                arguments.getString(IMG_ZOOM_CREDITS_ARG_KEY)
            } else {
                null
            }
            // Every factory writes this flag; if the key were missing, getBoolean would return
            // false and the icon would be hidden.
            shouldShowCreditIcon = arguments.getBoolean(IMG_ZOOM_ICON_FLAG_ARG_KEY)
            imageAnnotator = arguments.getParcelable(IMG_ZOOM_ANNOTATOR_ARG_KEY)
        }

        // isEmpty catches both null and "". Whitespace-only credits pass here but are hidden by
        // onMove, which checks isBlank.
        if (TextUtils.isEmpty(credits)) {
            binding.creditsView.visibility = GONE
        } else {
            binding.creditsView.visibility = VISIBLE
            // Credits that HTMLDetector flags as HTML are rendered as styled text, not shown as
            // raw markup.
            if (HTMLDetector.isHtml(credits)) {
                binding.creditsView.text = Html.fromHtml(credits)
            } else {
                binding.creditsView.text = credits
            }
        }

        // A resource id of 0 removes the drawable on that side.
        if (!shouldShowCreditIcon) {
            // Hiding credits icon
            binding.creditsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            binding.creditsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.credits_icon_img, 0, 0, 0)
        }

        // The coroutine runs on lifecycleScope, so it is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            try {
                // The bitmap is null if the path is null, the file does not exist, or getBitmap
                // produces nothing.
                val bitmap: Bitmap? = path?.let {
                    val imageFile = File(it)
                    if (imageFile.exists()) {
                        getBitmap(imageFile)
                    } else {
                        null
                    }
                }

                if (bitmap != null) {
                    // When an annotator exists, its output is shown in place of the decoded
                    // bitmap; it receives null as its second argument.
                    imageAnnotator?.let {
                        binding.touchImageView.setImageBitmap(it.annotateImage(bitmap, null))
                    } ?: kotlin.run {
                        binding.touchImageView.setImageBitmap(bitmap)
                    }

                    // The view starts with the whole image fitted at zoom 1, and the credits
                    // listener is wired only after this point.
                    binding.touchImageView.apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setZoom(IMG_ZOOM_FACTOR_ORIG)
                        setOnTouchImageViewListener(onTouchImageViewListener)
                    }
                }
            } catch (e: Exception) {
                // The error is only printed; no image is set, and the finally block still reports
                // the end of loading.
                e.printStackTrace()
            } finally {
                // notify the listener to indicate end of loading
                (activity as? Callbacks)?.onLoadingFinish()
            }
        }

        // Has the same effect as tapping outside the image.
        binding.closeButton.setOnClickListener {
            viewToggler?.allowFullscreenTransitions()
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * A new ImageLoader is built on each call, with BitmapFactoryDecoder registered as a
     * component.
     */
    private suspend fun getBitmap(file: File): Bitmap? {
        val imageLoader = ImageLoader.Builder(requireContext())
                .components {
                    add(BitmapFactoryDecoder.Factory())
                }
                .build()

        // allowHardware(false) asks Coil for a software bitmap, whose pixels can be read and
        // copied, unlike a hardware bitmap.
        val req = ImageRequest.Builder(requireContext())
                .data(file)
                .allowHardware(false)
                .build()

        // A failed request is not a SuccessResult, so the cast gives null, and a drawable that is
        // not a BitmapDrawable also leads to a null return.
        val drawable: Drawable? = (imageLoader.execute(req) as? SuccessResult)?.drawable
        var bmp: Bitmap? = null
        if (drawable is BitmapDrawable)
            bmp = (drawable as BitmapDrawable).bitmap
        // The decoded bitmap goes through changeToWhiteBackground before it is returned.
        return bmp?.let { it.changeToWhiteBackground() }
    }
}
