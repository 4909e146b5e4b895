package com.TalsaRa.util;

import com.TalsaRa.R;
import com.TalsaRa.bl.api.ApiServices;
import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.log.LogManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;

/**
 * Small shared helpers: empty checks, joining, text trimming and the user avatar and level
 * resources.
 */
public class GeneralUtils {

	/** The avatars a user can pick, by index. */
	public static final int[] UserImages = { R.drawable.user0, R.drawable.user1, R.drawable.user2,
			R.drawable.user3, R.drawable.user4, R.drawable.user5, R.drawable.user6, R.drawable.user7,
			R.drawable.user8, R.drawable.user9, R.drawable.user10, R.drawable.user11, R.drawable.user12,
			R.drawable.user13, R.drawable.user14, R.drawable.user15, R.drawable.user16, R.drawable.user17,
			R.drawable.user18, R.drawable.user19, R.drawable.user20, R.drawable.user21, R.drawable.user22,
			R.drawable.user23, R.drawable.user24, R.drawable.user25, R.drawable.user26, R.drawable.user27,
			R.drawable.user28, R.drawable.user29, R.drawable.user30, R.drawable.user31, R.drawable.user32,
			R.drawable.user33, R.drawable.user34, R.drawable.user35, R.drawable.user36, R.drawable.user37,
			R.drawable.user38, R.drawable.user39, R.drawable.user40, R.drawable.user41, R.drawable.user42,
			R.drawable.user43, R.drawable.user44, R.drawable.user45, R.drawable.user46, R.drawable.user47,
			R.drawable.user48, R.drawable.user49, R.drawable.user50, R.drawable.user51 };

	private static final int[] UserLevels = { R.string.level_one, R.string.level_two, R.string.level_three,
			R.string.level_four, R.string.level_five };

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/** Joins the items' text with the separator, e.g. {3, 7} and ";" give "3;7". */
	public static String concat(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	/** Cuts the text to at most maxLength characters, ending a cut text with "...". */
	public static String TruncateString(String text, int maxLength) {
		if (text == null || text.length() <= maxLength)
			return text;
		return text.substring(0, Math.max(0, maxLength - 3)) + "...";
	}

	/** Upper-cases the first letter of each word. */
	public static String capitalizeString(String text) {
		if (text == null)
			return null;
		char[] chars = text.toCharArray();
		boolean wordStart = true;
		for (int i = 0; i < chars.length; i++) {
			if (wordStart && Character.isLetter(chars[i]))
				chars[i] = Character.toUpperCase(chars[i]);
			wordStart = Character.isWhitespace(chars[i]);
		}
		return new String(chars);
	}

	/** Levels 1..5 name a level string; lower or higher levels take the nearest one. */
	public static int GetUserLevelStringIDByLevel(int level) {
		return UserLevels[Math.min(Math.max(level, 1), UserLevels.length) - 1];
	}

	public static int GetUserImageIDByIndex(int index) {
		return UserImages[index >= 0 && index < UserImages.length ? index : 0];
	}

	/** Asks the server's availability check: -2 when it can't be reached, -1 when it is down, otherwise up. */
	public static int CheckIfServerIsAvailable() {
		try {
			String result = ApplicationClient.InvokeMethod(EnvConfig.SERVER_URL + ApiServices.API_SERVICE
					+ ApiServices.SERVICE_AVAILABILITY_CHECK);
			return new ObjectMapper().readTree(result).path(ApiServices.SERVER_STATE_PARAM).asBoolean() ? 1 : -1;
		} catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
			return -2;
		} catch (Exception e) {
			LogManager.error("Error checking the server", e);
			return -1;
		}
	}
}
