/*
 * Shows a menu of debug settings and swaps in the feature-flag or network-error selector when an
 * entry is tapped. Both entries go through show, which replaces the content of the parent's
 * container and records the change on the back stack.
 */
package debugsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.debugSettings.viewControllers.FeatureFlagsSelectorFragment;
import com.landeto.readerShellApp.debugSettings.viewControllers.NetworkErrorSelectorFragment;

/**
 * The debug settings menu: each entry opens its selector in the same container, and back returns
 * to this menu.
 */
public class DebugSettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_settings, container, false);
        // A new selector fragment is built on each tap, so it starts with fresh state.
        view.findViewById(R.id.debug_settings_feature_flags).setOnClickListener(
                v -> show(new FeatureFlagsSelectorFragment()));
        view.findViewById(R.id.debug_settings_network_errors).setOnClickListener(
                v -> show(new NetworkErrorSelectorFragment()));
        return view;
    }

    private void show(Fragment fragment) {
        // The transaction runs on the parent fragment manager, so fragment_container is looked up
        // in the host that holds this menu. addToBackStack(null) lets back undo the replace and
        // bring the menu back.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
