/*
 * Starts the reader from SDK parameters. launch checks the context and book, picks a web server
 * port, starts the book serving its data sources and passes the user role to native code. It then
 * resets the last-location-handled preference, sets WebView debugging, and builds
 * RendererViewParams that start the SDK launcher. The activity side rebuilds the params from its
 * intent, initializes the Koin container, starts the renderer and finishes.
 */
package com.landeto.ePubReader.android.launcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviors;
import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet;
import com.landeto.ePubReader.android.di.ReaderKoin;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomization;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererViewParams;

public class SdkLauncherActivity extends AppCompatActivity {

    private final static String TAG = SdkLauncherActivity.class.getSimpleName();

    public static RendererViewParams launch(SdkLauncherParameters sdkLauncherParameters) {

        return configAndStartReader(sdkLauncherParameters);
    }

    private static RendererViewParams configAndStartReader(SdkLauncherParameters sdkLauncherParameters) {

        // Behaviors depend on the app flavor and may be null, in which case the port falls back to
        // 8180.
        AppFlavorCustomBehaviors customBehaviors = AppFlavorCustomBehaviorsSet.getCustomBehaviorsObject(
                AppData.instance().appFlavor());

        int webServerPortNumber;

        // Both checks run before any state changes, so a bad call fails with
        // IllegalArgumentException and leaves nothing serving.
        if (sdkLauncherParameters.context() == null) {
            throw new IllegalArgumentException("The context object passed in the parameters is null.");
        }

        if (sdkLauncherParameters.book() == null) {
            throw new IllegalArgumentException("The book passed in the parameters is null.");
        }

        if (customBehaviors != null) {
            webServerPortNumber = customBehaviors.createWebServerPortNumber();
        } else {
            webServerPortNumber = 8180;
        }

        Book book = sdkLauncherParameters.book();

        if (book != null) {
            book.setWebServerPortNumber(webServerPortNumber);
            // The port is set first so the book serves its data sources on the chosen port.
            book.beginServingDataSources();

            final String userRole = book.getUserContext().getRole().getValue();

            // The role value is lowercased before it reaches native code.
            NativeGlue.setUserRole(book.getContainerRef(), userRole.toLowerCase());
        }

        String launchCfi;

        // A null or empty CFI becomes "", so the params never carry null here.
        if (TextUtils.isEmpty(sdkLauncherParameters.launchCFI())) {
            launchCfi = "";
        } else {
            launchCfi = sdkLauncherParameters.launchCFI();
        }
        // Reset to false for each launch, so a last-location event is handled anew.
        ReaderPreferencesMgr.getWasLastLocationEvtHandled(sdkLauncherParameters.context()).putValue(false);

        // This static switch applies to every WebView in the app process, not only the reader's.
        WebView.setWebContentsDebuggingEnabled(sdkLauncherParameters.isDebugMode());

        // A supplied customization manager wins; otherwise a default RendererCustomization is
        // built from the sync info.
        RendererViewParams viewParams = new RendererViewParams(sdkLauncherParameters.rendererCustomizationManager() != null ? sdkLauncherParameters.rendererCustomizationManager() : new RendererCustomization(sdkLauncherParameters.syncInfo()),
                sdkLauncherParameters.makeRendererUnique(),
                sdkLauncherParameters.book(),
                webServerPortNumber,
                sdkLauncherParameters.syncInfo(),
                launchCfi);

        viewParams.startSdkLauncher(sdkLauncherParameters.context());

        return viewParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.example.readerlib.R.layout.activity_launcher);

        // The params come from the starting intent, and a missing book fails the activity with
        // IllegalArgumentException.
        RendererViewParams viewParams = RendererViewParams.createFromIntent(this);
        Book book = viewParams.getBook();
        if(book == null){
            throw new IllegalArgumentException("The book passed in the parameters is null.");
        }

        // Koin is initialized with the application context before startRenderer runs.
        ReaderKoin.INSTANCE.init(getApplicationContext());

        viewParams.startRenderer(this);
        // The launcher finishes right after handing off, so back does not return to it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
