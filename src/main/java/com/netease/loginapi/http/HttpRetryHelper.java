/*
 * Decides, one failure at a time, whether an HTTP request is retried and when it moves to a
 * secondary host. canRetry sorts each exception into an SSL, timeout or IO category and counts
 * retries per category. It rewrites the request's host at the category's switch point and refuses
 * once the category's limit is hit. Callers call canRetry after each failure, may record the final
 * outcome with setResult, and then read toString for a one-line retry report.
 */
package com.netease.loginapi.http;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class HttpRetryHelper implements Reserved, Cloneable {
	static final String SSL_ERROR = "SSL";
	static final String SO_TIMEOUT = "TIMEOUT";
	static final String IO_EXCEPTION = "IO_EXCEPTION";
	static final String OTHER = "OTHER";
	static final String UNKNOWNHOST = "UNKNOWNHOST";
	/**
	 * Shared by all instances; each constructor puts the same three entries again. Any key without
	 * an entry, such as every OTHER[...] key, is never retried.
	 */
	static final HashMap<String, RetryConfig> RETRY_CONFIGS = new HashMap<String, RetryConfig>();
	private String[] mReplaceableHosts;
	private String mSecondaryHost;
	/**
	 * Retries granted across all categories. mRetryTimes holds the per-category counts that the
	 * limits are checked against.
	 */
	private int mTotalRetryTimes;
	private String mLastRetryReason;
	/**
	 * Host of the first request seen, captured before any switch, so the report names the original
	 * host.
	 */
	private String mRawHost;
	/**
	 * Set only after a successful host switch; toString uses it to decide whether to report the
	 * secondary host.
	 */
	private String mSwitchReason;
	private boolean mRetryResult;
	private HashMap<String, Integer> mRetryTimes;

	public HttpRetryHelper(String secondaryHost, String[] replaceableHosts) {
		// SSL allows 3 retries on the original host, then a switch and 3 more (maxTimes 6).
		// Timeout and IO switch before their first retry and allow only that one (maxTimes 1).
		RETRY_CONFIGS.put(SSL_ERROR, new RetryConfig(3, 3, SSL_ERROR));
		RETRY_CONFIGS.put(SO_TIMEOUT, new RetryConfig(0, 1, SO_TIMEOUT));
		RETRY_CONFIGS.put(IO_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
		mRetryTimes = new HashMap<String, Integer>();
		mRetryResult = true;
		mSecondaryHost = secondaryHost;
		mReplaceableHosts = replaceableHosts;
	}

	/**
	 * @return 是否需要重试
	 */
	public boolean canRetry(HttpRequest request, Exception error) {
		String errorKey = null;
		RetryConfig retryConfig = null;
		try {
			if (isEmpty(mRawHost)) {
				// Recorded only once, so later calls keep the pre-switch host. A null request or
				// URL is stored as UNKNOWNHOST.
				mRawHost = request == null || request.getURL() == null ? UNKNOWNHOST : request.getURL().getHost();
			}
			// The SSL and timeout checks must come before the IOException check. Both exception
			// types are IOException subclasses and would otherwise fall into the IO category.
			if (error instanceof SSLProtocolException || error instanceof SSLHandshakeException) {
				errorKey = SSL_ERROR;
			} else if (error instanceof SocketTimeoutException) {
				errorKey = SO_TIMEOUT;
			} else if (error instanceof IOException) {
				errorKey = IO_EXCEPTION;
			} else {
				// Produces keys such as OTHER[IllegalStateException]. These have no entry in
				// RETRY_CONFIGS, so such errors end retrying at once.
				errorKey = OTHER + "[" + error.getClass().getSimpleName() + "]";
			}
			if (errorKey == null) {
				return false;
			}
			retryConfig = RETRY_CONFIGS.get(errorKey);
			if (retryConfig == null) {
				// 无对应机制，不重试
				onRetryToLimit();
			}
			// Number of retries already granted for this category; it starts at 0 the first time
			// the category is seen.
			int retriedTimes = getRetryTimes(errorKey);
			// Trace for a timeout: on the first call retriedTimes is 0, which equals the switch
			// point, so the host is switched before the retry. If it cannot be switched, no retry
			// happens.
			if (retryConfig.invokeSwitchTimes >= 0) {
				if (retriedTimes == retryConfig.invokeSwitchTimes) {
					if (replaceHost(errorKey, request)) {
						// 已经切换
						mSwitchReason = retryConfig.getDescription(error);
					} else {
						// 无法切换，停止重试
						onRetryToLimit();
					}
				}
			}
			// Continuing the trace: a second timeout has retriedTimes 1 >= maxTimes 1, so it
			// stops. An SSL error is granted retries at counts 0 to 5 and stops at 6.
			if (retriedTimes >= retryConfig.maxTimes) {
				print("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), errorKey, retriedTimes);
				onRetryToLimit();
			}
			// Reached only when a retry is granted. A RetryToLimitException from any earlier step
			// skips these updates and lands in the catch.
			mRetryTimes.put(errorKey, retriedTimes + 1);
			print("执行重试:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), errorKey, retriedTimes + 1);
			mTotalRetryTimes++;
			return true;
		} catch (RetryToLimitException e) {
			// Marks the request as failed for the report; a later setResult call can overwrite
			// this.
			mRetryResult = false;// 到达重试上限，失败
			return false;
		} finally {
			// Runs on every path, refusals included, so the report shows the latest cause, e.g.
			// SSL[SSLHandshakeException], or the bare key when no config exists.
			mLastRetryReason = retryConfig == null ? errorKey : retryConfig.getDescription(error);
		}
	}

	/**
	 * 重试次数到达上限
	 */
	private void onRetryToLimit() throws RetryToLimitException {
		// Throwing lets any step in canRetry jump straight to its catch block, which returns
		// false.
		throw new RetryToLimitException();
	}

	private int getRetryTimes(String errorKey) {
		Integer times = mRetryTimes.get(errorKey);
		if (times == null) {
			times = 0;
			mRetryTimes.put(errorKey, times);
		}
		return times;
	}

	/**
	 * 切换host
	 * 
	 * @return 是否切换
	 */
	private boolean replaceHost(String errorKey, HttpRequest request) {
		// The check uses the request's current host. After one switch, a later switch succeeds
		// only if the secondary host itself is in mReplaceableHosts.
		URL url = request.getURL();
		if (inArray(url.getHost(), mReplaceableHosts)) {
			if (!isEmpty(mSecondaryHost)) {
				try {
					// Keeps the protocol, port and file (path plus query) and changes only the
					// host. The request is modified in place, so the retry goes to the new host. A
					// MalformedURLException is swallowed and counts as no switch, which stops
					// retrying.
					request.setURL(new URL(url.getProtocol(), mSecondaryHost, url.getPort(), url.getFile()));
					return true;
				} catch (MalformedURLException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Records the final outcome after the last attempt; toString prints it as SUCCESS or FAIL.
	 */
	public void setResult(boolean result) {
		mRetryResult = result;
	}

	static void print(String format, Object... args) {
		System.out.println(String.format(format, args));
	}

	@Override
	public String toString() {
		// Returns an empty string until canRetry has run at least once, since canRetry's finally
		// block sets mLastRetryReason.
		if (mLastRetryReason == null || mTotalRetryTimes < 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String rawIp = null;
		String bgpIp = null;
		// IP lookups sit in a catch-all, so a failed lookup leaves the IP null and the report
		// prints (null).
		try {
			if (!isEmpty(mRawHost) && !UNKNOWNHOST.equals(mRawHost)) {
				rawIp = Commons.getHostIP(new URL("http://" + mRawHost));
			}
			if (!isEmpty(mSwitchReason)) {
				bgpIp = Commons.getHostIP(new URL("http://" + mSecondaryHost));
			}
		} catch (Exception e) {
		}
		sb.append("host:").append(mRawHost).append("(").append(rawIp).append(")");
		// not all have BGP host
		if (!isEmpty(mSwitchReason)) {
			sb.append(" bgphost:").append(mSecondaryHost).append("(").append(bgpIp).append(")");
		}
		// Output shape: host:H(ip), then bgphost:S(ip) only after a switch, then sdkversion,
		// result SUCCESS or FAIL, retrycount, switchreason (or NO SWITCH) and retryreason.
		sb.append(" sdkversion:").append(NEConfig.SDK_VERSION).append(" result:").append(mRetryResult ? "SUCCESS" : "FAIL")
				.append(" retrycount:").append(mTotalRetryTimes).append(" switchreason:")
				.append(mSwitchReason == null ? "NO SWITCH" : mSwitchReason).append(" retryreason:")
				.append(mLastRetryReason == null ? "NO RETRY" : mLastRetryReason);
		return sb.toString();
	}

	private static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	private static <T> boolean inArray(T value, T[] array) {
		return Commons.inArray(value, array);
	}

	/**
	 * Per-category limits. invokeSwitchTimes is the retry count at which the host switch is tried,
	 * and bgpRetryTimes is the number of retries allowed after it. maxTimes is their sum, the
	 * count at which canRetry refuses.
	 */
	static class RetryConfig implements Reserved {
		public int invokeSwitchTimes;
		public int bgpRetryTimes;
		public int maxTimes;
		public String description;

		RetryConfig(int invokeSwitchTimes, int bgpRetryTimes, String description) {
			this.invokeSwitchTimes = invokeSwitchTimes;
			this.bgpRetryTimes = bgpRetryTimes;
			this.maxTimes = bgpRetryTimes + invokeSwitchTimes;
			this.description = description == null ? "" : description;
		}

		/**
		 * Appends the exception's simple class name, e.g. TIMEOUT[SocketTimeoutException]; a null
		 * error gives the bare description.
		 */
		public String getDescription(Exception error) {
			return error == null ? description : String.format("%s[%s]", description, error.getClass().getSimpleName());
		}
	}

	/**
	 * Builds a new helper with the same secondary host and the same hosts array but no counts,
	 * host record or switch reason, so the copy starts with a full retry budget. It does not call
	 * super.clone.
	 */
	@Override
	public HttpRetryHelper clone() {
		return new HttpRetryHelper(this.mSecondaryHost, this.mReplaceableHosts);
	}

	/**
	 * Inner checked exception used only for control flow inside canRetry; the private constructor
	 * keeps its creation within this class.
	 */
	class RetryToLimitException extends Exception implements Reserved {
		private RetryToLimitException() {
		}
	}
}
