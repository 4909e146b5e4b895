/*
 * Runs the settings screen: an avatar picker, a nickname editor, country and currency spinners,
 * and two on/off switches, with every choice written through User.currentUser() or straight into
 * the "PR" shared preferences. onCreate wires the views that need no loaded data. LoadDataAsync
 * then reads the country and currency lists on a worker thread, and only afterwards, on the UI
 * thread, builds the spinners and switches, so those never see unset lists. The two spinner
 * listeners share the spinner fields and keep the stored country and currency IDs in step. onPause
 * hands the current user to updateDetails.
 */
package com.TalsaRa.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.animations.AnimDropDown;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.settings.country.Country;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;

import java.util.List;

public class SettingPage extends PRActivity {
    /**
     * Filled by the worker thread in LoadDataAsync and read by InitSpinners, which is posted only
     * after both assignments.
     */
    private List<Country> AllCountries;
    private List<Currency> AllCurrencies;

    private Spinner countriesSpinner;
    private Spinner currencySpinner;

    private ArrayAdapter<Country> countryAdapter;
    private ArrayAdapter<Currency> currencyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // This is in order to prevent the automatic showing of the keyboard when the activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Started before the rest of the wiring, so the lists load while the static views are set
        // up; the views built from them are filled in later.
        LoadDataAsync();

        findViewById(R.id.btnAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the avatar gallery. A GONE view is made visible before its opening
                // animation starts so it can be drawn, while a visible one gets the closing
                // animation at half the duration (250 ms against 500 ms).
                View avatarsLayoutView = findViewById(R.id.glAvatars);
                AnimDropDown anim;
                // 60 passed through converToDPI is the height handed to the drop-down animation in
                // both directions.
                int endHeight = converToDPI(60);
                if(avatarsLayoutView.getVisibility() == View.GONE)
                {
                    anim = new AnimDropDown(avatarsLayoutView, endHeight, true);
                    anim.setDuration(500);
                    avatarsLayoutView.setVisibility(View.VISIBLE);
                    avatarsLayoutView.startAnimation(anim);
                }
                else
                {
                    anim = new AnimDropDown(avatarsLayoutView, endHeight, false);
                    anim.setDuration(250);
                    avatarsLayoutView.startAnimation(anim);
                }
            }
        });

        findViewById(R.id.btnLocation).setVisibility(View.GONE);
        findViewById(R.id.btnCurrency).setVisibility(View.GONE);

        findViewById(R.id.btnFeedbackFromSettingsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.logEvent(AnalyticsEvents.SETTINGS_PAGE_FEEDBACK_CLICK, null);
                showFeedbackPage();
            }
        });

        findViewById(R.id.btnAboutFromSettingsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAboutPage();
            }
        });
        // These three need only the current user, not the loaded lists, so they run here on the UI
        // thread rather than after LoadDataAsync.
        InitGallery();
        InitUsernameLayout();
        initPreferenceButton();
    }

    private void initPreferenceButton() {
        findViewById(R.id.btnShoppingProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shopping preferences page, which sends its own choices when it pauses.
                Intent intent = new Intent(SettingPage.this, ShoppingPreferencesPage.class);
                SettingPage.this.startActivityForResult(intent, 0);
            }
        });
    }

    private void InitUsernameLayout()
    {
        TextView txtUsernameView = (TextView) findViewById(R.id.txtUsername);
        final EditText editText = (EditText) findViewById(R.id.txtEditedUsername);

        // The current nickname shows both as the label and as the edit box hint, so the box itself
        // stays empty until the user types.
        editText.setHint(User.currentUser().getNickName());
        txtUsernameView.setText(User.currentUser().getNickName());

        editText.clearFocus();

        // Returns true for every editor action, so the keyboard's own handling never runs; only
        // Done saves. After saving, clicking btnViewUsername reaches the else branch of its
        // listener, because the edit view is visible while typing, which collapses it and hides
        // the keyboard.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if(i == EditorInfo.IME_ACTION_DONE)
                {
                    // update username
                    updateUsername();
                    findViewById(R.id.btnViewUsername).performClick();
                }

                return true;
            }
        });


        findViewById(R.id.btnViewUsername).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same expand and collapse pattern as the avatar button; collapsing also hides the
                // soft keyboard using the edit box's window token, since the box being typed into
                // is closing.
                View editUsernameLayoutView = findViewById(R.id.viewEditUsername);
                AnimDropDown anim;
                int endHeight = converToDPI(60);
                if(editUsernameLayoutView.getVisibility() == View.GONE)
                {
                    anim = new AnimDropDown(editUsernameLayoutView, endHeight, true);
                    anim.setDuration(500);
                    editUsernameLayoutView.setVisibility(View.VISIBLE);
                    editUsernameLayoutView.startAnimation(anim);
                }
                else
                {
                    anim = new AnimDropDown(editUsernameLayoutView, endHeight, false);
                    anim.setDuration(250);
                    editUsernameLayoutView.startAnimation(anim);
                    EditText editText = (EditText) findViewById(R.id.txtEditedUsername);
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editText.getWindowToken(),0);
                }
            }
        });
    }

    @Override
    public boolean onSearchRequested()
    {
        // disable search button.
        return false;
    }

    /**
     * Saves the typed nickname and clears the box. Empty input returns early, so pressing Done on
     * an empty box keeps the old name; typing "blue" sets the nickname, hint and label to "blue"
     * and empties the box.
     */
    private void updateUsername()
    {

        EditText editText = (EditText) findViewById(R.id.txtEditedUsername);

        if(editText.getText().toString().length() == 0)
            return;

        // Mode 0 is Context.MODE_PRIVATE; every setting on this page uses the same "PR" file.
        SharedPreferences preferences = this.getSharedPreferences("PR", 0);

        User.currentUser().setNickName(editText.getText().toString(), preferences);
        editText.setHint(User.currentUser().getNickName());
        editText.setText(null);
        TextView txtUsernameView = (TextView) findViewById(R.id.txtUsername);
        txtUsernameView.setText(User.currentUser().getNickName());

    }

    /**
     * The avatar index is the single shared value: it sets the gallery's starting position and the
     * large preview through GetUserImageIDByIndex, and on click the tapped position i is both
     * shown and saved. This works because ImageAdapter's positions are UserImages indexes.
     */
    private void InitGallery()
    {
        Gallery g = (Gallery) findViewById(R.id.glAvatars);
        g.setAdapter(new ImageAdapter(this));
        g.setSelection(User.currentUser().getAvatarId());
        ((ImageView) findViewById(R.id.imgSelectedAvater)).setImageResource(GeneralUtils.GetUserImageIDByIndex(User.currentUser().getAvatarId()));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                ((ImageView) findViewById(R.id.imgSelectedAvater)).setImageResource(GeneralUtils.GetUserImageIDByIndex(i));
                SharedPreferences preferences = SettingPage.this.getSharedPreferences("PR", 0);
                User.currentUser().setAvatarId(i, preferences);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the page leaves the foreground, including when the shopping preferences
        // page opens on top of it.
        User.currentUser().updateDetails();
    }

    /**
     * The loads run off the UI thread; all view work, including InitSpinners' reads of
     * AllCountries and AllCurrencies, is posted back with runOnUiThread after both lists are
     * assigned.
     */
    private void LoadDataAsync()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                AllCountries = Country.GetAllCountries(SettingPage.this);
                AllCurrencies = Currency.GetAllCurrencies(SettingPage.this);

                // building the ui element on the ui thread:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InitSpinners();
                        InitNotificationInformation();
                        InitBeepSettings();
                    }
                });
            }
        };
        thread.start();
    }

    private void InitNotificationInformation()
    {
        SharedPreferences preferences = this.getSharedPreferences("PR", 0);
        // A missing key defaults to true, so notifications show as on until the user turns them
        // off.
        boolean isEnabled = preferences.getBoolean("ServiceEnabled", true);
        final FlipImageView flipImageView = (FlipImageView) findViewById(R.id.chkNotifications);
        flipImageView.setFlipped(isEnabled);
        // Two paths change the switch: tapping the row flips the image in code and saves the new
        // state, and the FlipImageView's own listener saves the state it reports on a direct tap.
        // Both write through updateSettingsOnPushNotificationsChange.
        findViewById(R.id.btnNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlipImageView flipImageView = (FlipImageView) findViewById(R.id.chkNotifications);
                boolean flipped = !flipImageView.isFlipped();
                flipImageView.setFlipped(flipped);
                updateSettingsOnPushNotificationsChange(flipped);
            }
        });
        flipImageView.setOnFlipListener(new FlipImageView.OnFlipListener() {
            @Override
            public void onFlipStart() {
            }

            @Override
            public void onFlipEnd() {
            }

            @Override
            public void onClick(View v, boolean flipped) {
                updateSettingsOnPushNotificationsChange(flipped);
            }
        });
    }

    private void updateSettingsOnPushNotificationsChange(boolean enabled) {
        // commit writes the value synchronously before returning.
        getSharedPreferences("PR", 0).edit().putBoolean("ServiceEnabled", enabled).commit();
    }


    private void InitBeepSettings()
    {
        SharedPreferences preferences = this.getSharedPreferences("PR", 0);
        // Same pattern as the notifications switch, with key preferences_play_beep and default
        // true.
        boolean playBeep = preferences.getBoolean("preferences_play_beep", true);
        final FlipImageView flipImageView = (FlipImageView) findViewById(R.id.chkBeep);
        flipImageView.setFlipped(playBeep);
        findViewById(R.id.btnBeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlipImageView flipImageView = (FlipImageView) findViewById(R.id.chkBeep);
                boolean flipped = !flipImageView.isFlipped();
                flipImageView.setFlipped(flipped);
                updateSettingsOnBeepChange(flipped);
            }
        });
        flipImageView.setOnFlipListener(new FlipImageView.OnFlipListener() {
            @Override
            public void onClick(View v, boolean flipped) {
                updateSettingsOnBeepChange(flipped);
            }

            @Override
            public void onFlipStart() {
            }

            @Override
            public void onFlipEnd() {
            }
        });
    }

    /**
     * Counterpart of updateSettingsOnPushNotificationsChange for the beep key, saved in the same
     * "PR" file.
     */
    private void updateSettingsOnBeepChange(boolean flipped)
    {
        SharedPreferences preferences = SettingPage.this.getSharedPreferences("PR", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preferences_play_beep", flipped);
        editor.commit();
    }

    // handle the settings button.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this page.
        return false;
    }

    /**
     * Runs on the UI thread after LoadDataAsync has set both lists. Each spinner gets its adapter
     * and starting selection before any listener is attached, and the listeners compare against
     * the stored IDs, so a selection callback for the value already saved writes nothing.
     */
    private void InitSpinners()
    {
        // Country spinner.
        this.countriesSpinner= (Spinner) this.findViewById(R.id.ddlCountry);
        this.countryAdapter = new ArrayAdapter<Country>(this, R.layout.spinner_item_layout, AllCountries);
        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        this.countriesSpinner.setAdapter(countryAdapter);


        // The saved shipping country ID is looked up through Country.GetCountryByID rather than
        // searched for in AllCountries.
        Country currentCountry = Country.GetCountryByID(User.currentUser().getShippingCountryID(), this);


        ((TextView) findViewById(R.id.txtLocation)).setText(currentCountry.getName());



        // ArrayAdapter.getPosition uses the list's indexOf, so the match depends on Country's
        // equals; no match gives -1.
        countriesSpinner.setSelection(countryAdapter.getPosition(currentCountry));


        // Country spinner listener.
        CountryOnItemSelectedListener countryListener = new CountryOnItemSelectedListener(this, countryAdapter);

        // Currency.
        this.currencySpinner = (Spinner) this.findViewById(R.id.ddlCurrency);
        this.currencyAdapter = new ArrayAdapter<Currency>(this, R.layout.spinner_item_layout, AllCurrencies);
        currencyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_layout);
        this.currencySpinner.setAdapter(currencyAdapter);



        // Get current currency from the db.
        Currency currentCurrency = Currency.GetCurrencyByID(User.currentUser().getCurrencyID(), this);


        currencySpinner.setSelection(currencyAdapter.getPosition(currentCurrency));

        ((TextView) findViewById(R.id.txtCurrency)).setText(currentCurrency.getName());


        CurrencyOnItemSelectedListener currencyListener = new CurrencyOnItemSelectedListener(this, currencyAdapter);

        // Attached last, after both spinners hold their starting selections.
        countriesSpinner.setOnItemSelectedListener(countryListener);
        currencySpinner.setOnItemSelectedListener(currencyListener);
    }

    /**
     * Changing the country also switches the currency to the country's own currency and saves both
     * IDs together.
     */
    public class CountryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<?> mLocalAdapter;

        public CountryOnItemSelectedListener(Activity context, ArrayAdapter<?> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Reads the spinner's selected item rather than pos, working off the spinner field
            // shared with the activity.
            Country currentCountry = (Country) countriesSpinner.getSelectedItem();

            // Skips the work when the selection equals the stored country, as for the callback of
            // the starting selection set in InitSpinners.
            if(User.currentUser().getShippingCountryID() != currentCountry.getId())
            {
                // change the country:
                Currency countryCurrency = Currency.GetCurrencyByID(currentCountry.getCurrencyID(),SettingPage.this);
                // For example, picking a country whose getCurrencyID is 5 looks up currency 5 and
                // moves the currency spinner to its position; the selected item is then read back,
                // so the saved currency ID is whatever the spinner ended on.
                currencySpinner.setSelection(((ArrayAdapter) currencySpinner.getAdapter()).getPosition(countryCurrency));

                Currency currentCurrency = (Currency) currencySpinner.getSelectedItem();
                ((TextView) findViewById(R.id.txtLocation)).setText(currentCountry.getName());
                ((TextView) findViewById(R.id.txtCurrency)).setText(currentCurrency.getName());
                SharedPreferences preferences = SettingPage.this.getSharedPreferences("PR", 0);
                User.currentUser().setShippingCountryID(currentCountry.getId(), preferences);
                User.currentUser().setCurrencyID(currentCurrency.getId(), preferences);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Saves a newly picked currency; the country ID is written again with the value currently
     * shown in the country spinner.
     */
    public class CurrencyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<?> mLocalAdapter;

        public CurrencyOnItemSelectedListener(Activity context, ArrayAdapter<?> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            Country currentCountry = (Country) countriesSpinner.getSelectedItem();
            Currency currentCurrency = (Currency) currencySpinner.getSelectedItem();

            // When the chosen currency matches the stored ID, nothing is written or relabelled.
            if(User.currentUser().getCurrencyID() != currentCurrency.getId())
            {
                ((TextView) findViewById(R.id.txtCurrency)).setText(currentCurrency.getName());
                SharedPreferences preferences = SettingPage.this.getSharedPreferences("PR", 0);
                User.currentUser().setShippingCountryID(currentCountry.getId(), preferences);
                User.currentUser().setCurrencyID(currentCurrency.getId(), preferences);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
