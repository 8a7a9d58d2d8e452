// Stand-in for the SK planet T store IAP SDK (com.skplanet.dodo.IapResponse): the text of an answer.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final String m_content;

	public IapResponse(String content) {
		m_content = content;
	}

	public int getContentLength() {
		return m_content.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return m_content;
	}
}
