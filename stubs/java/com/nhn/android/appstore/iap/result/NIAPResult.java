// Stand-in for the NHN (Naver) app store IAP SDK (com.nhn.android.appstore.iap.result.NIAPResult):
// the JSON text of an answer given to an NIAPActivity callback.
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	private final String m_result;

	public NIAPResult(String result) {
		m_result = result;
	}

	public String getResult() {
		return m_result;
	}
}
