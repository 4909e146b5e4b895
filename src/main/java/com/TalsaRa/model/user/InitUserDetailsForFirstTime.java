package com.TalsaRa.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Loads the stored user off the main thread, then reports back to the observer on the main thread.
 */
public class InitUserDetailsForFirstTime extends AsyncTask<Void, Void, Void> {

    private InitUserDetailsForFirstTimeObserver initUserDetailsForFirstTimeObserver;

    private boolean isFetchingFromServer = false;

    public InitUserDetailsForFirstTime(InitUserDetailsForFirstTimeObserver initUserDetailsForFirstTimeObserver) {
        this.initUserDetailsForFirstTimeObserver = initUserDetailsForFirstTimeObserver;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Only the first load reads preferences; once details are set the singleton is left as it
        // is. A new install has no user there yet: the server identifies it and calls onPostInit.
        if (User.currentUser().isDefault()) {
            SharedPreferences preferences = initUserDetailsForFirstTimeObserver.getContext().getSharedPreferences("PR", Context.MODE_PRIVATE);
            if (User.currentUser().isInPreferences(preferences)) {
                User.currentUser().populateFromPreferences(preferences);
            } else {
                isFetchingFromServer = true;
                User.currentUser().identifyWithServer(initUserDetailsForFirstTimeObserver);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!isFetchingFromServer) {
            initUserDetailsForFirstTimeObserver.onPostInit();
        }
    }

    public interface InitUserDetailsForFirstTimeObserver {
        void onPostInit();

        Context getContext();
    }

}
