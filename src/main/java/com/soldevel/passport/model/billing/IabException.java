package com.soldevel.passport.model.billing;

/**
 * Thrown by the synchronous billing calls when the operation fails; it carries the IabResult.
 */
public class IabException extends Exception {
	IabResult m_result;

	public IabException(IabResult result) {
		// The message is the result's toString, for example "IabResult: Success (response: 0)".
		super(result.toString());
		m_result = result;
	}

	public IabResult getResult() {
		return m_result;
	}
}
