package com.landeto.avalonSdk.internal

import com.landeto.avalonSdk.bookLoader.SmartBookLoader
import com.landeto.avalonSdk.util.AvalonUserContext

/**
 * Builds the AvalonCoreData a host hands to AvalonCore.setup once an assignment's files are in
 * place: `AvalonCoreFactory.builder().userIdentity(user).bookLoader(loader).build()`.
 */
object AvalonCoreFactory {

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder internal constructor() {
        private var userIdentity: AvalonUserContext? = null
        private var bookLoader: SmartBookLoader? = null

        /** The signed-in learner (user id and role). */
        fun userIdentity(userIdentity: AvalonUserContext): Builder = apply { this.userIdentity = userIdentity }

        fun bookLoader(bookLoader: SmartBookLoader?): Builder = apply { this.bookLoader = bookLoader }

        /** Throws IllegalStateException when no user identity was given. */
        fun build(): AvalonCoreData = AvalonCoreData(
            checkNotNull(userIdentity) { "AvalonCoreFactory needs the user identity" },
            bookLoader,
        )
    }
}
