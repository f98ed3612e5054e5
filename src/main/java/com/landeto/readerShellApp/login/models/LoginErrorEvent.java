package com.landeto.readerShellApp.login.models;

import com.landeto.readerShellApp.rest.events.LoginType;

/**
 * Posted on the bus when a login (including a session refresh) is refused.
 */
public class LoginErrorEvent {

    public enum ErrorType {
        /** The account is locked. */
        USER_LOCKED_ERROR,
        /** The request was refused (HTTP 4xx): bad credentials, token or session. */
        CLIENT_ERROR,
        /** The server failed (HTTP 5xx). */
        SERVER_ERROR,
        /** The server could not be reached. */
        NETWORK_ERROR
    }

    private final ErrorType errorType;
    private final LoginType loginType;

    public LoginErrorEvent(ErrorType errorType, LoginType loginType) {
        this.errorType = errorType;
        this.loginType = loginType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
