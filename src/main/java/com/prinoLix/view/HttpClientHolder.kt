package com.prinoLix.view

import okhttp3.OkHttpClient

/** The HTTP client the book pages' backend requests go through, shared by all views. */
object HttpClientHolder {
    val client: OkHttpClient by lazy { OkHttpClient() }
}
