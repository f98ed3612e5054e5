/*
 * Exercises FlashCardPagerFragment inside a plain FragmentActivity under Robolectric, judging the
 * screen only by which TextViews are shown with an exact text. Each test commits the fragment into
 * the activity's content container and idles the main looper so the transaction runs. After that
 * it acts through click, which clicks the first shown TextView with a given label and then
 * advances the looper's clock two seconds. The first test also opens the zoom screen from a face's
 * image and recreates the activity partway through the deck, and the second recreates it after a
 * flip. views flattens a view tree, and both shown and click search its result.
 */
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
import com.landeto.probedecklib.fragment.FlashCardPagerFragment
import com.landeto.readerShellApp.rest.models.resource.Flashcard
import com.landeto.readerShellApp.rest.models.resource.FlashcardAsset
import com.landeto.readerShellApp.rest.models.resource.FlashcardFace
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * A deck of flash cards, the library's short example: the caller hands
 * FlashCardPagerFragment its cards. Each card shows its front, Flip shows its back, Next slides in
 * the next card, and after the last the deck says it is complete; tapping a face's image opens the
 * zoom screen with the image and its credit. Turned sideways, the deck goes on from the card shown.
 */
@RunWith(RobolectricTestRunner::class)
class FlashCardsTest {

    @Test
    fun deckGoesFrontFlipBackNextToCompleteAndZoomsTheImage() {
        // The system creates the app's providers; Picasso's gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // A var, because recreate destroys this activity and later searches must run in the new
        // one's window.
        var activity = controller.get()
        val asset = FlashcardAsset("img-1", "media/cell.png", "A cell", "Photo: Ann")
        // The PNG is written to the file the asset names, creating its folders first, so the image
        // loader has a real 40 by 30 bitmap to decode.
        asset.file.parentFile!!.mkdirs()
        asset.file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Three cards, and only the first card's front has an image.
        val cards = listOf(
            Flashcard("c1", FlashcardFace("What is a cell?", asset = asset), FlashcardFace("The unit of life")),
            Flashcard("c2", FlashcardFace("What is DNA?"), FlashcardFace("The genetic code")),
            Flashcard("c3", FlashcardFace("What is RNA?"), FlashcardFace("A copy of a gene")))
        activity.supportFragmentManager.commit { replace(android.R.id.content, FlashCardPagerFragment.newInstance(cards)) }
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.probe_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one ImageZoomFragment is attached.
        val zoom = activity.supportFragmentManager.fragments.filterIsInstance<ImageZoomFragment>().single()
        assertTrue(shown(zoom.requireView(), "Photo: Ann"))
        val image = zoom.requireView().findViewById<ImageView>(com.landeto.common.R.id.imageView)
        // Picasso loads the image asynchronously, so the loop idles the looper and sleeps in 10 ms
        // steps for up to ten seconds until a drawable arrives.
        val end = System.currentTimeMillis() + 10_000
        while (image.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNotNull("the zoom screen shows no image", image.drawable)
        activity.onBackPressedDispatcher.onBackPressed()

        for (card in cards) {
            // Recreating just before the second card's checks means the deck must come back on the
            // card the first Next moved to.
            if (card == cards[1]) activity = controller.recreate().get() // the screen turns
            assertTrue(shown(activity.window.decorView, card.question))
            click(activity, "Flip")
            assertTrue(shown(activity.window.decorView, card.answer))
            // Next on the third card is the click after which the completion dialog below is read.
            click(activity, "Next")
        }
        val done = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Deck complete", done.title.toString())
        assertEquals("You have gone through every card in this deck.", done.message.toString())
    }

    @Test
    fun aFlippedCardStillShowsItsBackAfterTheScreenTurns() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val cards = listOf(Flashcard("c1", FlashcardFace("What is DNA?"), FlashcardFace("The genetic code")))
        controller.get().supportFragmentManager.commit { replace(android.R.id.content, FlashCardPagerFragment.newInstance(cards)) }
        shadowOf(Looper.getMainLooper()).idle()
        click(controller.get(), "Flip")
        // recreate replaces the activity as on a configuration change, so the flipped face must
        // survive it; the new instance is taken from the controller.
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(activity.window.decorView, "The genetic code"))
    }

    private fun click(activity: FragmentActivity, label: String) {
        // first throws NoSuchElementException when no shown TextView has the label; the two-second
        // idle lets delayed work such as the card transition finish before the next check.
        views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == label }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun shown(root: View, text: String) = views(root).any { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Depth-first with the parent before its children, so the root itself is included; a view that
     * is not a ViewGroup contributes only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
