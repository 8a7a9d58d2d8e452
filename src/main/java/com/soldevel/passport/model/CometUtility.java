/*
 * Static helpers for a request signature and for scaling a fixed-size layout to the screen;
 * model() lazily creates one shared instance.
 */
package com.soldevel.passport.model;

import android.content.Context;

public class CometUtility 
{
	
	private static CometUtility m_obj = null;
	
	public static CometUtility model()
	{
		if(m_obj != null)
			return m_obj;
		m_obj = new CometUtility();
		return m_obj;
	}		
	
	public static String getBugReportSig(Context context, String serverId, String nickname, long tick, String appid, String uid, String uname)
	{
		String sig = "";
		// Fields are joined with | and a fixed suffix, hashed, then tick is appended as decimal
		// text and hashed again.
		sig = appid+"|"+serverId+"|"+uid+"|"+uname+"|"+nickname+"|YOUR_SIG_SALT";
		sig = CometPassport.md5(sig) + tick;
		sig = CometPassport.md5(sig);				
		return sig;			
	}
	
	public static double getPortViewScale(int w, int h)
	{
		double s1;
		// portait
		double r = (float)w/(float)756;
		r = Math.round(r*100);
		r = r/100;							
		double r2 = (float)h/(float)1008;
		r2 = Math.round(r2*100);
		r2 = r2/100;
		if(r>r2)
		{
			//height
			s1 = r2*0.90;
		}
		else {
			//width
			s1 = r*0.90;
		}
		
		return s1;
	}
			
	public static double getLandViewScale(int w, int h)
	{
		double s1;
		// landscape
		double r = (float)w/(float)1008;
		r = Math.round(r*100);
		r = r/100;							
		double r2 = (float)h/(float)756;
		r2 = Math.round(r2*100);
		r2 = r2/100;
		if(r>r2)
		{
			//height
			s1 = r2*0.90;
		}
		else {
			//width
			s1 = r*0.90;
		}
		return s1;
	}
	
}
