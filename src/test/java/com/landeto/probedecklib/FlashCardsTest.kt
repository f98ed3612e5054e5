package com.landeto.probedecklib

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.landeto.common.view.ImageZoomFragment
import com.landeto.probedecklib.adapter.FlashCardAdapterCallback
import com.landeto.probedecklib.control.flashcard.FlashCardFragment
import com.landeto.readerShellApp.rest.models.resource.Flashcard
import com.landeto.readerShellApp.rest.models.resource.FlashcardAsset
import com.landeto.readerShellApp.rest.models.resource.FlashcardFace
import com.squareup.picasso.Picasso
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A deck of flash cards (J20): the first card's front, a Flip tap shows its back, Next shows the
 * next card; tapping a face's image opens the zoom screen with it. No screen of the first commit
 * hosts the deck, so the test's Deck plays the deck's part of FlashCardAdapterCallback.
 */
@RunWith(RobolectricTestRunner::class)
class FlashCardsTest {

    @Test
    fun deckShowsFrontFlipsToBackMovesOnAndZoomsTheImage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A Gradle build merges Picasso's own provider, which gives Picasso.get() its context.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(activity).build()) }
        val asset = FlashcardAsset("img-1", "media/cell.png", "A cell", "Photo: Ann")
        asset.file.parentFile!!.mkdirs()
        asset.file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Deck.activity = activity
        Deck.cards = listOf(
            Flashcard("c1", FlashcardFace("What is a cell?", asset = asset), FlashcardFace("The unit of life")),
            Flashcard("c2", FlashcardFace("What is DNA?"), FlashcardFace("The genetic code")))
        Deck.show(0)

        assertTrue(shown(activity.window.decorView, "What is a cell?"))
        click(activity, "Flip")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(shown(activity.window.decorView, "The unit of life"))
        click(activity, "Next")
        assertTrue(shown(activity.window.decorView, "What is DNA?"))

        Deck.show(0)
        activity.findViewById<View>(R.id.probe_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val zoom = activity.supportFragmentManager.fragments.filterIsInstance<ImageZoomFragment>().single()
        assertTrue(shown(zoom.requireView(), "Photo: Ann"))
        val image = zoom.requireView().findViewById<ImageView>(com.landeto.common.R.id.imageView)
        val end = System.currentTimeMillis() + 10_000
        while (image.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNotNull("the zoom screen shows no image", image.drawable)
    }

    private fun click(activity: FragmentActivity, label: String) {
        views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(root: View, text: String) = views(root).any { it is TextView && it.isShown && it.text.toString() == text }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The deck: shows one card at a time and moves on when the card asks for the next. */
    object Deck : FlashCardAdapterCallback {
        @Transient lateinit var activity: FragmentActivity
        @Transient var cards: List<Flashcard> = emptyList()
        private var index = 0

        fun show(at: Int) {
            index = at
            activity.supportFragmentManager.commit { replace(android.R.id.content, FlashCardFragment.newInstance(cards[at], this@Deck)) }
            shadowOf(Looper.getMainLooper()).idle()
        }

        override fun flipFlashCard() {}

        override fun performNextFlashCard() = show(index + 1)
    }
}
