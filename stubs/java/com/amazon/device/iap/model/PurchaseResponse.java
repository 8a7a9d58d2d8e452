// Stand-in for the Amazon In-App Purchasing SDK: the answer to PurchasingService.purchase().
package com.amazon.device.iap.model;

public class PurchaseResponse {

	public enum RequestStatus {
		SUCCESSFUL,
		ALREADY_PURCHASED,
		INVALID_SKU,
		FAILED,
		NOT_SUPPORTED
	}

	private final String m_requestId;
	private final UserData m_userData;
	private final RequestStatus m_status;
	private final Receipt m_receipt;

	public PurchaseResponse(String requestId, UserData userData, RequestStatus status, Receipt receipt) {
		m_requestId = requestId;
		m_userData = userData;
		m_status = status;
		m_receipt = receipt;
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

	public Receipt getReceipt() {
		return m_receipt;
	}
}
