package com.soldevel.passport.sdk;

import org.json.JSONObject;

/**
 * Plain holder for the signed-in account returned by getPassportInfo; uid and facebookid default
 * to zero and isGuest to false.
 */
public class SDKTxwyPassportInfo {
	public String fuid;
	public String uname;
	public String nickname;
	public int inviter_uid;
	public String sid;
	public int uid=0;
	public boolean isGuest=false;
	public long facebookid=0;
	public JSONObject data;
	public String facebookAccessToken;
}
