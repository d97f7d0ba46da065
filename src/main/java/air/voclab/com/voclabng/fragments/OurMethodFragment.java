/*
 * Shows a screen whose buttons open the settings screen and the pro purchase screen. onCreateView
 * inflates the layout, lets ButterKnife bind the fields and click handlers, and enables the
 * options menu. Then, when the stored flag marks the full version, it hides both upgrade buttons
 * and both upgrade texts.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.activities.SettingsActivity;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class OurMethodFragment extends Fragment {


    private static final String TAG = OurMethodFragment.class.getPackage() + "." + OurMethodFragment.class.getName();
    @InjectView(R.id.bt_upgrade)
    Button bt_upgrade;
    @InjectView(R.id.bt_upgrade2)
    Button bt_upgrade2;
    @InjectView(R.id.tv_upgrade)
    TextView tv_upgrade;
    @InjectView(R.id.tv_upgrade2)
    TextView tv_upgrade2;

    private View rootView;

    @OnClick(R.id.bt_personal)
    void bt_personal()
    {
        Intent i = new Intent(getActivity(), SettingsActivity.class);
        startActivity(i);
    }

    /**
     * This handler and bt_upgrade2 start the same purchase activity, so two buttons in the layout
     * lead to it.
     */
    @OnClick(R.id.bt_upgrade)
    void bt_upgrade()
    {
        Intent i = new Intent(getActivity(), ProPurchaseActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bt_upgrade2)
    void bt_upgrade2()
    {
        Intent i = new Intent(getActivity(), ProPurchaseActivity.class);
        startActivity(i);
    }


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public OurMethodFragment(){
    }


    /**
     * The sticky action is consumed by returning true without doing anything; any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        switch (id){
            case R.id.action_sticky:
                result = true;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_our_method, container, false);
        // Injection must come before the visibility checks below, because the button and text
        // fields are null until it runs.
        ButterKnife.inject(this,rootView);
        // Without this call the options menu is not offered to this fragment, and
        // onOptionsItemSelected is never reached.
        setHasOptionsMenu(true);

        // the full version needs no upgrade hints
        if(SharedPrefUtil.getInstance().isFullVersion())
        {
           bt_upgrade.setVisibility(View.GONE);
            bt_upgrade2.setVisibility(View.GONE);
            tv_upgrade.setVisibility(View.GONE);
            tv_upgrade2.setVisibility(View.GONE);
        }

        return rootView;
    }



}
