/*
 * Builds the settings screen and keeps it in step with the values held by the SharedPrefUtil
 * singleton. onCreateView inflates the layout, binds the checkboxes and buttons, and adjusts
 * visibility for the full version. It also registers this fragment as listener on the five
 * checkboxes and fills seven spinners from string-array resources. onStart then calls
 * setupSettings, which writes the stored values into the controls, while onCheckedChanged and
 * onItemSelected write user changes back. Spinner choices are stored as positions in their arrays,
 * and a changed position also records the update time, except for the cram limit.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AccountMenuActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.activities.ResetDatabaseActivity;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener  {

    private static final String TAG = SettingsFragment.class.getPackage() + "." + SettingsFragment.class.getName();


    /**
     * These five checkboxes are bound by injection, and each maps to one stored flag in
     * onCheckedChanged.
     */
    @InjectView(R.id.cb_auto_audio)
    CheckBox cb_auto_audio;
    @InjectView(R.id.cb_auto_sync)
    CheckBox cb_auto_sync;
    @InjectView(R.id.cb_examples)
    CheckBox cb_examples;
    @InjectView(R.id.cb_plural)
    CheckBox cb_plural;
    @InjectView(R.id.cb_midnight_spook)
    CheckBox cb_midnight_spook;
    /**
     * The spinners are not injected. onCreateView looks them up with findViewById, so they stay
     * null until it has run, and setupSettings uses them without null checks.
     */
    private Spinner spinner_delay;
    private Spinner spinner_free;

    /**
     * The restore button and the companion view v_restore are hidden together in the full version.
     */
    @InjectView(R.id.bt_restore)
    Button bt_restore;
    @InjectView(R.id.v_restore)
    View v_restore;

    private View rootView;

    private Spinner spinner_age;
    private Spinner spinner_lang;
    private Spinner spinner_level;
    private Spinner spinner_locale;
    private Spinner spinner_cram;


    /**
     * Each of the three button handlers only starts another activity; none of them changes stored
     * settings here.
     */
    @OnClick(R.id.bt_login)
    void bt_login()
    {
        Intent i = new Intent(getActivity(), AccountMenuActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bt_reset)
    void bt_reset()
    {
        Intent i = new Intent(getActivity(), ResetDatabaseActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bt_restore)
    void bt_restore()
    {
        Intent i = new Intent(getActivity(), ProPurchaseActivity.class);
        startActivity(i);
    }

    /**
     * The sticky action is consumed with no effect; other items fall through to the superclass.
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

    /**
     * setupSettings runs on every start, not only on creation, so the controls reread the stored
     * values whenever the screen comes back, for instance after the reset or account screens.
     */
    @Override
    public void onStart(){
        super.onStart();
        setupSettings();
    }

    /** Restores the checkboxes and spinners from the saved settings.
     *
     */
    private void setupSettings(){

        // If a stored value differs from the checkbox state, setChecked fires onCheckedChanged,
        // because the listener is already registered, and that writes the same value straight
        // back.
        if(cb_auto_audio!=null){
            cb_auto_audio.setChecked(SharedPrefUtil.getInstance().getAutoAudio());
        }

        if (cb_auto_sync != null) {
            cb_auto_sync.setChecked(SharedPrefUtil.getInstance().getAutoSync());
        }

        if (cb_examples != null) {
            cb_examples.setChecked(SharedPrefUtil.getInstance().getExamples());
        }

        if (cb_midnight_spook != null) {
            cb_midnight_spook.setChecked(SharedPrefUtil.getInstance().getMidnightSpook());
        }

        if (cb_plural != null) {
            cb_plural.setChecked(SharedPrefUtil.getInstance().getPluralSetting());
        }

        // Each spinner is set to its stored position, an index into the string array its adapter
        // was built from in onCreateView.
        spinner_delay.setSelection(SharedPrefUtil.getInstance().getSpDelayPosition());

        spinner_free.setSelection(SharedPrefUtil.getInstance().getFreeCyclesPosition());

        spinner_age.setSelection(SharedPrefUtil.getInstance().getAgePosition());

        spinner_lang.setSelection(SharedPrefUtil.getInstance().getLanguagePosition());
        spinner_level.setSelection(SharedPrefUtil.getInstance().getLevelPosition());
        spinner_locale.setSelection(SharedPrefUtil.getInstance().getLocalePosition());

        // Any onItemSelected call that carries the stored position is a no-op, so restoring
        // selections does not move the update time.
        spinner_cram.setSelection(SharedPrefUtil.getInstance().getCramPosition());
    }

    /** Called when a checkbox has toggled.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Called when the checked state of a compound button has changed.
        // Only the checkboxes registered in onCreateView reach here. Any other id is ignored.
        switch(buttonView.getId()){
            // Each case saves the new checked state immediately; unlike the spinners, no update
            // time is recorded for checkboxes.
            case R.id.cb_auto_audio:
                SharedPrefUtil.getInstance().saveAutoAudio(isChecked);
                break;
            case R.id.cb_examples:
                SharedPrefUtil.getInstance().saveExamples(isChecked);
                break;
            case R.id.cb_auto_sync:
                SharedPrefUtil.getInstance().saveAutoSync(isChecked);
                break;
            // The midnight spook box is saved through saveResetSpook, while setupSettings reads it
            // with getMidnightSpook.
            case R.id.cb_midnight_spook:
                SharedPrefUtil.getInstance().saveResetSpook(isChecked);
                break;
            case R.id.cb_plural:
                SharedPrefUtil.getInstance().savePluralSetting(isChecked);
                break;
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Injection must come before any use of the bound fields below.
        ButterKnife.inject(this,rootView);
        setHasOptionsMenu(true);

        String deviceId = SharedPrefUtil.getInstance().getDeviceKey();
        boolean isFullVersion = SharedPrefUtil.getInstance().isFullVersion();

        // Auto sync is made visible only for a full version with a non-empty device key; otherwise
        // it keeps the visibility the layout gives it.
        if (isFullVersion && !TextUtils.isEmpty(deviceId))
        {
            cb_auto_sync.setVisibility(View.VISIBLE);
        }

        if (SharedPrefUtil.getInstance().isFullVersion())
        {
            bt_restore.setVisibility(View.GONE);
            v_restore.setVisibility(View.GONE);
        }

        // Listeners are set only after injection, and they route through the id switch in
        // onCheckedChanged.
        cb_examples.setOnCheckedChangeListener(this);
        cb_auto_audio.setOnCheckedChangeListener(this);
        cb_auto_sync.setOnCheckedChangeListener(this);
        cb_midnight_spook.setOnCheckedChangeListener(this);
        cb_plural.setOnCheckedChangeListener(this);

        //Drop-down listener

        //Spinner Delay
        String[] delayTitlesArray = getResources().getStringArray(
                R.array.pref_delay_list_titles);
        // Each adapter uses spinner_item for the closed spinner and the platform dropdown item for
        // the open list; the string array fixes which positions exist.
        ArrayAdapter<String> adapter_delay = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,delayTitlesArray);

        // Looked up by hand because this spinner has no injected field.
        spinner_delay = (Spinner) rootView.findViewById(R.id.sp_delay);
        adapter_delay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_delay.setAdapter(adapter_delay);
        // Spinner click listener
        spinner_delay.setOnItemSelectedListener(this);


        //Spinner free cycles
        String[] freeTitlesArray = getResources().getStringArray(
                R.array.pref_stack1_list_titles);
        ArrayAdapter<String> adapter_free = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,freeTitlesArray);

        spinner_free = (Spinner) rootView.findViewById(R.id.sp_free_cycles);
        adapter_free.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_free.setAdapter(adapter_free);
        // Spinner click listener
        spinner_free.setOnItemSelectedListener(this);

        //Spinner Cram position
        String[] cramLimitArray = getResources().getStringArray(
                R.array.pref_cram_limit_values);
        // The cram spinner displays the values array itself, but only the chosen position is
        // stored.
        ArrayAdapter<String> adapter_cram = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,cramLimitArray);

        spinner_cram = (Spinner) rootView.findViewById(R.id.sp_cram_max);
        adapter_cram.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cram.setAdapter(adapter_cram);
        // Spinner click listener
        spinner_cram.setOnItemSelectedListener(this);

        //Spinner age list
        String[] ageTitlesArray = getResources().getStringArray(
                R.array.pref_age_list_titles);
        ArrayAdapter<String> adapter_age = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,ageTitlesArray);

        spinner_age = (Spinner) rootView.findViewById(R.id.sp_age_list);
        adapter_age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_age.setAdapter(adapter_age);
        // Spinner click listener
        spinner_age.setOnItemSelectedListener(this);

        // Spinner language list
        String[] langTitlesArray = getResources().getStringArray(
                R.array.pref_language_list_titles);
        ArrayAdapter<String> adapter_lang = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,langTitlesArray);

        spinner_lang = (Spinner) rootView.findViewById(R.id.sp_language_list);
        adapter_lang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(adapter_lang);
        // Spinner click listener
        spinner_lang.setOnItemSelectedListener(this);

        //Spinner level list
        String[] levelTitlesArray = getResources().getStringArray(
                R.array.pref_level_list_titles);
        ArrayAdapter<String> adapter_level = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,levelTitlesArray);

        spinner_level = (Spinner) rootView.findViewById(R.id.sp_level_list);
        adapter_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_level.setAdapter(adapter_level);
        // Spinner click listener
        spinner_level.setOnItemSelectedListener(this);

        //Spinner locale list
        String[] localeTitlesArray = getResources().getStringArray(
                R.array.pref_locale_titles);
        ArrayAdapter<String> adapter_locale = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,localeTitlesArray);

        // The locale spinner is the last of the seven, and all of them share this fragment as
        // their selection listener.
        spinner_locale = (Spinner) rootView.findViewById(R.id.sp_locale_list);
        adapter_locale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_locale.setAdapter(adapter_locale);
        // Spinner click listener
        spinner_locale.setOnItemSelectedListener(this);

        // The spinners have adapters but no restored selection yet; setupSettings in onStart sets
        // them.
        return rootView;
    }



    /**
     * Dispatches on the spinner id. Each case reads the stored position, and only when it differs
     * does it first store the current time in seconds since the epoch as the last settings update,
     * then save the new position. Example: the stored age position is 2 and the user picks 3, so
     * the time is recorded and 3 is saved; a later event with 3 changes nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_age_list: {
                int curAgePosition = SharedPrefUtil.getInstance().getAgePosition();
                if (position != curAgePosition) {
                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveAgePosition(position);

                }
                break;
            }
            case R.id.sp_language_list: {
                int curLangPosition = SharedPrefUtil.getInstance().getLanguagePosition();
                if (position != curLangPosition) {
                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveLanguagePosition(position);

                }
                break;
            }
            case R.id.sp_level_list: {
                int curLevelPosition = SharedPrefUtil.getInstance().getLevelPosition();
                if (position != curLevelPosition) {
                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveLevelPosition(position);

                }
                break;
            }
            case R.id.sp_delay: {
                int curDelayPosition = SharedPrefUtil.getInstance().getSpDelayPosition();
                if (position != curDelayPosition) {
                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveSpDelayPosition(position);
                }
                break;
            }
            // The free cycles position is read with getFreeCyclesPosition and written with
            // saveFreeCycles.
            case R.id.sp_free_cycles: {
                int curFreePosition = SharedPrefUtil.getInstance().getFreeCyclesPosition();
                if (position != curFreePosition) {
                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveFreeCycles(position);
                }
                break;
            }
            case R.id.sp_cram_max: {
                int curCramPosition = SharedPrefUtil.getInstance().getCramPosition();
                if (position != curCramPosition) {
                    // the last settings update time is left unchanged here
                    SharedPrefUtil.getInstance().saveCramPosition(position);
                }
                break;
            }
            // Locale changes follow the same rule and also log the new position at verbose level.
            case R.id.sp_locale_list: {
                int curLocalePosition = SharedPrefUtil.getInstance().getLocalePosition();
                if (position != curLocalePosition) {

                    SharedPrefUtil.getInstance().setLastUpdateSettings(CommonUtil.timeInSecFromEpoche());
                    SharedPrefUtil.getInstance().saveLocalePosition(position);

                    Log.v("Locale Check position:", "" + position);

                }
                break;
            }
        }
    }

    /**
     * Nothing is stored when the selection is cleared, so the last saved position stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
