package com.TalsaRa;

import android.app.Application;
import android.content.Context;

import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.network.ImageCacheManager;
import com.TalsaRa.bl.network.VolleyRequestManager;
import com.normezo.sdk.NormeZo;

import java.lang.ref.WeakReference;

/**
 * Starts the app's shared parts before any screen: device state, the Volley request queue, the
 * image cache and the NormeZo SDK (keys from EnvConfig).
 */
public class PRApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppState.init(this);
		VolleyRequestManager.init(this);
		ImageCacheManager.getInstance();
		LogManager.initAnalytics(this);
		NormeZo.init(EnvConfig.NORMEZO_API_KEY, EnvConfig.NORMEZO_APP_ID, new WeakReference<Context>(this), getString(R.string.app_name));
	}
}
