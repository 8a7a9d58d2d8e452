// Stand-in for the WeChat SDK's WXTextObject: the text media of a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
