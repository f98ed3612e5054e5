/*
 * Supplies SingleFragmentActivity with an AddBooksFragment to host and the add-non-entitlement
 * string as the screen title; LibraryActivity opens it from its add-books toolbar button.
 */
package com.landeto.readerShellApp.booksLibrary.viewControllers;

import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;

import com.landeto.readerShellApp.base.SingleFragmentActivity;

public class AddNonentitledBooksActivity extends SingleFragmentActivity  {

   @Override
    protected Fragment createFragment() {
        return new AddBooksFragment();
   }

   @Override
   protected String getTitleText() {
        return getString(R.string.add_non_entitlement_title);
   }
}
