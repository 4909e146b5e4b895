package com.TalsaRa.bl.conf;

import com.TalsaRa.bl.conf.market.MarketEnum;

/**
 * Build settings: the market the app is published in, the base URL of the servers the app calls
 * (system property talsara.server.url) and the NormeZo SDK keys (normezo.api.key, normezo.app.id).
 */
public class EnvConfig {

	public static final MarketEnum MARKET_TYPE = MarketEnum.GOOGLE_PLAY;

	public static final String SERVER_URL = System.getProperty("talsara.server.url", "http://127.0.0.1:8089");

	public static final String NORMEZO_API_KEY = System.getProperty("normezo.api.key", "");

	public static final String NORMEZO_APP_ID = System.getProperty("normezo.app.id", "");
}
