package com.landeto.ePubReader.android.viewRenderer.viewController

import android.view.MenuItem
import com.google.android.material.navigation.NavigationView

/**
 * The reader screen's drawer listener: picking an item closes the drawer. The item itself is not
 * handled here (false), so the drawer does not mark it checked.
 */
class RendererNavigationListener(@JvmField val activity: RendererActivity) :
    NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        RendererActivity.closeLeftDrawer2(activity)
        return false
    }
}
