package com.soldevel.passport.model.billing;

/**
 * The outcome of a billing operation: a Google Play response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	int m_response;
	String m_message;

	public IabResult(int response, String message) {
		m_response = response;
		// The code is appended to the message. For example, (0, "Success") gives "Success
		// (response: 0)".
		m_message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return m_response;
	}

	public boolean isSuccess() {
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Any code other than 0 is a failure, IabHelper's negative codes included.
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + m_message;
	}
}
