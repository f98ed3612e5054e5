/*
 * Login request that sends a token in place of credentials. Instances come only from the two
 * factories: getLoginRequest marks the request as LOGIN_TYPE_IDM, while the package-private
 * getRefreshRequest, called by LoginRequest.getRefreshRequest, marks it as LOGIN_TYPE_REFRESH.
 * addParamsToBody then adds the token after the shared fields.
 */
package com.landeto.readerShellApp.rest.models.login;

import android.content.Context;

import com.landeto.readerShellApp.rest.events.LoginType;

import io.swagger.client.model.HeraclesLogin;

public class TokenLoginRequest extends LoginRequest {

    private final String token;

    private TokenLoginRequest(final String authSource, LoginType loginType, final Context context,
        final String token) {
        super(authSource, loginType, context);
        this.token = token;
    }

    public static TokenLoginRequest getLoginRequest(final String authSource, final String token,
        Context context) {
        return new TokenLoginRequest(authSource, LoginType.LOGIN_TYPE_IDM, context, token);
    }

    static TokenLoginRequest getRefreshRequest(final String authSource, final String token,
        Context context) {
        return new TokenLoginRequest(authSource, LoginType.LOGIN_TYPE_REFRESH, context, token);
    }

    @Override
    protected void addParamsToBody(final HeraclesLogin heraclesLogin) {
        heraclesLogin.setToken(token);
    }

    public String getToken() {
        return token;
    }
}
