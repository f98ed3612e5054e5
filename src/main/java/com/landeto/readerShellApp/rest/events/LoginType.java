/*
 * Login types, each with the string value that LoginRequest puts into the login body.
 */
package com.landeto.readerShellApp.rest.events;

/**
 * Type of login.
 */
public enum LoginType {
    LOGIN_TYPE_REFRESH ("user-refresh"),
    LOGIN_TYPE_IDM ("idm-user-token"),
    LOGIN_TYPE_EMPTY ("");

    private String loginTypeValue;

    LoginType(String loginTypeValue) {
        this.loginTypeValue = loginTypeValue;
    }

    public String getLoginType() {
        return loginTypeValue;
    }
}
