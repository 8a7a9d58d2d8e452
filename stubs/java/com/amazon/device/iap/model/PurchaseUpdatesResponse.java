// Stand-in for the Amazon In-App Purchasing SDK: the answer to PurchasingService.getPurchaseUpdates().
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {

	public enum RequestStatus {
		SUCCESSFUL,
		FAILED,
		NOT_SUPPORTED
	}

	private final String m_requestId;
	private final UserData m_userData;
	private final RequestStatus m_status;
	private final List<Receipt> m_receipts;

	public PurchaseUpdatesResponse(String requestId, UserData userData, RequestStatus status, List<Receipt> receipts) {
		m_requestId = requestId;
		m_userData = userData;
		m_status = status;
		m_receipts = receipts;
	}

	public String getRequestId() {
		return m_requestId;
	}

	public UserData getUserData() {
		return m_userData;
	}

	public RequestStatus getRequestStatus() {
		return m_status;
	}

	public List<Receipt> getReceipts() {
		return m_receipts;
	}

	/**
	 * Always false here, whereas the Amazon SDK returns true when more receipts remain to fetch.
	 */
	public boolean hasMore() {
		return false;
	}
}
