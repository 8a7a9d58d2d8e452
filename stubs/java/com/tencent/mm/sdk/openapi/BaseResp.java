// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, with its ErrCode.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;

	public static class ErrCode {
		/**
		 * The SDK also defines ERR_USER_CANCEL (-2) and further codes, which this stub lacks.
		 */
		public static final int ERR_OK = 0;
		public static final int ERR_COMM = -1;
	}
}
