// Stand-in for the Amazon In-App Purchasing SDK: the answer to PurchasingService.getUserData().
package com.amazon.device.iap.model;

public class UserDataResponse {

	public enum RequestStatus {
		SUCCESSFUL,
		FAILED,
		NOT_SUPPORTED
	}

	private final String m_requestId;
	private final RequestStatus m_status;
	private final UserData m_userData;

	public UserDataResponse(String requestId, RequestStatus status, UserData userData) {
		m_requestId = requestId;
		m_status = status;
		m_userData = userData;
	}

	public String getRequestId() {
		return m_requestId;
	}

	public RequestStatus getRequestStatus() {
		return m_status;
	}

	public UserData getUserData() {
		return m_userData;
	}
}
