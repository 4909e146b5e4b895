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
	private long lookupMillis;
	private long probeTime;
	private String name;
	private long addressCount;
	private float score;
	private long retries;
	private long errors;
	private boolean ipv6;

	/** Probes run only while the server's report mask asks for the DNS report. */
	static boolean isEnabled() {
		return (NormeZoCore.getInstance().getConfiguration().getAnalyticsReportToSendMask()
				& PackageFilter.ReportType.DNS_CACHING_REPORT.getFlag()) != 0;
	}

	/** Resolves the host, up to three tries, and stores the outcome with the pending upload. */
	void execute() {
		probeTime = NormeZoUtils2.nowMillis();
		String host = name;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			host = host.substring(0, colon);
		}
		for (int attempt = 0; attempt < 3; attempt++) {
			long start = System.nanoTime();
			try {
				InetAddress[] addresses = InetAddress.getAllByName(host);
				lookupMillis = (System.nanoTime() - start) / 1000000L;
				addressCount = addresses.length;
				cached = lookupMillis == 0;
				ipv6 = addresses.length > 0 && addresses[0] instanceof Inet6Address;
				break;
			} catch (Throwable t) {
				errors++;
				retries = attempt + 1;
			}
		}
		score = addressCount == 0 ? 0f : 1f / (1f + lookupMillis / 100f);
		PendingUpload.saveDetails(this);
	}

	void setSecure(boolean secure) {
		this.secure = secure;
	}

	boolean isSecure() {
		return secure;
	}

	void setCached(boolean cached) {
		this.cached = cached;
	}

	boolean isCached() {
		return cached;
	}

	void setLookupMillis(long lookupMillis) {
		this.lookupMillis = lookupMillis;
	}

	long getLookupMillis() {
		return lookupMillis;
	}

	void setProbeTime(long probeTime) {
		this.probeTime = probeTime;
	}

	long getProbeTime() {
		return probeTime;
	}

	void setName(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	void setAddressCount(long addressCount) {
		this.addressCount = addressCount;
	}

	long getAddressCount() {
		return addressCount;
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

	void setIpv6(boolean ipv6) {
		this.ipv6 = ipv6;
	}

	boolean isIpv6() {
		return ipv6;
	}
}
