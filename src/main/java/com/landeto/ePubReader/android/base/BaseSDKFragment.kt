package com.landeto.ePubReader.android.base

import androidx.fragment.app.Fragment

/** Base of the reader's own fragments. */
abstract class BaseSDKFragment : Fragment() {
    companion object {
        /** The tag a reader fragment is added under: its class name, one fragment per class. */
        @JvmStatic
        fun getFragmentTag(fragment: Fragment): String = fragment.javaClass.name
    }
}
