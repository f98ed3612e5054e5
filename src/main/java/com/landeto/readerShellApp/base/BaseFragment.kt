package com.landeto.readerShellApp.base

import androidx.fragment.app.Fragment

/**
 * Base of the shell's fragments that are pushed over a screen (the assignment download screen):
 * [BaseActivity]'s fragment counterpart.
 */
abstract class BaseFragment : Fragment()
