package com.prinoLix.events

/** A reader WebView finished loading the page at url (posted on the bus by EPubWebViewClient). */
class OnPageFinishedLoading(val url: String?)
