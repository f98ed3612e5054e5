/*
 * Stand-in for the app's sign-in service (the Heracles login endpoint of the backend, which is
 * not part of this build). It answers a login request on this device: an unreachable network
 * (no connection, or the debug switch "Fail login requests") fails as the real service would;
 * otherwise any user name with a password signs in as that user, with the Assignments feature and
 * this device registered, and an access token valid for eight hours.
 */
package services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.FeatureFlagsType;
import com.landeto.readerShellApp.login.models.RAUser;
import com.landeto.readerShellApp.rest.models.login.DeviceRegistration;
import com.landeto.readerShellApp.rest.models.login.LoginRequest;
import com.landeto.readerShellApp.rest.models.login.UserDeviceRegistrationState;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import debugstate.NetworkErrorStates;
import device.DeviceInfo;
import io.swagger.client.model.HeraclesLogin;
import com.landeto.readerShellApp.login.models.LoginErrorEvent;

public final class LoginService {
    static final long TOKEN_LIFETIME_SECONDS = 8 * 60 * 60;
    static final int PING_INTERVAL_SECONDS = 60 * 60;

    /** A login's answer: the user and device, or the kind of error. */
    public static final class Result {
        public final RAUser user;
        public final Device device;
        public final LoginErrorEvent.ErrorType errorType;

        Result(RAUser user, Device device, LoginErrorEvent.ErrorType errorType) {
            this.user = user;
            this.device = device;
            this.errorType = errorType;
        }

        public boolean isSuccessful() {
            return user != null;
        }
    }

    private LoginService() {
    }

    public static Result login(LoginRequest request, Context context) {
        if (!DeviceInfo.isNetworkAvailable(context)
                || new NetworkErrorStates(context).isLoginErrorEnabled()) {
            return new Result(null, null, LoginErrorEvent.ErrorType.NETWORK_ERROR);
        }
        HeraclesLogin body = new HeraclesLogin();
        request.populateBody(body);
        String username = body.getUsername();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(body.getPassword())) {
            return new Result(null, null, LoginErrorEvent.ErrorType.CLIENT_ERROR);
        }
        String id = UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString();
        RAUser user = new RAUser(id, username, username, "", accessToken(id), false,
                Collections.singletonList(FeatureFlagsType.Assignments));
        Device device = new Device(new DeviceRegistration("registered"),
                new UserDeviceRegistrationState(PING_INTERVAL_SECONDS));
        return new Result(user, device, null);
    }

    /** An unsigned JWT whose payload holds the user's xid, iat (a second ago) and exp. */
    static String accessToken(String userId) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("user", new JSONObject().put("xid", userId))
                    .put("iat", now - 1)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            return encode(header) + "." + encode(payload) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
