/*
 * Error callback that discards every throwable it receives.
 */
package com.landeto.readerShellApp.avalon.data.repository

internal object InternalAssignmentRequestErrorHandler : Function1<Throwable, Unit>  {
    override fun invoke(throwable: Throwable) {
        // Errors are ignored.
    }
}
