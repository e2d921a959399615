/*
 * Picks the login server addresses by querying a set of LBS endpoints, falling back to saved and
 * built-in addresses. requestLBS queues one request per endpoint without waiting for any of them.
 * The first reply that parses into at least one address wins: it cancels the rest, is saved
 * through PreferenceHelper and heads hostAddressList. If every endpoint fails, the list is rebuilt
 * from the saved reply. Callers register a CallBack with addLBSCallBack and are answered through
 * CallBackHelper once the outcome is known. The constructor needs PreferenceHelper and
 * NetworkHelper initialized first.
 */
package com.obmelix.helper;

import com.obmelix.AppConfig;
import com.obmelix.Constant;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.packet.connection.HostAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LBSHelper {

	/**
	 * The list which use to get lbs.
	 */
	private static final List<HostAddress> DEFAULT_LBS_ADDRESS = new ArrayList<HostAddress>();

	/**
	 * The default login host address.
	 */
	private static final List<HostAddress> DEFAULT_HOST_ADDRESS = new ArrayList<HostAddress>();

	private static LBSHelper instance;

	/**
	 * The record error count which is used to get lbs, when the count is equal
	 * the DEFAULT_LBS_ADDRESS's size, the last host address and the default
	 * host addresses are used.
	 */
	private static int errorCount = 0;
	
	/**
	 * The lbs status.
	 *            <li>
	 *            {@link #STATUS_IDLE}</li>
	 *            <li>
	 *            {@link #STATUS_REQUEST}</li>
	 *            <li>
	 *            {@link #STATUS_SUCCESS}</li>
	 *            <li>
	 *            {@link #STATUS_FAILED}</li>
	 */
	private static int lbsReturnStatus = 0;

	/**
	 * STATUS_SUCCESS and STATUS_FAILED stay in place until requestLBS runs again, which resets the
	 * status to STATUS_REQUEST.
	 */
	private static final int STATUS_IDLE = 0;
	private static final int STATUS_REQUEST = 1;
	private static final int STATUS_SUCCESS = 2;
	private static final int STATUS_FAILED = 3;

	/**
	 * The sync lock of the failure handling in {@link #requestLBS()}.
	 */
	private static Object lock = new Object();

	/**
	 * Holds the CallBacks waiting while a request is pending. The list itself is the monitor used
	 * by addLBSCallBack and both notify loops, and each loop clears it after answering.
	 */
	private static List<CallBack> lbsCallBackList = new ArrayList<CallBack>();

	/**
	 * The login host addresses: those returned by the LBS (or the last saved
	 * ones), followed by the default host addresses.
	 */
	private static List<HostAddress> hostAddressList;
	/**
	 * The LBS endpoint whose reply was accepted; it stays null until a request succeeds.
	 */
	private static HostAddress useLbsAddress;

	/**
	 * Runs once, through getInstance. The network listener re-requests on every change that
	 * reports a connection, which also resets a finished status.
	 */
	private LBSHelper() {
		DEFAULT_LBS_ADDRESS.add(new HostAddress(AppConfig.host("lbs1.example"), 2222));
		DEFAULT_LBS_ADDRESS.add(new HostAddress(AppConfig.host("lbs2.example"), 2222));
		DEFAULT_LBS_ADDRESS.add(new HostAddress(AppConfig.host("203.0.113.10"), 2222));
		DEFAULT_LBS_ADDRESS.add(new HostAddress(AppConfig.host("203.0.113.11"), 2222));
		DEFAULT_LBS_ADDRESS.add(new HostAddress(AppConfig.host("203.0.113.12"), 2222));

		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login1.example"), 7401));
		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login2.example"), 7402));
		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login3.example"), 7403));
		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login4.example"), 7404));
		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login5.example"), 7405));
		DEFAULT_HOST_ADDRESS.add(new HostAddress(AppConfig.host("login6.example"), 7406));

		String lastLBS = PreferenceHelper.getInstance().getLastHostAddress();
		hostAddressList = new ArrayList<HostAddress>();
		// parseHostAddress returns an empty list for a null value, so a first run starts with only
		// the defaults.
		hostAddressList.addAll(parseHostAddress(lastLBS));
		hostAddressList.addAll(DEFAULT_HOST_ADDRESS);

		NetworkHelper.getInstance().addListener(new NetworkHelper.NetworkStateListener() {
			@Override
			public void onNetworkChange(boolean hasNetwork) {
				if (hasNetwork) {
					requestLBS();
				}
			}
		});
	}

	public synchronized static LBSHelper getInstance() {

		if (instance == null) {
			instance = new LBSHelper();
		}
		return instance;
	}

	/**
	 * Returns the shared list itself. requestLBS replaces the list with a new one rather than
	 * changing it, so a held reference keeps the old addresses.
	 */
	public List<HostAddress> getHostAddressList() {
		return hostAddressList;
	}

	public void addLBSCallBack(CallBack call) {

		synchronized (lbsCallBackList) {
			if (lbsReturnStatus == STATUS_SUCCESS) {
				onLBSReturnSuccess(call);
			} else if (lbsReturnStatus == STATUS_FAILED) {
				// A failed request is reported with error code 0 and a null message, not with the
				// original error.
				onLBSReturnError(call, 0, null);
			} else {
				if (!lbsCallBackList.contains(call)) {
					lbsCallBackList.add(call);
				}
				// While the status is STATUS_REQUEST the caller only queues, so concurrent callers
				// share one round of requests.
				if(lbsReturnStatus == STATUS_IDLE){
					requestLBS();
				}
			}

		}

	}

	private void onLBSReturnSuccess() {
		synchronized (lbsCallBackList) {
			for (CallBack call : lbsCallBackList) {
				this.onLBSReturnSuccess(call);
			}
			lbsCallBackList.clear();
		}
	}

	private void onLBSReturnError(int errorCode, String errorResult) {
		synchronized (lbsCallBackList) {
			for (CallBack call : lbsCallBackList) {
				this.onLBSReturnError(call, errorCode, errorResult);
			}
			lbsCallBackList.clear();
		}
	}

	private void onLBSReturnSuccess(final CallBack call) {
		CallBackHelper.postCallBackSuccess(call);
	}

	private void onLBSReturnError(final CallBack call, final int errorCode,
			final String errorResult) {
		CallBackHelper.postCallBackError(call, errorCode, errorResult);
	}

	/**
	 * Request LBS once network is available
	 * 
	 * @return true when net work is available
	 */
	public boolean requestLBS() {
		if (NetworkHelper.getInstance().hasDataConnection()) {
			// Drops any LBS requests still outstanding from an earlier round, so their replies
			// can't count toward this round's errorCount.
			cancelRequest();
			errorCount = 0;
			lbsReturnStatus = STATUS_REQUEST;
			for (final HostAddress address : DEFAULT_LBS_ADDRESS) {
				String url = UrlPathHelper.getLbsUrl(address.getFQDN(),
						address.getPort());
				VolleyHelper.getInstance().requestString(url,
						Constant.REQUEST_TAG_LBS, new ValueCallBack() {

							@Override
							public void onSuccess(Object value) {
								String lbsReturnValue = (String) value;
								List<HostAddress> tmpHostAddressList = parseHostAddress(lbsReturnValue);
								// An unparsable reply counts as one more failed endpoint.
								if (tmpHostAddressList == null
										|| tmpHostAddressList.size() == 0) {
									onError(Constant.ERROR_EXCEPTION_UNKNOWN, lbsReturnValue);
								} else if(lbsReturnStatus != STATUS_SUCCESS){
									cancelRequest();
									lbsReturnStatus = STATUS_SUCCESS;

									useLbsAddress = address;
									hostAddressList = new ArrayList<HostAddress>();
									hostAddressList.addAll(tmpHostAddressList);
									hostAddressList.addAll(DEFAULT_HOST_ADDRESS);
									
									PreferenceHelper
											.getInstance()
											.saveLastHostAddress(lbsReturnValue);
									onLBSReturnSuccess();
								}
							}

							@Override
							public void onError(int errorCode,
									String errorResult) {
								errorCount++;
								// Only the failure that brings the count to the endpoint total, 5
								// here, marks the round failed. For example, 4 errors and 1
								// success never reach it.
								if (errorCount == DEFAULT_LBS_ADDRESS.size()) {
									synchronized (lock) {
										lbsReturnStatus = STATUS_FAILED;

										hostAddressList = new ArrayList<HostAddress>();
										String lastLBS = PreferenceHelper
												.getInstance()
												.getLastHostAddress();
										hostAddressList
												.addAll(parseHostAddress(lastLBS));

										hostAddressList.addAll(DEFAULT_HOST_ADDRESS);

										onLBSReturnError(errorCode, errorResult);
									}
								}
							}
						});
			}
			return true;
		}
		return false;
	}

	/**
	 * Parse lbs return value to a list of host addresses: only the IPv4
	 * "ip:port" pairs before the first '|' are taken.
	 */
	private List<HostAddress> parseHostAddress(String lbsReturnValue) {
		List<HostAddress> lastLBSList = new ArrayList<HostAddress>();
		if (lbsReturnValue != null) {

			// A '|' at index 0 is ignored and the whole string is scanned.
			int lbsEndIndex = lbsReturnValue.indexOf('|');
			String lbsSub = lbsReturnValue;
			if (lbsEndIndex > 0) {
				lbsSub = lbsReturnValue.substring(0, lbsEndIndex);
			}
			
			Pattern pattern = Pattern
					.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}):([0-9]{1,6})");
			Matcher matcher = pattern.matcher(lbsSub);
			while (matcher.find()) {
				String domain = matcher.group(1);
				int port = Integer.valueOf(matcher.group(2));

				lastLBSList.add(new HostAddress(domain, port));
			}
		}
		return lastLBSList;
	}

	private void cancelRequest() {
		VolleyHelper.getInstance().cancelRequest(Constant.REQUEST_TAG_LBS);
	}
	
	public HostAddress getCurrentLBS(){
		return useLbsAddress;
	}
	
}
