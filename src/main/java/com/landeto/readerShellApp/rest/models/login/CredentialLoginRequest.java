/*
 * Login request for username and password: the base class fills the shared device and auth fields,
 * and this subclass adds the two credentials to the same body. It always uses the base constructor
 * that sets the type to LOGIN_TYPE_EMPTY.
 */
package com.landeto.readerShellApp.rest.models.login;

import android.content.Context;

import io.swagger.client.model.HeraclesLogin;

public class CredentialLoginRequest extends LoginRequest {

    private final String username;
    private final String password;

    public CredentialLoginRequest(String authSource, Context context, String username,
        String password) {
        super(authSource, context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void addParamsToBody(HeraclesLogin heraclesLogin) {
        heraclesLogin.setPassword(password);
        heraclesLogin.setUsername(username);
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }


}
