/*
 * Runs the app's main screen: a barcode scan button, settings, browse-by-category and feedback
 * buttons, and a search box with auto-suggest. The scan path goes from the button's visibility
 * check, which needs a camera, to a click that checks the device model and then the camera
 * permission on M and later. If permission is missing it is requested, and the scanner opens from
 * the permission callback. Search actions from the keyboard and taps on suggestions both end in a
 * simulated tap on the search button, whose handler records history and opens the results page. On
 * every resume the box is cleared, the scan button is checked again, and push-notification
 * feedback extras are handled.
 */
package com.TalsaRa.view.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaRa.Pages.BelriTraScanner;
import com.TalsaRa.R;
import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.view.autosuggest.AutoCompleteAdapter;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.categories.BrowseProductsByCategoryActivity;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.TalsaRa.view.settings.SettingPage;
import com.google.zxing.client.android.CaptureActivity;
import com.normezo.sdk.NormeZoLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MainMenu extends PRActivity {
    /**
     * Compared for exact equality with Build.MODEL; on a matching device a tap on the scan button
     * shows the camera_error toast instead of a scanner.
     */
    public final String KINDLE_FIRE_GEN_ONE = "Kindle Fire";
    public final String KINDLE_FIRE_GEN_TWO = "KFOT";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this activity
        setContentView(R.layout.main_menu_layout);

        // Must run before initMainMenuBtnLayout, which attaches the scan listener only if the
        // button is already VISIBLE. On a device without a camera the button stays GONE and never
        // gets a listener.
        handleBarcodeOptionDisplay(true);

        initMainMenuBtnLayout();
        initSearchLayout();

        // so it will not be opened automaticly on keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((AutoCompleteTextView) findViewById(R.id.mainMenuSearchTxt)).setText("");
        // Runs right after onCreate and on every later return to the screen. Only the visibility
        // changes here; the click listener set in onCreate stays in place.
        handleBarcodeOptionDisplay(true);

        handlePushnotificationsFeedbackAndRating();
    }

    /**
     * Shows the feedback page when the activity's intent came from a push notification asking for feedback.
     * The extras are removed so the page is shown only once.
     */
    private void handlePushnotificationsFeedbackAndRating() {
        // Both extras must be present. An intent carrying only one of them is left as it is and
        // shows nothing.
        if (getIntent().hasExtra("FromPN") && getIntent().hasExtra("ShowFeedback")) {
            getIntent().removeExtra("ShowFeedback");
            getIntent().removeExtra("FromPN");
            showFeedbackPage();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Assumes the base class menu holds MAIN_MENU, SEARCH and SETTINGS. findItem returns null for a
        // missing id, and setVisible would then throw.
        menu.findItem(MAIN_MENU).setVisible(false);
        menu.findItem(SETTINGS).setVisible(false);
        menu.findItem(SEARCH).setVisible(false);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false reports the search request as not handled, so the search key starts no
        // system search UI here; searching goes through the text box in the layout.
        return false;
    }

    // region barcode logic
    private void handleBarcodeOptionDisplay(boolean isEnabled) {
        PackageManager packageManager = getPackageManager();

        View barcodeBtn = findViewById(R.id.scanBarcodeItemLayout);

        // Every call in this class passes true, so visibility depends only on whether the device
        // reports a camera.
        if (isEnabled && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            barcodeBtn.setVisibility(View.VISIBLE);
        } else {
            barcodeBtn.setVisibility(View.GONE);
        }

    }

    private void initMainMenuBtnLayout() {
        View barcodeBtn = findViewById(R.id.scanBarcodeItemLayout);

        // Depends on handleBarcodeOptionDisplay having run first in onCreate.
        if (barcodeBtn.getVisibility() == View.VISIBLE) {
            barcodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.MODEL.equals(KINDLE_FIRE_GEN_ONE) || Build.MODEL.equals(KINDLE_FIRE_GEN_TWO)) {
                        Toast.makeText(MainMenu.this, R.string.camera_error, Toast.LENGTH_SHORT).show();

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionPostM(Manifest.permission.CAMERA, MainMenu.this)) {
                        // This tap only asks for permission. If it is granted,
                        // onRequestPermissionsResult opens the scanner, so the user does not tap
                        // again.
                        requestForPermissionOnAndroidM();

                    } else {
                        // Reached before M, or on M and later once camera permission is held.
                        openBarcodeScanner();
                    }
                }
            });
        }

        findViewById(R.id.mainMenuSettingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(MainMenu.this, SettingPage.class);
                MainMenu.this.startActivity(settings);
            }
        });

        findViewById(R.id.mainMenuBrowseByCategoryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCategory.notifyObserversAboutShow(0L);
                Intent browseProductsByCategory = new Intent(MainMenu.this, BrowseProductsByCategoryActivity.class);
                MainMenu.this.startActivity(browseProductsByCategory);
            }
        });

        findViewById(R.id.feedbackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged with no extra data.
                LogManager.logEvent(AnalyticsEvents.MAIN_MENU_FEEDBACK_CLICK, null);
                showFeedbackPage();
            }
        });


    }

    /**
     * Open the new barcode scanner activity based on the SDK API version and the storage size.
     */
    private void openBarcodeScanner() {
        // Runtime permissions only exist from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionPostM(Manifest.permission.CAMERA, this)) {
            // The click-time check is repeated here because onRequestPermissionsResult also calls
            // this method, even when its result array is empty.
            return;
        }

        Intent nextActivity = null;

        // Free space is measured on the internal data partition.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        // getAvailableBlocks() is an int multiplied by the long block size, so the product is long and
        // does not overflow int on large volumes. For example, 2,000,000 blocks of 4096 bytes is
        // 8,192,000,000 bytes, divided by 1,048,576 gives 7812 MB.
        long megAvailable = (statFs.getAvailableBlocks() * blockSize) / (1048576L);

        // Above 5 MB on Froyo or later, BelriTraScanner is used; otherwise the zxing
        // CaptureActivity is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && megAvailable > 5) {
            // The size test is strict: exactly 5 MB available fails it and opens CaptureActivity.
            nextActivity = new Intent(MainMenu.this, BelriTraScanner.class);

        } else {
            nextActivity = new Intent(MainMenu.this, CaptureActivity.class);
        }

        MainMenu.this.startActivity(nextActivity);
    }

    private void requestForPermissionOnAndroidM() {
        try {
            // The request code 1 is not checked in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

        } catch (Throwable t) {
            // On failure the error is only logged, and the tap leaves no visible result.
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Granted or denied permission.
     *
     * @param requestCode  The request code passed when requesting the permission.
     * @param permissions  The requested permission.
     * @param grantResults The grant results for the corresponding permissions which
     *                     is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Null arrays skip everything, and no scanner opens.
            if ((grantResults != null) && (permissions != null)) {
                // An empty grantResults leaves this true, so openBarcodeScanner runs and then
                // returns early through its own permission check.
                boolean verifyPermissions = true;

                // Verify that each required permission has been granted, otherwise don't open the scanner.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        verifyPermissions = false;
                        break;
                    }
                }

                if (verifyPermissions) {
                    openBarcodeScanner();
                }
            }

        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }
    // endregion barcode logic


    // region Search related methods

    /*
   * Initilize the search layout
   */
    private void initSearchLayout() {
        final AutoCompleteTextView searchTxt = (AutoCompleteTextView) findViewById(R.id.mainMenuSearchTxt);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // All five IME actions act like a tap on the search button, so every submit path
                // goes through one handler.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                        View clickBtn = findViewById(R.id.imgSearch);
                        clickBtn.performClick();
                        break;
                    default:
                        break;
                }

                // Returns true for every action, including unlisted ones, so the keyboard's own
                // action is always consumed.
                return true;
            }
        });
        searchTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {

                // The keyword is read from the tapped row's text view, not looked up by position
                // in the adapter.
                String keyword = ((TextView) view.findViewById(R.id.autoSuggestTxt)).getText().toString();

                Map<String, String> eventData = new HashMap<String, String>();
                eventData.put(AnalyticsEvents.PRODUCT_AUTO_SUGGEST_TEXT.name(), keyword);
                LogManager.logEvent(AnalyticsEvents.PRODUCT_AUTO_SUGGEST, eventData);

                // Add to local db
                new SearchHistoryDataAdapter(new WeakReference<>(MainMenu.this)).InsertSearch(keyword);

                View clickBtn = findViewById(R.id.imgSearch);
                // The search handler reads the text field and inserts that text into history
                // again, so a suggestion tap leads to two InsertSearch calls.
                clickBtn.performClick();
            }
        });

        searchTxt.setAdapter(new AutoCompleteAdapter(this));

        // Insert search click
        findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Suggestion requests still in flight are cancelled once a search is submitted.
                ApiClient.getClient().cancelRequestsWithTag("autoCompleteRequestTag");

                AutoCompleteTextView mainMenuSearchTxt = (AutoCompleteTextView) findViewById(R.id.mainMenuSearchTxt);
                // Blank or whitespace-only input does nothing. For example, "   " trims to length
                // 0, so no page opens.
                if (mainMenuSearchTxt.getText().toString().length() == 0 || mainMenuSearchTxt.getText().toString().trim().length() == 0) {

                } else {
                    Intent resultsPage = new Intent(MainMenu.this, SearchResultsPage.class);
                    // The keyword is passed untrimmed, with any surrounding spaces kept.
                    resultsPage.putExtra(SearchResultsPage.KEYWORD_INIT_PARAM, mainMenuSearchTxt.getText().toString());

                    // Add to local db
                    new SearchHistoryDataAdapter(new WeakReference<>(MainMenu.this)).InsertSearch(mainMenuSearchTxt.getText().toString());

                    // Hide softkey board
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard, focus and drop-down are cleared before the results page
                    // starts.
                    inputManager.hideSoftInputFromWindow(mainMenuSearchTxt.getWindowToken(), 0);
                    mainMenuSearchTxt.clearFocus();
                    mainMenuSearchTxt.dismissDropDown();

                    resultsPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    MainMenu.this.startActivity(resultsPage);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermissionPostM(String permission, Context context) {
        // Stays false for a null context, an empty permission name or a thrown error. Callers then
        // treat the permission as missing and request it.
        boolean hasPermissionPostM = false;

        try {
            if (context != null && !TextUtils.isEmpty(permission)) {
                hasPermissionPostM = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }

        } catch (Throwable t) {
            LogManager.error("Error while checking for permission", t);
        }

        return hasPermissionPostM;
    }// endregion
}
