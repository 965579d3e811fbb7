/*
 * Builds a query-string fragment describing the device, with each parameter prefixed by '&'. It
 * adds the model and, when set, GCM_ID. It then sets the last digit of TEL_ID from the SIM
 * operator and adds either a truncated device ID or an encoded line number, followed by PHONE_TYPE
 * and TEL_ID. encodePhoneNumber may switch the static PHONE_TYPE to "p" before ptype is appended,
 * and that value persists for later calls.
 */
package kr.co.torlenia.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Random;

public class PhoneInfo 
{
	public static String m_strGameName = "test";
	public static String PHONE_TYPE = "d";
	public static String GCM_ID = null;
	public static int TEL_ID = 0;
	
	public static String getPhoneInfo(Context context)
	{
		String queryId = "";
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		queryId = "&model=" + Build.MODEL;
		
		if (GCM_ID != null)
			queryId += "&gcm=" + GCM_ID;
		
		// Keeps the tens and higher digits and zeroes the last digit, so 37 becomes 30; the
		// operator checks below then set that digit to 1 through 4.
		TEL_ID = (TEL_ID / 10) * 10 + 0;
		
		if(manager.getSimOperator().length()<3)
		{
			String deviceId = manager.getDeviceId();
			if(deviceId == null) deviceId = "";
			queryId += "&pnum=" + deviceId.substring(0, Math.min(deviceId.length(), 12));
		}
		else
		{
			String carrier = manager.getSimOperator();
			if (carrier.compareTo("45005") == 0)
				TEL_ID = (TEL_ID / 10) * 10 + 1;
			else if (carrier.compareTo("45002") == 0 || carrier.compareTo("45004") == 0 || carrier.compareTo("45008") == 0)
				TEL_ID = (TEL_ID / 10) * 10 + 2;
			else if (carrier.compareTo("45006") == 0)
				TEL_ID = (TEL_ID / 10) * 10 + 3;
			else
			{
				TEL_ID = (TEL_ID / 10) * 10 + 4;
			}
			
			
			String phoneNumber = manager.getLine1Number();
			if(phoneNumber == null) phoneNumber = "";
			if(phoneNumber.startsWith("+82")) phoneNumber = "0"+phoneNumber.substring(3);
			queryId += "&pnum=" + encodePhoneNumber(phoneNumber.replaceAll("[^0-9]", ""));
		}
		
		queryId += "&ptype=" + PHONE_TYPE;
		queryId += "&tel=" + TEL_ID;
		
		return queryId;
	}
	
	public static String encodePhoneNumber(String szPnum)
	{
		Random gen = new Random();
		
		String szKey = "";
		// a number above 1234567890 (016..019 with 11 digits) would leave a negative difference: sent as it is
		if(szPnum.startsWith("01")==false || Long.parseLong(szPnum) > 1234567890L) return szPnum;
		PHONE_TYPE  = "p";
		
		int nKey = 0;
		gen.setSeed(System.currentTimeMillis());
		nKey = gen.nextInt(8)+1;
		// For example, "0101234567" gives 1133333323. With nKey 3, each digit gets 62 added at
		// even positions and 68 at odd ones, which yields "363696571657165716471".
		int nNewPnum = 1234567890 - Integer.parseInt(szPnum);
		for(int i=0; i<("" + nNewPnum).length(); i++)
		{
			int code = (i%2==1)?65+nKey:65-nKey;
			String ch = ""+nNewPnum;
			code += Integer.parseInt(ch.substring(i,i+1));
			szKey += code;
		}
		szKey = "" + nKey + szKey;
		return szKey;
	}
}
