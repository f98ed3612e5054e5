/*
 * Unchecked error for failures to get assignments, holding a user-facing message and an ErrorType.
 * The factories build the message from string resources through the application context, or from
 * HttpErrorType for HTTP failures. The dialog getters return that message with a fixed title.
 */
package com.landeto.readerShellApp.avalon.assignment;

import android.content.Context;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.application.ReaderApplication;

import httperrors.HttpErrorType;

import httpstatus.HttpStatusCodes;

import network.RegistrationState;

public final class AssignmentRetrievalError extends RuntimeException {

    /**
     * Each constant maps to a string resource, and several share one, so the type, not the text,
     * is what tells them apart.
     */
    public enum ErrorType {
        SYNC_ERROR(R.string.error_assignment_sync),
        UNAVAILABLE_NETWORK(R.string.error_msg_network_not_available),
        USER_NOT_AVAILABLE(R.string.error_user_not_available),
        LOGIN_FAILED(R.string.error_login_failed),
        FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE(R.string.error_msg_network_not_available),
        FAILED_ASSESSMENTSTATE_DESERIALIZATION_OFFLINE(R.string.error_msg_network_not_available),
        SERVER_ERROR(R.string.error_generic_error),
        EMPTY(R.string.assignment_list_empty_alert_header),
        MISSING_ASSIGNMENT(R.string.alert_logout_current_user_message),
        UPDATE_ASSIGNMENT(R.string.alert_empty),
        AFTER_START_DATE(R.string.download_assignment_before_start_date_body);

        private final int stringId;

        private ErrorType(int stringId) {
            this.stringId = stringId;
        }

        public String getString(Context context) {
            return context.getString(stringId);
        }

    }

    /**
     * Stays EMPTY unless a factory sets another type, so errors from createFromException and
     * non-server HTTP codes report EMPTY.
     */
    private ErrorType errorType = ErrorType.EMPTY;

    private AssignmentRetrievalError(String errorMessage) {
        super(errorMessage);
    }

    private AssignmentRetrievalError(String errorMessage, ErrorType errorType) {
        super(errorMessage);
        this.errorType = errorType;
    }

    public static AssignmentRetrievalError createFromErrorType(ErrorType errorType) {
        // Needs ReaderApplication.onCreate to have run, since the message is read through the
        // static application context.
        return new AssignmentRetrievalError(errorType.getString(ReaderApplication.getAppContext()), errorType);
    }

    public static AssignmentRetrievalError createFromException(Throwable threadDeath) {
        // An AssignmentRetrievalError passes through as the same object, keeping its type and
        // message. Any other throwable becomes a generic message, and its own message and cause
        // are not kept.
        if (threadDeath instanceof AssignmentRetrievalError) {
            return (AssignmentRetrievalError) threadDeath;
        }
        return new AssignmentRetrievalError(ReaderApplication.getAppContext().getString(R.string.error_generic_error));
    }

    public static AssignmentRetrievalError createFromHttpErrorCode(int httpStatusCode) {
        // No answer at all is the network being unavailable.
        if (httpStatusCode == RegistrationState.NO_RESPONSE) {
            return createFromErrorType(ErrorType.UNAVAILABLE_NETWORK);
        }
        // Otherwise the message comes from HttpErrorType. Only codes accepted by isServerError
        // get SERVER_ERROR; all others keep EMPTY.
        AssignmentRetrievalError assignmentRetrievalError =
                new AssignmentRetrievalError(HttpErrorType.fromStatusCode(httpStatusCode).getMessage(httpStatusCode));
        if (HttpStatusCodes.isServerError(httpStatusCode)) {
            assignmentRetrievalError.errorType = ErrorType.SERVER_ERROR;
        }
        return assignmentRetrievalError;
    }

    public String getErrorDialogMessage() {
        // Without an override, getLocalizedMessage returns the message given to the constructor,
        // which is already localized text.
        return this.getLocalizedMessage();
    }

    public String getErrorDialogTitle() {
        // Every error type gets this same title.
        return ReaderApplication.getAppContext().getString(R.string.assignment_launch_error);
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
