/*
 * Shows the settings menu screen. onCreateView inflates the layout, binds the preferences button
 * to bt_preferences through ButterKnife and opts into the options menu. Tapping the button opens
 * SettingsActivity. The sticky menu item is consumed with no action, and every other item falls
 * through to the Fragment default.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.SettingsActivity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingsMenuFragment extends Fragment {

    private static final String TAG = SettingsMenuFragment.class.getPackage() + "." + SettingsMenuFragment.class.getName();

    private View rootView;

    public SettingsMenuFragment() {
        // Required empty public constructor
    }

    @OnClick(R.id.bt_preferences)
    void bt_preferences() {
        // getActivity() supplies the context, so this only works while the fragment is attached.
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retVal;

        switch (item.getItemId()) {
            // Returning true marks the sticky item as handled, so it is not passed any further.
            case R.id.action_sticky:
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings_menu, container, false);
        // Binding has to follow inflation, because it searches rootView for the button. Without
        // this call, taps on the button do nothing.
        ButterKnife.inject(this, rootView);

        // Without this call, the fragment's onOptionsItemSelected is not invoked for menu items.
        setHasOptionsMenu(true);

        return rootView;
    }

}
