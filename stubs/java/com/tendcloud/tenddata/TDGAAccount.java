// Stand-in for the TalkingData game analytics SDK (TDGAAccount): records the calls, nothing more.
package com.tendcloud.tenddata;

import standin.Recorder;

public class TDGAAccount {

	/**
	 * Only REGISTERED is defined here; TalkingData's enum also has other account types, such as
	 * ANONYMOUS.
	 */
	public enum AccountType {
		REGISTERED
	}

	private final String m_accountId;

	private TDGAAccount(String accountId) {
		m_accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Recorder.record("TDGAAccount.setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountName(String name) {
		Recorder.record("TDGAAccount.setAccountName", m_accountId, name);
	}

	public void setAccountType(AccountType type) {
		Recorder.record("TDGAAccount.setAccountType", m_accountId, type);
	}
}
