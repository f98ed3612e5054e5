package com.landeto.probedecklib.control.flashcard

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.landeto.common.view.ImageZoomFragment
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.databinding.ControlMultimediaThumbnailBinding
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment

const val PARAM_PRESENT_BACK_FIRST = "param_PRESENT_FIRST"
const val PARAM_CARD = "param_CARD"
const val PARAM_TYPE = "param_TYPE"
const val PARAM_CALLBACK = "param_CALLBACK"

internal fun ControlMultimediaThumbnailBinding.fillAsset(asset: ImageFileAttachment, context: Context) {

    // A blank or missing credit leaves the credit text with whatever visibility the layout gives
    // it.
    if (!asset.credit.isNullOrBlank()) {
        this.creditText.text = asset.credit
        this.creditText.visibility = View.VISIBLE
    }

    val assetFile = asset.file
    Picasso.get().load(assetFile)
        .into(this.thumbnailImage, object : Callback {
            // The container is shown only after the image loads; on error only the loading view is
            // hidden and the container stays as it was.
            override fun onSuccess() {
                this@fillAsset.assetContainer.visibility = View.VISIBLE
            }

            override fun onError(e: Exception?) {
                this@fillAsset.loadingView.visibility = View.GONE
            }

        })

    // The listener is set whatever the load outcome; openAssetZoom does nothing when the file is
    // missing.
    this.assetContainer.setOnClickListener { view -> openAssetZoom(asset, context, view) }
}

private fun openAssetZoom(asset: ImageFileAttachment, context: Context, parent: View) {
    val imageFile = asset.file
    if (imageFile.exists()) {
        val pathOfImage: String = imageFile.path
        // Construct an ImageZoomFragment that shows the image
        val fragment = ImageZoomFragment.getInstance(pathOfImage, asset.credit, false)
        // Throws ClassCastException unless the context is a FragmentActivity.
        val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        ft.add(android.R.id.content, fragment, null)
        // The back-stack entry lets the back button remove the zoom overlay.
        ft.addToBackStack(fragment.javaClass.name)
        ft.commit()
    }
}

internal fun fillRichStub(content: String, viewStub: ViewStub, context: Context, blankable: Blankable) {
    val proxy = ProbeText.fillStub(viewStub, context)

    proxy.htmlTemplateRaw = R.raw.html_text_template_horizontal_centered

    proxy.setGravity(Gravity.CENTER)

    proxy.fillText(content, blankable.blankMarker)
}


internal fun fillSimpleStub(content: String, viewStub: ViewStub, isQuestion: Boolean, context: Context, blankable: Blankable) {
    // Questions get the large title scale, answers the small one.
    val sizeResourceId = if (isQuestion) R.dimen.text_scale_title_large else R.dimen.text_scale_title_small


    val proxy = ProbeText.fillStub(viewStub, context)

    proxy.setTextSize(sizeResourceId)
    proxy.setTextColor(R.color.text_black)

    proxy.setGravity(Gravity.CENTER)

    proxy.fillText(content, blankable.blankMarker)
}
