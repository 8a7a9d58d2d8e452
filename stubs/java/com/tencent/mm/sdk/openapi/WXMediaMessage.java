// Stand-in for the WeChat SDK's WXMediaMessage: a shared message and its media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/**
	 * The SDK types this field as WXMediaMessage.IMediaObject, but this stub accepts any Object.
	 */
	public Object mediaObject;
	public String description;
}
