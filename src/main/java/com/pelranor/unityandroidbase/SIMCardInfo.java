package com.pelranor.unityandroidbase;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM card's operator as the telephony service reports it.
 */
public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context)
	{
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The SIM operator's name, "" when there is none. */
	public String getProvidersName()
	{
		String strName = telephonyManager == null ? null : telephonyManager.getSimOperatorName();
		return strName == null ? "" : strName;
	}
}
