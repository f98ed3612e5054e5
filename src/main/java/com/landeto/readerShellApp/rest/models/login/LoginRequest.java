/*
 * Base of the login requests, holding the device, auth source and login type fields that each
 * login body carries. A caller builds a subclass and passes a HeraclesLogin to populateBody, which
 * sets capabilities, auth source, login type and device fields and then lets the subclass add its
 * own credentials. getRefreshRequest builds a token refresh request from the session's current
 * user when token refresh is enabled.
 */
package com.landeto.readerShellApp.rest.models.login;

import android.content.Context;

import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.RAUser;
import com.landeto.readerShellApp.rest.events.LoginType;

import io.swagger.client.model.HeraclesLogin;

import features.FeatureFlag;
import features.FeatureFlags;

import java.util.Arrays;

import session.SessionManager;

import device.DeviceInfo;

/**
 * Base login request that fills the login body sent to the API.
 */
public abstract class LoginRequest {

    private final String deviceID;
    private final String deviceType = Device.getPlatformIdentifier();
    private final String authSource;
    private final String loginType;
    private final LoginType loginTypeEnum;
    private final String deviceInfo;
    /**
     * The same three capabilities are sent with every login.
     */
    private final HeraclesLogin.CapsEnum[] caps = new HeraclesLogin.CapsEnum[]{
        HeraclesLogin.CapsEnum.ENC,HeraclesLogin.CapsEnum.DL,
        HeraclesLogin.CapsEnum.USERDATA};

    protected LoginRequest(String authSource, LoginType loginType, Context context) {
        this.authSource = authSource;
        this.loginType = loginType.getLoginType();
        this.loginTypeEnum = loginType;
        this.deviceID = DeviceInfo.getDeviceId(context);
        this.deviceInfo = DeviceInfo.getDeviceInfo(context);

    }

    /**
     * Used by requests with no explicit type; the string and enum both end up matching
     * LOGIN_TYPE_EMPTY.
     */
    protected LoginRequest(String authSource, Context context) {
        this.authSource = authSource;
        this.loginType = "";
        this.loginTypeEnum = LoginType.LOGIN_TYPE_EMPTY;
        this.deviceID = DeviceInfo.getDeviceId(context);
        this.deviceInfo = DeviceInfo.getDeviceInfo(context);

    }

    public static LoginRequest getRefreshRequest(final SessionManager sessionManager,
        final Context context) {
        RAUser user = sessionManager.getUser();
        // Without a user or with the TOKEN_REFRESH flag off this returns null, so callers must
        // check for null before sending.
        if (user != null && FeatureFlags.getInstance().isEnabled(FeatureFlag.TOKEN_REFRESH)) {
            return TokenLoginRequest.getRefreshRequest(sessionManager.getAuthSource(),
                user.getAccessToken(), context);
        }

        return null;
    }

    protected abstract void addParamsToBody(final HeraclesLogin heraclesLogin);

    public LoginType getLoginTypeEnum() {
        return loginTypeEnum;
    }

    public void populateBody(final HeraclesLogin heraclesLogin) {
        heraclesLogin.caps(Arrays.asList(caps)).authSource(authSource).loginType(
            loginType).deviceID(
            deviceID).deviceInfo(deviceInfo).deviceType(deviceType);
        // Subclass fields are applied last, after the shared fields.
        addParamsToBody(heraclesLogin);
    }
}
