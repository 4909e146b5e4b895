/*
 * Shows the shopping preferences fetched through ShoppingPreference.getShoppingPreferences and
 * lets the user tick any of them, recording each tick or untick at once in a
 * ShoppingPreferenceDataAdapter. When the page pauses, the ticked IDs are read back from that
 * adapter on a background task and sent as one semicolon-separated string. Loading shows the
 * progress bar, which either the response or the error listener dismisses; a null response gives
 * an empty list.
 */
package com.TalsaRa.view.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.classes.ShoppingPreferenceDataAdapter;
import com.TalsaRa.model.settings.ShoppingPreference;
import com.TalsaRa.view.base.PRActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShoppingPreferencesPage extends PRActivity {

    /**
     * The last item tapped through a row's checkbox image.
     */
    private ShoppingPreference selectedCheckListItem;
    private ItemsAdapter adapter;
    /**
     * Holds the ticked state: rows read it on every bind, and both click paths write to it. It is
     * built with a weak reference to this activity.
     */
    private ShoppingPreferenceDataAdapter preferenceAdapter;

    private List<ShoppingPreference> preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_preferences_layout);

        preferenceAdapter = new ShoppingPreferenceDataAdapter(new WeakReference<Context>(this));
        preferences = new ArrayList<ShoppingPreference>();

        LoadDataAsync();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sends the current selection whenever the page leaves the foreground.
        UpdateSettings();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // Disabling the setting button.
        MenuItem settings = menu.findItem(SETTINGS);
        // Hides the SETTINGS menu item while the rest of the menu still shows.
        settings.setVisible(false);

        // Returning true lets the remaining menu items display.
        return true;
    }

    private void UpdateSettings()
    {
        LogManager.debug("Updating Shopping Profile");
        AsyncTask<Void,Void,Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                List<Long> list = preferenceAdapter.GetAllSelectedPreferences();
                // An empty selection skips the update, which also keeps substring from running on
                // an empty string with a negative end index.
                if(list.size() != 0){
                    String updateString = "";
                    for(Long id : list)
                    {
                        updateString += id.toString() + ";";
                    }

                    // Cuts the trailing separator: selected IDs 3, 7 and 12 build "3;7;12;", and
                    // "3;7;12" is sent.
                    updateString = updateString.substring(0, updateString.length() - 1);
                    ShoppingPreference.updateConsumerShoppingPreferences(updateString);
                }
                return null;
            }
        };
        task.execute();
    }



    private void LoadDataAsync()
    {
        ShowProgressBar(true);

        ShoppingPreference.getShoppingPreferences(new PrResponseListener<List<ShoppingPreference>>() {
            @Override
            public void onResponse(List<ShoppingPreference> responseObj) {
                // A null response becomes an empty list, so the adapter always has a list to show.
                if(responseObj == null) {
                    responseObj = new ArrayList<ShoppingPreference>();
                }
                preferences = responseObj;
                adapter = new ItemsAdapter(ShoppingPreferencesPage.this, R.layout.consumer_preference_item_layout, preferences);
                ((ListView) findViewById(R.id.lbChecklist)).setAdapter(adapter);
                DismissProgressBar();
            }
        }, new PRErrorListener() {
            @Override
            public void onException(Exception ex) {
                DismissProgressBar();
            }
        }, this.getActivityId());
    }

    /**
     * Binds rows and recycles views; the tag on each row and on its checkbox image carries the
     * bound item, so listeners read the item currently shown.
     */
    private class ItemsAdapter extends ArrayAdapter<ShoppingPreference> {
        private List<ShoppingPreference> items;

        public ItemsAdapter(Context context, int textViewResourceId, List<ShoppingPreference> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The row click listener is attached only when a view is first inflated; because the
            // tag is reset on every bind below, a recycled row still toggles the item it now
            // shows.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.consumer_preference_item_layout, null);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShoppingPreference checkListItem = (ShoppingPreference) v.getTag();

                        FlipImageView flipImageView = (FlipImageView) v.findViewById(R.id.chbCheckStatus);

                        if (flipImageView != null)
                        {
                            if (flipImageView.isFlipped() == true)
                            {
                                flipImageView.setFlipped(false);
                                preferenceAdapter.DeletePreferenceItem(checkListItem.getId());
                            }
                            else
                            {
                                flipImageView.setFlipped(true);
                                preferenceAdapter.InsertPreferenceItem(checkListItem.getId());
                            }
                        }
                    }

                });

            }

            ShoppingPreference o = items.get(position);
            if (o != null) {

                v.setTag(o); // storing the data object for getting it in the click listener of the row view.

                TextView tt = (TextView) v.findViewById(R.id.checklistContent);
                if (tt != null) {
                    tt.setText(o.getContent());
                }

                FlipImageView flipImageView = (FlipImageView) v.findViewById(R.id.chbCheckStatus);

                flipImageView.setTag(o);

                if (flipImageView != null)
                {
                    // The state comes from preferenceAdapter on every bind, so a recycled row
                    // never keeps the previous item's tick.
                    if (preferenceAdapter.isPreferenceItemMarked(o.getId()) == true)
                    {
                        flipImageView.setFlipped(true);
                    }
                    else
                    {
                        flipImageView.setFlipped(false);
                    }
                }
                // Replaced on every bind; does the same toggle as the row listener but also keeps
                // the item in selectedCheckListItem.
                flipImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCheckListItem = (ShoppingPreference) v.getTag();

                        FlipImageView flipImageView = (FlipImageView) v;

                        if (flipImageView.isFlipped() == true)
                        {
                            flipImageView.setFlipped(false);
                            preferenceAdapter.DeletePreferenceItem(selectedCheckListItem.getId());
                        }
                        else
                        {
                            flipImageView.setFlipped(true);
                            preferenceAdapter.InsertPreferenceItem(selectedCheckListItem.getId());
                        }
                    }
                });
            }

            return v;
        }

    }
}
