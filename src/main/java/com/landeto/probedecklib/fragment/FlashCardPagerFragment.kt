package com.landeto.probedecklib.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.landeto.probedecklib.R
import com.landeto.probedecklib.adapter.FlashCardAdapterCallback
import com.landeto.probedecklib.control.flashcard.FlashCardFragment
import com.landeto.probedecklib.model.probe.FlashCard
import com.landeto.probedecklib.utils.getSerializableCompat

/**
 * A deck of flash cards: shows its cards one at a time, each a FlashCardFragment, and slides in the
 * next when the card asks for it; after the last card it tells the learner the deck is complete.
 * The caller hands it its cards with newInstance. When the screen turns it goes on from the card
 * shown.
 */
class FlashCardPagerFragment : Fragment(R.layout.fragment_flashcard_pager), FlashCardAdapterCallback {

    private var position = 0

    private var completeDialog: AlertDialog? = null

    @Suppress("UNCHECKED_CAST")
    private val cards: List<FlashCard>
        get() = getSerializableCompat(requireArguments(), PARAM_CARDS, ArrayList::class.java) as List<FlashCard>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) showCard() else {
            position = savedInstanceState.getInt(STATE_POSITION)
            if (savedInstanceState.getBoolean(STATE_COMPLETE_SHOWN)) showCompleteDialog()
        }
    }

    override fun onDestroyView() {
        completeDialog?.dismiss()
        completeDialog = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_POSITION, position)
        outState.putBoolean(STATE_COMPLETE_SHOWN, completeDialog?.isShowing == true)
    }

    // The card turns itself over (FlashCardFragment.flipCard); the deck keeps showing it.
    override fun flipFlashCard() {}

    override fun performNextFlashCard() {
        position++
        if (position < cards.size) {
            showCard()
        }
        else {
            showCompleteDialog()
        }
    }

    private fun showCompleteDialog() {
        completeDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.flash_cards_complete_title)
            .setMessage(R.string.flash_cards_complete_message)
            .setNeutralButton(android.R.string.ok, null)
            .show()
    }

    private fun showCard() {
        childFragmentManager.commit {
            if (position > 0) setCustomAnimations(R.animator.flashcard_slide_in_right, R.animator.flashcard_slide_out_left)
            replace(R.id.flash_card_pager, FlashCardFragment.newInstance(cards[position], this@FlashCardPagerFragment))
        }
    }

    companion object {
        const val PARAM_CARDS = "param_CARDS"
        private const val STATE_POSITION = "state_POSITION"
        private const val STATE_COMPLETE_SHOWN = "state_COMPLETE_SHOWN"

        fun newInstance(cards: List<FlashCard>): FlashCardPagerFragment =
            FlashCardPagerFragment().apply {
                arguments = Bundle().apply { putSerializable(PARAM_CARDS, ArrayList(cards)) }
            }
    }
}
