/*
 * Fetches authorization cookies for later asset requests and stores them in the shared step data.
 * download finishes at once when the device is offline or no auth URL is available. Otherwise it
 * starts a CookieDownloader background task, which GETs the URL and copies every Set-Cookie header
 * value into stepData. The task's outcome comes back on the UI thread through onCookieDownloaded,
 * which reports an error or finishes the step. The task cancels itself when a LogoutEvent arrives
 * on the bus.
 */
package com.landeto.readerShellApp.avalon.download;

import androidx.annotation.NonNull;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import events.LogoutEvent;

import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AssetAuthorizationDownloadStep extends AssignmentDownloadStep {

    public AssetAuthorizationDownloadStep(AssignmentDownloadProcess downloadProcess,
                                   AssignmentDownloadStepData stepData) {
        super(downloadProcess, stepData);
    }

    /**
     * Called from onPostExecute. A null throwable means the cookies are already stored, so
     * progress jumps to full before the step finishes.
     */
    private void onCookieDownloaded(Throwable e) {
        if (e != null) {
            onError(AssignmentRetrievalError.createFromException(e));
        } else {
            onProgress(1.0);
            onFinished();
        }
    }

    /**
     * Header names are matched case-insensitively. The null key that HttpURLConnection uses for
     * the status line is skipped by the isEmpty check.
     */
    private void setCookies(HttpURLConnection urlConnection) {
        List<String> cookies = new ArrayList<>(3);
        for (String key : urlConnection.getHeaderFields().keySet()) {
            if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("Set-Cookie")) {
                for (String cookie : urlConnection.getHeaderFields().get(key)) {
                    cookies.add(cookie);
                }
            }
        }
        // A response that sets no cookies still stores a list, which is then empty.
        stepData.setCookies(cookies);
    }

    /**
     * The task's result is the failure it caught, or null when the cookies were stored.
     */
    private static final class CookieDownloader extends
            AsyncTask<String, Void, Throwable> {

        private final AssetAuthorizationDownloadStep authDownloadStep;

        public CookieDownloader(AssetAuthorizationDownloadStep authDownloadStep) {
            this.authDownloadStep = authDownloadStep;
            // Registration lets onUserLogout receive LogoutEvent. The task unregisters again in
            // onPostExecute or onCancelled.
            BusProvider.register(this);
        }

        @Override
        public void finalize() {
            BusProvider.unregister(this);
        }

        @Subscribe
        public void onUserLogout(LogoutEvent loggedOutEvent) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
            // onCookieDownloaded does not run for this request.
            cancel(true);
        }

        @Override
        protected Throwable doInBackground(String... urls) {
            // Only urls[0] is used. Every exception, including a bad status, is returned as the
            // result rather than thrown, and finally disconnects on every path.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.connect();

                // Any status other than 200, including other 2xx codes, is thrown here and comes
                // back through the catch as the result.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new AuthCookieDownloadFailure("HTTP error code: " + conn.getResponseCode());
                }

                // Runs on the background thread and writes the cookies into stepData before
                // onPostExecute reports success.
                authDownloadStep.setCookies(conn);
            } catch (Exception e) {
                return e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Throwable error) {
            BusProvider.unregister(this);
            authDownloadStep.onCookieDownloaded(error);
        }

        @Override
        protected void onCancelled() {
            BusProvider.unregister(this);
        }
    }

    @Override
    public Object download(@NonNull Continuation<? super Unit> continuation) {
        onStart();

        // When offline, the step completes without a request, and the steps after it see whatever
        // cookies stepData already holds.
        if (!stepData.isOnline()) {
            onProgress(1.0);
            onFinished();
            return Unit.INSTANCE;
        }

        // Missing params or missing contents give an empty URL, which takes the skip path below.
        String authURL =
                stepData.avalonLauncherParams() != null &&
                        stepData.avalonLauncherParams().getContents() != null
                    ? stepData.avalonLauncherParams().getContents().getAssetsAuthURL() : "";

        if (TextUtils.isEmpty(authURL)) {
            onProgress(1.0);
            onFinished();
            return Unit.INSTANCE;
        }

        // Returns before the request completes. Finishing or failing the step happens later, from
        // onPostExecute.
        new CookieDownloader(this).execute(authURL);
        return Unit.INSTANCE;
    }

    /**
     * Unchecked, so it can be thrown inside the try block; its message carries the HTTP status.
     */
    public final static class AuthCookieDownloadFailure extends RuntimeException {

    	public AuthCookieDownloadFailure(String string) {
    		super(string);
    	}
    	
    }
    
}
