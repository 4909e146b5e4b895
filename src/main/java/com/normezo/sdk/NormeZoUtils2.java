package com.normezo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the SDK: time, parsing, share texts and links, view lookups and
 * stream reading.
 */
final class NormeZoUtils2 {

	/** Class names of the SDK itself start with this prefix. */
	private static final String PACKAGE_PREFIX = "com.normezo.";
	private static final Pattern TAG_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	private NormeZoUtils2() {
	}

	static final class ShareMessage {
		String text;
		Map<String, String> replacements = new HashMap<String, String>();
	}

	static long nowMillis() {
		return System.currentTimeMillis();
	}

	static long currentTime() {
		return System.currentTimeMillis();
	}

	/** An empty or unparsable colour gives 0. */
	static int parseColorOrZero(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Throwable e) {
			return 0;
		}
	}

	static String identityString(Object o) {
		return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
	}

	static boolean isTrueString(String value) {
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	/** A full URL stays as it is; a bare icon name is served from the SDK server's icon path. */
	static byte[] buildIconUrlBytes(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		if (value.startsWith("http://") || value.startsWith("https://")) {
			return value.getBytes();
		}
		return (ServerConfig.baseUrl() + "/normezo/icons/" + value).getBytes();
	}

	static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	static String bytesToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes);
	}

	static byte[] stringToBytes(String value) {
		return TextUtils.isEmpty(value) ? null : value.getBytes();
	}

	static boolean isOne(int value) {
		return value == 1;
	}

	static boolean isOneLong(long value) {
		return value == 1L;
	}

	static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	/** True when the package is installed and has an activity that takes ACTION_SEND text. */
	static boolean canShareWithPackage(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(packageName);
			return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
		} catch (Throwable e) {
			return false;
		}
	}

	static long millisToSecondsCeil(long millis) {
		return (millis + 999L) / 1000L;
	}

	static long minutesToMillis(long minutes) {
		return minutes * 60L * 1000L;
	}

	static long secondsToMillis(long seconds) {
		return seconds * 1000L;
	}

	/** Whole days: the display score counts a push from today as one day. */
	static double millisToDays(long millis) {
		return millis / (24L * 60L * 60L * 1000L);
	}

	static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	static String replaceAppNamePlaceholders(String text) {
		if (text == null) {
			return null;
		}
		String appName = NormeZoCore.getInstance().getDynamicTag(null, "[app_name]");
		return TextUtils.isEmpty(appName) ? text : text.replace("[app_name]", appName);
	}

	static String joinLongArray(long[] values) {
		if (values == null || values.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	static long[] parseLongArray(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String[] parts = value.split(",");
		long[] result = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Long.parseLong(parts[i].trim());
		}
		return result;
	}

	static String stripPackagePrefix(String name) {
		if (name != null && name.startsWith(PACKAGE_PREFIX)) {
			return name.substring(PACKAGE_PREFIX.length());
		}
		return name;
	}

	static boolean startsWithPackagePrefix(String name) {
		return name != null && name.startsWith(PACKAGE_PREFIX);
	}

	/** "[url]" gives "url". */
	static String stripBrackets(String tagName) {
		if (tagName == null) {
			return null;
		}
		String result = tagName.trim();
		if (result.startsWith("[")) {
			result = result.substring(1);
		}
		if (result.endsWith("]")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	static String prependString(String value, String prefix) {
		return (prefix == null ? "" : prefix) + (value == null ? "" : value);
	}

	/** The local copy of a shared image, or null when it has not been cached. */
	static String getCachedImagePath(String url, long id) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Context context = NormeZoCore.getInstance().getContextRef() == null ? null : NormeZoCore.getInstance().getContextRef().get();
		if (context == null) {
			return null;
		}
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, "normezo_share_" + id + "_" + Integer.toHexString(url.hashCode()));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** The server's short link for sharing the app ("G"), or null when none was configured. */
	static String buildShareText(NormeZoAdvancedListener.NormeZoEventTypes type) {
		String url = NormeZoCore.getInstance().getConfiguration().getShareAppUrl();
		return TextUtils.isEmpty(url) ? null : url;
	}

	/**
	 * Replaces every "[tag]" with its dynamic tag value for the target key, and "[url]" with the
	 * link when no [url] tag is set. A default message without "[url]" gets "[url]" appended.
	 */
	static ShareMessage buildShareMessage(String msg, String url, boolean isDefault, String targetKey) {
		ShareMessage result = new ShareMessage();
		String text = msg == null ? "" : msg;
		if (isDefault && !TextUtils.isEmpty(url) && !text.contains("[url]")) {
			text = text + " [url]";
		}
		Matcher m = TAG_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String tag = m.group(1);
			String value = NormeZoCore.getInstance().getDynamicTag(targetKey, tag);
			if (value == null && "url".equals(tag)) {
				value = url;
			}
			if (value == null) {
				value = "";
			}
			result.replacements.put(tag, value);
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		result.text = sb.toString().trim();
		return result;
	}

	/** A tracking link on the SDK server: payload in Base64, type and channel in Base62. */
	static String buildShareLink(String payload, byte type, NormeZoAdvancedListener.NormeZoEventTypes eventType) {
		String encoded = Base64Encoder.create().encode(payload.getBytes()).replace('+', '-').replace('/', '_');
		String channel = eventType == null ? "0" : Base62Encoder.toBase62(eventType.getId());
		return ServerConfig.baseUrl() + "/normezo/s/" + Base62Encoder.toBase62(type) + "/" + channel + "/" + Uri.encode(encoded);
	}

	static void assertActivityDeclared(WeakReference<Context> contextRef, String className) throws PackageManager.NameNotFoundException {
		Context context = contextRef.get();
		context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), className), 0);
	}

	/** AES-GCM of the value under a key made from the api key: a random 12-byte IV, then the sealed value, in Base64 without wraps. */
	static String encryptAes(String value) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(NormeZoCore.getInstance().getApiKey()).getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, 16);
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64Encoder.create().encode(out);
	}

	static String getResourceName(int id, Context context) {
		if (id == View.NO_ID || context == null) {
			return null;
		}
		try {
			return context.getResources().getResourceEntryName(id);
		} catch (Throwable e) {
			return String.valueOf(id);
		}
	}

	static String getPackageName() {
		return NormeZoCore.packageName;
	}

	/** The visible views under the screen point, from the root down, each with its depth. */
	static List<ViewRecord> findViewsAt(float x, float y, View root, String key) {
		List<ViewRecord> result = new ArrayList<ViewRecord>();
		int[] rootLocation = new int[2];
		root.getLocationOnScreen(rootLocation);
		collectViewsAt(rootLocation[0] + x, rootLocation[1] + y, root, key, 0, result);
		return result;
	}

	private static void collectViewsAt(float x, float y, View view, String key, int depth, List<ViewRecord> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (x < location[0] || y < location[1] || x > location[0] + view.getWidth() || y > location[1] + view.getHeight()) {
			return;
		}
		out.add(new ViewRecord(view, location, key, depth));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectViewsAt(x, y, group.getChildAt(i), key, depth + 1, out);
			}
		}
	}

	/** Every match of the regex in the text; an invalid pattern gives an empty list. */
	static List<String> findAllMatches(String text, String regex) {
		List<String> result = new ArrayList<String>();
		if (text == null || regex == null) {
			return result;
		}
		try {
			Matcher m = Pattern.compile(regex).matcher(text);
			while (m.find()) {
				result.add(m.group());
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(regex, e);
		}
		return result;
	}

	/** Reads the stream fully through pooled buffers. A null stream gives null. */
	static byte[] readStreamToBytes(InputStream in, int length, ByteArrayPool pool) throws IOException {
		if (in == null) {
			return null;
		}
		PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(pool, Math.max(length, 0));
		byte[] buffer = null;
		try {
			buffer = pool.acquire(1024);
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			closeQuietly(in);
			pool.release(buffer);
			bytes.close();
		}
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A Play Store intent for this app, or null before init. */
	static Intent buildMarketIntent() {
		if (TextUtils.isEmpty(NormeZoCore.packageName)) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NormeZoCore.packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
