package constants;

import android.content.Context;
import android.content.Intent;

import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.util.HostEnvironment;

import java.io.File;

/**
 * What the host app supplies to the Avalon SDK: where the SDK keeps its files, the screens it
 * leaves to, strings and debug flags. The app sets its implementation once (setInstance) before
 * the SDK needs it. It is also the SDK's HostEnvironment (the SDK screens read that one), so
 * setInstance sets both.
 */
public abstract class AvalonConstantsHolder extends HostEnvironment {

    private static volatile AvalonConstantsHolder instance;

    public static AvalonConstantsHolder instance() {
        AvalonConstantsHolder holder = instance;
        if (holder == null) {
            throw new IllegalStateException("AvalonConstantsHolder.setInstance was not called");
        }
        return holder;
    }

    public static void setInstance(AvalonConstantsHolder holder) {
        instance = holder;
        HostEnvironment.setInstance(holder);
    }

    /** The folder where the SDK keeps its own files. */
    public abstract File getFilesDir();

    /** The screen to go back to when an assignment is left. */
    public abstract Intent getIntentForExitAssignment(Context context);

    public abstract Intent getIntentForWelcomeToRechargeActivity(Context context, AVAssignmentType assignmentType, boolean showExitButton);

    public abstract String getString(int stringId);

    /** Whether probe cards may show their answers (debug builds). */
    public abstract boolean shouldShowCheats();
}
