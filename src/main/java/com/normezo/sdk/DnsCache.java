package com.normezo.sdk;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * A name lookup probe of the SDK server host, kept with the pending upload (TR9 j..t) for the
 * DNS caching report: j secure scheme, k answered from cache, l lookup time in ms, m probe time,
 * n host name, o addresses found, p score, r retries, s errors, t IPv6 answer.
 */
final class DnsCache {
	private boolean secure;
	private boolean cached;
	private long lastUpdated;
	private long firstSeen;
	private String name;
	private long count;
	private float score;
	private long retries;
	private long errors;
	private boolean mode;

	/** Probes run only while the server's report mask asks for the DNS report. */
	static boolean isEnabled() {
		return (NormeZoCore.getInstance().getConfiguration().getAnalyticsReportToSendMask()
				& PackageFilter.ReportType.DNS_CACHING_REPORT.getFlag()) != 0;
	}

	/** Resolves the host, up to three tries, and stores the outcome with the pending upload. */
	void execute() {
		firstSeen = NormeZoUtils2.nowMillis();
		String host = name;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			host = host.substring(0, colon);
		}
		for (int attempt = 0; attempt < 3; attempt++) {
			long start = System.nanoTime();
			try {
				InetAddress[] addresses = InetAddress.getAllByName(host);
				lastUpdated = (System.nanoTime() - start) / 1000000L;
				count = addresses.length;
				cached = lastUpdated == 0;
				mode = addresses.length > 0 && addresses[0] instanceof Inet6Address;
				break;
			} catch (Throwable t) {
				errors++;
				retries = attempt + 1;
			}
		}
		score = count == 0 ? 0f : 1f / (1f + lastUpdated / 100f);
		PendingUpload.saveDetails(this);
	}

	void setFirstSeen(boolean secure) {
		this.secure = secure;
	}

	boolean isSecure() {
		return secure;
	}

	void setLastUpdated(boolean cached) {
		this.cached = cached;
	}

	boolean isCached() {
		return cached;
	}

	void setCount(long lookupMillis) {
		this.lastUpdated = lookupMillis;
	}

	long getLastUpdated() {
		return lastUpdated;
	}

	void setDuration(long probeTime) {
		this.firstSeen = probeTime;
	}

	long getFirstSeen() {
		return firstSeen;
	}

	void setName(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	void setTtl(long count) {
		this.count = count;
	}

	long getCount() {
		return count;
	}

	void setScore(float score) {
		this.score = score;
	}

	float getScore() {
		return score;
	}

	void setRetries(long retries) {
		this.retries = retries;
	}

	long getRetries() {
		return retries;
	}

	void setErrors(long errors) {
		this.errors = errors;
	}

	long getErrors() {
		return errors;
	}

	void setExpiry(boolean ipv6) {
		this.mode = ipv6;
	}

	boolean getMode() {
		return mode;
	}
}
