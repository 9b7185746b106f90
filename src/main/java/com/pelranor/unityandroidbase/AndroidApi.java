/*
 * Exposes static entry points that Unity scripts call to reach Android features: device and
 * network facts, alarms and notifications, launcher shortcuts, files, SMS, other apps, and the
 * screen. IniAndroidApi must run first, because it stores the activity in mainActivity and builds
 * handlerMsg, and most methods dereference one or the other. UI and lifecycle work is posted as a
 * Message to GCMsgHandler, which dispatches on msg.what in the thread that created it. Replies to
 * Unity go through SendUnityMsg, which uses the one-shot target registered by SetCallBack. Most
 * results are returned as strings, such as "1"/"0" flags or the literal "null".
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AndroidApi {

	/**
	 * Message codes switched on by GCMsgHandler.handleMessage; they only need to be distinct from
	 * each other within that switch.
	 */
	public static final int SHOW_COUTION_DLG_MSG = 161;
	public static final int SHOW_DOWNLOAD_DLG_MSG = 162;
	public static final int SHOW_WEB_VIEW_MSG = 163;
	public static final int GAME_EXIT_MSG = 164;
	public static final int WEB_VIEW_QUIT_MSG = 165;
	public static final int SHOW_TIPS_MSG = 166;
	public static final int SHOW_UPDATE_DLG_MSG = 167;
	public static final int SHOW_BAIDU_PUSH_MSG = 168;
	public static final int BAIDU_RESPONSE_MSG = 169;
	public static final int WEB_VIEW_PARAM = 178;
	public static final int UNITY_MAIN_HANDLE = 193;
	
	static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Unity game object and method that SendUnityMsg targets; an empty string in either means no
	 * callback is registered.
	 */
	static String m_callbackGameObject = "";
	static String m_callbackFunction = "";
	/**
	 * Shared copy buffer for CopyModelToSdcard; each read moves at most 10240 bytes.
	 */
	static byte[] tmpBuffer = new byte[10240];
	public static int iShareType = 0;
	/**
	 * Last battery percentage computed by the receiver in GetDevicePower; it stays -1 until the
	 * first battery broadcast has been handled.
	 */
	public static int iLevel = -1;
    /**
     * Holds whatever SetCmdLine stored so that GetCmdLine can hand it back; nothing else here
     * reads it.
     */
    static String g_strCmdLine = "";
    /**
     * The web view dialog currently shown by SHOW_WEB_VIEW_MSG, or null when none is open;
     * WEB_VIEW_QUIT_MSG dismisses it and sets it back to null.
     */
    private static MyWebView myWebView = null;
    
    /**
     * Registers the target for the next SendUnityMsg only, because SendUnityMsg clears both names
     * after sending.
     */
    public static void SetCallBack(String strGameObject, String strFunction)
    {
    	m_callbackGameObject = strGameObject;
    	m_callbackFunction = strFunction;
    }
    
    /**
     * Casts mainActivity, so this works only when the activity passed to IniAndroidApi is a
     * UnityPlayerPookActivity; any other activity throws ClassCastException.
     */
    public static void hideSplash() {
    	((UnityPlayerPookActivity)mainActivity).hideSplash();
	}
    
    public static void hideButton() {
    	((UnityPlayerPookActivity)mainActivity).hideButton();
	}
    
    public static void SendUnityMsg(String strKey)
    {
    	// Sends only when both callback names are set, then clears them, so a second call without
    	// a new SetCallBack is dropped; hideButton runs in either case.
    	if(!"".equals(m_callbackGameObject) && !"".equals(m_callbackFunction)){
    		System.out.println("send: " + m_callbackGameObject + " " + m_callbackFunction + " " + strKey);
    		UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, strKey);
    		m_callbackGameObject = "";
        	m_callbackFunction = "";
    	}
    	hideButton();
    }
    
    public static void SetCmdLine(String strCmdLine)
    {
    	g_strCmdLine = strCmdLine;
    }
    
    public static String GetCmdLine()
    {
    	return g_strCmdLine;
    }
    
    /**
     * The intent last used to schedule a notification alarm; ClearNotification rebuilds one with
     * the same action if it is null, because PendingIntent matching ignores extras.
     */
    static private Intent pushItem;
    
    /**
     * Cancels the pending alarm by building a matching broadcast PendingIntent with request code
     * 0; any exception, such as a null mainActivity, is swallowed.
     */
    public static void ClearNotification() {
		try {
        	if (pushItem == null) {
        		pushItem = new Intent("UNITY_NOTIFICATOR");
        	}
			AlarmManager alarm = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(PendingIntent.getBroadcast(mainActivity, 0, pushItem, 0));
		} catch (Exception e) {
		}
	}

    public static void clearSendNotice()
    {
    	try{
            NotificationManager nfmx = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification id from RestartServiceBroadcast.m_nLastID down to 0, then
            // resets the counter; for example, with m_nLastID 3 it cancels 3, 2, 1 and 0.
            for ( int i = RestartServiceBroadcast.m_nLastID ; i >= 0 ; i = i - 1 )
            {
            	nfmx.cancel(i);
            }
            RestartServiceBroadcast.m_nLastID = 0;
        }
        catch (Exception e) {
        }
    	
    }
    
    /**
     * Expects "seconds_appname_title_content", e.g. "3600_App_Hi_Back" fires one hour from now;
     * fields may not contain '_', fewer than four parts throws ArrayIndexOutOfBoundsException, and
     * a non-numeric first part throws NumberFormatException.
     */
    public static void pushMessage(String ctext){
    	
    	int time=Integer.parseInt(ctext.split("_")[0]); 
    	Intent i = new Intent("UNITY_NOTIFICATOR");   
    	
    	i.putExtra("appname", ctext.split("_")[1]); 
    	i.putExtra("title", ctext.split("_")[2]); 
    	i.putExtra("content", ctext.split("_")[3]); 
    	PendingIntent pi = PendingIntent.getBroadcast(mainActivity, 0, i, 0);   
    	AlarmManager mgr = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);   
    	Calendar cal = Calendar.getInstance(); 
    	cal.add(Calendar.SECOND, time);
    	pushItem = i;
    	// AlarmManager.set replaces any alarm already set for the same PendingIntent, and every
    	// call uses request code 0 with the same action, so only one scheduled notification exists
    	// at a time.
    	mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);   
    }
    
    /**
     * Returns the versionName of any installed package, or "" when the package is missing or the
     * lookup throws.
     */
    public static String GetAppVersionRt(String strPackageName)
    {
    	try {
			PackageInfo info = mainActivity.getPackageManager().getPackageInfo(strPackageName, 0);
	        if ( info != null )
	        	return info.versionName;
	        return "";
		} catch (Exception e) {
			return "";
		}
    }
    
    public static String GetSelfVersion()
    {
    	return GetAppVersionRt(mainActivity.getPackageName());
    }
    
    /**
     * Adds a launcher shortcut at most once per app version, then again only if hasShortcut finds
     * no existing one; icon and label come from the resources named app_icon and app_name.
     */
    public static void AddShortCut() {
		int iconRes;
		Log.d("Unity", "开始添加快捷方式");
		//每一个版本只添加一次
		try {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			// The preference key embeds the current version name, so an upgrade yields a new key
			// and one more attempt; the flag is committed before the broadcast is sent, so a later
			// failure still counts as done.
			String strVer = "forest_key_shortcut_qpbylwb" + GetSelfVersion();
			int int_Temp = p.getInt(strVer, 0);
			Log.d("Unity", "添加快捷方式 strVer="+strVer+",int_Temp="+int_Temp);
			if(int_Temp == 0)
			{
				SharedPreferences.Editor editor = p.edit();  
				editor.putInt(strVer, 1);  
				editor.commit();
			}
			else
			{
				return;
			}
		} catch (Exception e) {
			Log.e("Unity", "添加快捷方式 error="+e.toString());
		}
		
		if(hasShortcut(mainActivity))
		{
			return;
		}
	
		// getIdentifier returns 0 when a resource is not found; for app_name, getString then
		// throws Resources.NotFoundException and no broadcast is sent.
		iconRes =  mainActivity.getResources().getIdentifier("app_icon", "drawable", GetSelfPackageName());
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		
		int appNameId = mainActivity.getResources().getIdentifier("app_name", "string", GetSelfPackageName());
		String strAppName = mainActivity.getResources().getString(appNameId);
		
		//快捷名称 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
		Intent.ShortcutIconResource iconR = Intent.ShortcutIconResource.fromContext(mainActivity, iconRes);
		//快捷图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconR);

		// Asks the launcher not to create a second copy if a shortcut with the same name exists.
		shortcut.putExtra("duplicate", false);

		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);

		// The shortcut launches this activity class as a launcher entry; RESET_TASK_IF_NEEDED lets
		// a tap bring an existing task forward instead of stacking a new one.
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		launcherIntent.setClass(mainActivity, mainActivity.getClass());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

		mainActivity.sendBroadcast(shortcut);
		
		Log.d("Unity", "添加快捷方式" + " iconId="+iconRes+",appNameId="+appNameId+",strAppName="+strAppName+",iconRes="+iconR);
	}
	
	/**
	 * Scans providers of all installed packages and returns the authority of the first one whose
	 * read or write permission equals the given string; returns null for a null permission or when
	 * nothing matches.
	 */
	static String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null) {
			return null; 
		}
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) { 
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers; 
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority; 
						} 
						if (permission.equals(provider.writePermission)) {
							return provider.authority; 
						}
					}
				} 
			}
		}
		
		return null; 
	}
	/**
	 * Finds the launcher's settings provider through its permissions and queries its favorites
	 * table for rows titled with this app's label; any failure, including no provider found,
	 * yields false, so AddShortCut goes ahead.
	 */
	public static boolean hasShortcut(Context context)
	{
		boolean result = false;
		String title = null;
		Uri uri = null;
		String AUTHORITY = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(
							context.getPackageName(), 
							PackageManager.GET_META_DATA)).toString();
			
			// Tries the read permission first and falls back to the write permission, since a
			// launcher may protect its provider with only one of them.
			AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
			if(AUTHORITY == null)
			{
				AUTHORITY = getAuthorityFromPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
			}
			
			if (AUTHORITY == null) {
				Log.e("Unity", "判断是否有快捷方式 title:" + "no authority");
				return false;
			}
			
			uri = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
			
			ContentResolver cr = context.getContentResolver();
			// The title is passed as a selection argument for the "?" placeholder rather than
			// concatenated into the query text.
			final Cursor c = cr.query(uri, null, "title=?" ,new String[]{ title }, null);
			if ((c != null) && (c.getCount() > 0)) {
				result = true;
			}
			if (c != null) c.close();
		} catch (Exception e)
		{
			Log.e("Unity", "判断是否有快捷方式 error="+e.toString());
			result = false;
		}
		Log.d("Unity", "判断是否有快捷方式 title="+title+",result="+result+",sdk="+android.os.Build.VERSION.SDK_INT
				+",uri="+uri  + ",c="+uri +",AUTHORITY=" + AUTHORITY);
		return result;
	}
	
	/**
	 * Copies asset strFile to the absolute path strTarget, deleting any old file there first;
	 * returns true on success and false on an IOException.
	 */
	public static boolean CopyModelToSdcard(String strFile,String strTarget)
    {
    	try
    	{
    		File f1 = new File(strTarget);
        	if ( f1.exists() ) 
				f1.delete();
			
			InputStream myInput = mainActivity.getResources().getAssets().open(strFile);
	        OutputStream myOutput = new FileOutputStream(strTarget);
	        int length;
	        length = myInput.read(tmpBuffer);
	        // InputStream.read returns -1 at end of stream; the loop also stops on a read of 0.
	        while (length > 0)
	        {
	        	myOutput.write(tmpBuffer, 0, length);
	        	length = myInput.read(tmpBuffer);
	        }
	        myOutput.flush();
	        myOutput.close();
	        myInput.close();    		
	        System.out.println( "CopyModelToSdcard: " + strFile + " " + strTarget);
	        return true;
    	}
    	catch( IOException ioex)
    	{
    		ioex.printStackTrace();
    		System.out.println( "CopyModelToSdcard Exception: " + strFile + " " + strTarget);
    		return false;
    	}    	
    }
	
	public static String GetSelfPackageName()
    {
    	return mainActivity.getPackageName();
    }
	
	/**
	 * Looks up the app label through labelRes; when the manifest label is a literal string rather
	 * than a resource, labelRes is 0, getString throws, and "" is returned.
	 */
	public static String GetAppName()
	{
		try {
			PackageInfo packinfo = mainActivity.getPackageManager().getPackageInfo(
                    mainActivity.getPackageName(), 0);
			int lab = packinfo.applicationInfo.labelRes;
			return mainActivity.getResources().getString(lab);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The argument is ignored; posting GAME_EXIT_MSG makes finish and the process kill run on the
	 * handler's thread.
	 */
	public static void GameExit(String contents)
	{
        Message msg = new Message();
        msg.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(msg);	
	}
	
	/**
	 * True only when write permission is granted and external storage reports MEDIA_MOUNTED.
	 */
	public static boolean IsSDCardExist()
	{
		if ( PermissionUtil.CheckPersission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == false )
			return false;
		if( Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * With READ_PHONE_STATE granted, this returns the telephony device id cut to at most 19
	 * characters ("" if unavailable); without the permission it falls back to GetWifiMacAddr.
	 */
	public static String GetMacAddr()
	{
		if ( PermissionUtil.CheckPersission(android.Manifest.permission.READ_PHONE_STATE) == false )
			return GetWifiMacAddr();
		TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if ( tm == null )
			return "";
		String smacaddr = tm.getDeviceId();
		if ( smacaddr == null )
			return "";
		if ( smacaddr.length() > 19 )
		{
			smacaddr = smacaddr.substring(0, 19);
		}
		return smacaddr;
	}
	/**
	 * Returns "" unless the active network is Wi-Fi; otherwise it returns the MAC address reported
	 * by WifiInfo.
	 */
	public static String GetWifiMacAddr()
	{
		if ( GetNetStatusName().equals("WIFI") == false )
		{
			return "";
		}
		WifiManager wifi = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	
	/**
	 * Returns "WIFI", "3G/GPRS" for any other connected type, or "NO NETWORK" when nothing is both
	 * available and connected.
	 */
	public static String GetNetStatusName()
	{
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
		if (mNetworkInfo != null)   
		{
			if ( mNetworkInfo.isAvailable() && mNetworkInfo.isConnected())
			{
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					return "WIFI";
				}
				return "3G/GPRS";
			}
		}
		return "NO NETWORK";
	}
	
	/**
	 * "1" when the display is taller than it is wide, "0" otherwise, including a square display.
	 */
	public static String GetScreenOrientation()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性
	    if (dm.heightPixels > dm.widthPixels)
	    	return "1";
	    return "0";
	}
	
	/**
	 * Only the title, message and button text reach the dialog.
	 */
	public static void ShowOSMsg(String strTitle,String strMsg,String strBtn,String strDownloadUrl)
	{
        CoutionDlgMsg.ShowCoutionDlg(strTitle, strMsg, strBtn);
	}
	
	/**
	 * Truncates to 31 characters; for example, a 40-character release string keeps its first 31.
	 */
	public static String GetOsVersion()
	{
		String str = android.os.Build.VERSION.RELEASE;
		if ( str.length() > 31 )
		{
			str = str.substring(0, 31);
		}
		return str;
	}
	
	public static String GetDeviceUserName()
	{
		String str = android.os.Build.MODEL;
		if ( str.length() > 31 )
		{
			str = str.substring(0, 31);
		}
		return str;
	}
    
	/**
	 * Null until IniAndroidApi runs; nearly every method here throws NullPointerException if
	 * called before that.
	 */
	private static Activity mainActivity=null;
	/**
	 * The handler is created on the calling thread, so that thread must have a Looper and becomes
	 * the one that runs all posted UI work; the keep-screen-on flag is set for the activity's
	 * window.
	 */
	public static void IniAndroidApi(Activity main,Class<?> c)
    {
        mainActivity = main;
        handlerMsg = new GCMsgHandler(mainActivity);	
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	public static void ReportRoleData(String strInfo)
	{
		
	}
	
	/**
	 * Hands the path to SHOW_UPDATE_DLG_MSG, which starts the download with the update label.
	 */
	public static void UpdateApkByUrl(String strPath)
	{
		System.out.println("UpdateApkByUrl  " + strPath);
		Message msg = new Message();
		msg.what = AndroidApi.SHOW_UPDATE_DLG_MSG;
		msg.obj = strPath;
		handlerMsg.sendMessage(msg);
	}
	
	
	/**
	 * Delegates to WebViewDlgMsg with empty width and height.
	 */
	public static void OpenWebView(String strTitle, String strUrl, String bNeedRotate) {
		System.out.println("OpenWebView   " + strTitle + "  " + strUrl + " " + bNeedRotate);
		WebViewDlgMsg.ShowWebViewDlg(mainActivity, strTitle, strUrl,bNeedRotate,"","");
	}
	
	/**
	 * "1" only when READ_PHONE_STATE is granted and the SIM state is READY; every other case,
	 * including exceptions, gives "0".
	 */
	public static String CanSendSMS() {
		if( PermissionUtil.CheckPersission(android.Manifest.permission.READ_PHONE_STATE) == false )
			return "0";
		try {
			TelephonyManager tel_mgr = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tel_mgr.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	public static String GetIMSI()
	{
		// Returns the literal string "null", not a Java null, whenever the permission, the manager
		// or the subscriber id is missing.
		if ( PermissionUtil.CheckPersission(android.Manifest.permission.READ_PHONE_STATE) == false )
			return "null";
		String strTmp = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if ( tm == null )
				return "null";
	        strTmp = tm.getSubscriberId();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        if ( strTmp == null ) strTmp = "null";
        System.out.println("GetIMSI  " + strTmp);
        return strTmp;
	}
	
	/**
	 * route is the message body and port the destination number; exceptions are printed and not
	 * rethrown.
	 */
	public static void SendSMS(String route, String port){
		SmsManager smsManager = SmsManager.getDefault();
		try {
			//切分短信
			if(route.indexOf("nsjzc") == -1)
			{
				ArrayList<String> texts = smsManager.divideMessage(route);
				smsManager.sendMultipartTextMessage(port, null, texts, null, null);
			}
			else
			{
				PendingIntent sentIntent = PendingIntent.getBroadcast(mainActivity, 0, new Intent(), 0);
				smsManager.sendTextMessage(port, null, route, sentIntent, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("DesPhone "+ port);
		System.out.println("SendSMS "+ route);
	}
	
	public static String GetPhoneNum()
	{
		if ( PermissionUtil.CheckPersission(android.Manifest.permission.READ_PHONE_STATE) == false )
			return "null";
		String strTmp = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        strTmp = tm.getLine1Number();
	        if ( strTmp != null)
	        {
	        	// Normalizes to 11 digits: "+8613800000000" (14 chars) becomes "13800000000"; any
	        	// other value whose length is not 11 becomes "null".
	        	if ( strTmp.length() == 14 && strTmp.startsWith("+86"))
	        		strTmp = strTmp.substring(3);
	        	else if ( strTmp.length() != 11)
	        		strTmp = "null";
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        if ( strTmp == null ) strTmp = "null";
        System.out.println("GetPhoneNum  " + strTmp);
        return strTmp;
	}
	public static String GetNetWorkOperator()
	{
		SIMCardInfo siminfo = new SIMCardInfo(mainActivity);  
		return siminfo.getProvidersName();
	}
	/**
	 * Accepts two CJK ideographs (U+4E00–U+9FA5) followed by up to eight ideographs, ASCII
	 * letters, digits or underscores, so 2 to 10 characters; "ab12" gives "0" because its first
	 * two characters are not ideographs.
	 */
	public static String CheckNickNameCorrect(String strNickName)
	{
		String strRegular="^[\u4E00-\u9FA5][\u4E00-\u9FA5][\u4E00-\u9FA5A-Za-z0-9\\_]{0,8}$";
		if (Pattern.compile(strRegular).matcher(strNickName).matches() )
			return "1";
		return "0";
	}
	
	public static void SetScreenOrientation(String strOri)
	{
		
		// Integer.valueOf throws NumberFormatException for non-numeric input; only 0 (landscape)
		// and 1 (portrait) have an effect.
		int iOri = Integer.valueOf(strOri);
		if ( iOri == 0)
		{
			// The orientation is requested only when it differs from the current request, so a
			// repeat call does not trigger another configuration change.
			if ( mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if ( iOri == 1 )
		{
			if ( mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	/**
	 * Pixel height of the default display as a decimal string; GetScreenWidth does the same for
	 * width.
	 */
	public static String GetScreenHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性
		return String.valueOf(dm.heightPixels);
	}
	public static String GetScreenWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性
		return String.valueOf(dm.widthPixels);
	}
	
    /**
     * These wrappers forward to methods of the same name on UnityPlayerPookActivity and share the
     * cast requirement of hideSplash.
     */
    public static boolean joinQQGroup(String key) {
    	return ((UnityPlayerPookActivity) mainActivity).joinQQGroup(key);
	}
    
    public static void copyTextToClipboard(String text) {
    	((UnityPlayerPookActivity) mainActivity).copyTextToClipboard(text);
	}
    
    public static String copyTextFromClipboard() {
		return ((UnityPlayerPookActivity) mainActivity).copyTextFromClipboard();
	}
    
    /** 
     * 初始化sdk，传入应用的AppId和AppKey 
     */  
    public static void XiaoMiSdkInit(String strAppId, String strAppKey) {  
    	((UnityPlayerPookActivity) mainActivity).XiaoMiSdkInit(strAppId, strAppKey);
    } 
    
    public static void XiaoMiSdkLogin() {
    	((UnityPlayerPookActivity) mainActivity).XiaoMiSdkLogin();
	}
    
    /** 
     * 小米支付请求
     */  
    public static void XiaoMiSdkPay(String strParam) throws JSONException {  
    	((UnityPlayerPookActivity) mainActivity).XiaoMiSdkPay(strParam);
    } 
	
	/**
	 * Set by IniAndroidApi; methods that post messages throw NullPointerException while it is
	 * still null.
	 */
	public static Handler handlerMsg = null;
    /**
     * Unit of work that a caller can wrap in a UNITY_MAIN_HANDLE message to have it run on the
     * handler's thread.
     */
    public interface PostMethod {
        public void handle();
    }	

    /**
     * Runs the posted UI requests; it keeps only a weak reference to the activity, while every
     * case below uses the static mainActivity.
     */
    static class GCMsgHandler extends Handler {
        WeakReference<Activity> mActivity;

        GCMsgHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The expected type of msg.obj depends on the case: CoutionDlgMsg, String or
            // PostMethod; a wrong type throws ClassCastException.
            switch (msg.what ) {
                case SHOW_COUTION_DLG_MSG:
                {
                	CoutionDlgMsg dlg = (CoutionDlgMsg)msg.obj;
                	
                	// A single-button dialog with no listener, so the button only dismisses it;
                	// touches outside the dialog do not close it.
                	AlertDialog tipFailed = new AlertDialog.Builder(mainActivity)
            		.setTitle(dlg.strTitle)
            		.setMessage(dlg.strMsg)
            		.setPositiveButton(dlg.strBtnConfirm,null)
            		.create();
                	tipFailed.setCanceledOnTouchOutside(false);
                	tipFailed.show();
                    break;
                }
                case SHOW_DOWNLOAD_DLG_MSG:
                {
                	DownLoadApk.Download((String)msg.obj, "下载程序", mainActivity);
                    break;
                }
                case SHOW_WEB_VIEW_MSG:
                {
                	System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+WebViewDlgMsg.m_strNeedLandscape+",strWidth=("+WebViewDlgMsg.m_strWidth.length()+")"+WebViewDlgMsg.m_strWidth+",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")"+WebViewDlgMsg.m_strHeight);
                	// Uses the orientation-only setup when landscape is requested or either size
                	// is empty, and the explicit width and height otherwise.
                	if (WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") || WebViewDlgMsg.m_strWidth.length() == 0 || WebViewDlgMsg.m_strHeight.length() == 0)
                		MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,WebViewDlgMsg.m_strNeedLandscape);
                	else
                		MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,WebViewDlgMsg.m_strWidth,  WebViewDlgMsg.m_strHeight);
                	// Reuses an open dialog rather than creating a second one.
                	if ( myWebView == null )
                    	myWebView = new MyWebView(mainActivity);
                	myWebView.show();
                    break;
                }
                case GAME_EXIT_MSG:
                {
                	// finish runs first, then the process is killed, so nothing queued after this
                	// message is handled.
                	mainActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid()); 
                	break;
                }
                case WEB_VIEW_QUIT_MSG:
                {
                	// Acts only when a web view is open: it restores landscape if the view had
                	// asked for rotation, dismisses it, clears the field and tells Unity through
                	// nativeWebViewClose.
                	if( myWebView != null )
                	{
                		if (MyWebView.strNeedRotate.equalsIgnoreCase("1"))
                			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                		System.out.println("dismiss webView");
                		myWebView.dismiss();
                		myWebView = null;
                		AndroidApi.nativeWebViewClose();
                	}
                	break;
                }
                case SHOW_TIPS_MSG:
                {
                	String sMsg = (String)msg.obj;
                    Toast.makeText(mainActivity, sMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                case SHOW_UPDATE_DLG_MSG:
                {
                	DownLoadApk.Download((String)msg.obj, "更新程序", mainActivity);
                    break;
                } 
                // Shows the text in a cancellable dialog, then handles msg.arg1 as a bind result
                // in the same way as BAIDU_RESPONSE_MSG.
                case SHOW_BAIDU_PUSH_MSG:
                {
                	String sMsg = (String)msg.obj;
                	AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    				builder.setMessage(sMsg);
    				builder.setCancelable(true);
    				Dialog dialog = builder.create();
    				dialog.setCanceledOnTouchOutside(true);
    				dialog.show();
                	caseBaiduMsg(msg);
                	break;
                }
                case BAIDU_RESPONSE_MSG:
                {
                	caseBaiduMsg(msg);
                	break;
                }
                case UNITY_MAIN_HANDLE:
                {
                	((PostMethod)msg.obj).handle();
                	break;
                }
                // Passes the string straight to Unity, subject to SendUnityMsg's one-shot
                // callback.
                case WEB_VIEW_PARAM:
                {
                	String text = (String)msg.obj;
                	SendUnityMsg(text);
                	break;
                }
                default:
                    break;
            }
        }

		//重连任务
    	private final Runnable bindRetry = new Runnable() {
        		@Override
        		public void run() {
        			Log.d("Runnable run", "bind try");
        		}
	        };

		/**
		 * An arg1 of 0 removes any pending retry; any other code schedules the task in 60*60*1000
		 * = 3,600,000 ms, and because postDelayed does not merge posts, each failure adds another
		 * pending run.
		 */
		private void caseBaiduMsg(Message msg) {
	    	
	    	int errorCode = msg.arg1;
	        if (errorCode == 0) {
	        	//绑定成功
	        	Log.d("Bind Success", "Bind Success");
	        	removeCallbacks(bindRetry);
	        }else {
	        	Log.d("Bind Fail", "Bind Fail errorCode: " + errorCode);
	        	if (errorCode == 30607) {
	        		Log.d("Bind Fail", "update channel token-----!");
				}
	        	
	        	//一小时后重连
	        	postDelayed(bindRetry, 60*60*1000 );
			}
		}
    }
    
    /**
     * Starts InitAndroidApiActivity from Unity's current activity with request code 1 and no
     * transition animation, copying that activity's launch extras when it has any.
     */
    public static void IniAndroidApiUnity()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity,InitAndroidApiActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	Bundle bundle = UnityPlayer.currentActivity.getIntent().getExtras();
    	if(bundle != null){
    		intent.putExtras(bundle);
    	}
		UnityPlayer.currentActivity.startActivityForResult(intent,1);
    }

	public static void RecordOrderInfo(String strInfo) {
		Log.v("Unity", "RecordOrderInfo:" + strInfo);
	}
	
	/**
	 * Always reports false.
	 */
	public static boolean ExitGame()
	{
		return false;
	}
	
	public static boolean IsHasNotch()
	{
		return NotchUtil.IsHasNotch(mainActivity);
	}
	
	//删除目录
	static public void DeleteDirectory(String strDir) {
		// Discards the boolean result of the recursive delete.
		DeleteDirectoryRecursion(strDir);
	}
	//删除目录
	static public boolean DeleteDirectoryRecursion(String strPath) {

		/**
		 * 如果strPath不以文件分隔符结尾，自动添加文件分隔符
		 */
		Log.v("Unity", "DeleteDirectory: " + strPath);
		// A separator is appended when missing, e.g. "/x/y" becomes "/x/y/"; a path that does not
		// exist or is not a directory returns false.
		String strDirectory = strPath;
		if ( !strDirectory.endsWith(File.separator))
		{
			strDirectory = strDirectory + File.separator;
		}

		File dirFile = new File(strDirectory);
		
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Deletes files and subdirectories depth-first and stops at the first failure, leaving the
        // rest in place; the directory itself is removed only after all its children are gone.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = DeleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = DeleteDirectoryRecursion(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        return dirFile.delete();
	}
	
	//删除单个文件
	static public boolean DeleteFile(String strFilePath) {
		// Returns true only when the path is an existing regular file and File.delete succeeds;
		// directories give false.
		File file = new File(strFilePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
        	System.out.println("deleteFile = " + strFilePath);
            return file.delete();
        }
        return false;
	}
	
	public static void DownloadApk(String strUrl)
	{
		DownLoadApk.Download(strUrl, "下载程序", mainActivity);
	}
	
	public static void GameShare(String strShareType,String strPostId,String strSharePlatform,String strContent,
			String strImgUrl,String strTitle,String strReward,String strComment){
		// Only the share type is stored (Integer.valueOf throws on non-numeric input); the other
		// arguments are not used.
		iShareType = Integer.valueOf(strShareType);  
	}
	
	/**
	 * "1" when the package manager knows the package, "0" when it throws NameNotFoundException.
	 */
	public static String CanOpenApp(String strPackName)
	{
		PackageInfo packageInfo = null;
		try {
			packageInfo = mainActivity.getPackageManager().getPackageInfo(strPackName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//判断是否已安装该应用
		if(packageInfo == null)
		{
			return"0";
		
		}
		else
		{
			
			return "1";
		}
	}
	
	/**
	 * Targets an explicit component with the SEND action; user name and password are attached,
	 * with type text/plain, only when both are non-empty.
	 */
	public static void OpenApp(String strPackName, String strClassName, String strUserName, String strPwd)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setComponent(new ComponentName(strPackName,
				strClassName));
		//当我们向这个Activity发送一个Intent实现跳转的时候，这个ACTION，如果将intent-filter节点的配置删除将不会生效
		intent.setAction("android.intent.action.SEND");
		if(strUserName.equals("") == false && strPwd.equals("") == false)
		{
			intent.putExtra("userName", strUserName);
			intent.putExtra("password", strPwd);
			
			intent.setType("text/plain"); 
		}
		
		//判断能否获取到Activity
		List<ResolveInfo> list = mainActivity.getPackageManager().queryIntentActivities(
	            intent, 0);
		// The intent is started only when it resolves to at least one activity; otherwise the call
		// does nothing.
		boolean isIntentSafe = list.size() > 0;
	        if (isIntentSafe) {
	            mainActivity.startActivity(intent);
	        }
	}
	/**
	 * Posts SHOW_DOWNLOAD_DLG_MSG, which runs the download with the download label.
	 */
	public static void DownLoadApp(String strUrl)
	{
		Message msg = new Message();
		msg.what = SHOW_DOWNLOAD_DLG_MSG;
		msg.obj = strUrl;
		handlerMsg.sendMessage(msg);
	}	
	
	//获得设备电量
	public static String GetDevicePower()
	{
		//定义一个广播
        BroadcastReceiver mybroadcast = new BroadcastReceiver() {

           @Override
           public void onReceive(Context context, Intent intent) {
              // Each receiver unregisters itself on its first broadcast, so repeated calls leave
              // no receivers registered.
              context.unregisterReceiver(this);
              int rawlevel = intent.getIntExtra("level", -1);    //获取当前电量
              int scale = intent.getIntExtra("scale", -1);   //获取总电量
              if (rawlevel >= 0 && scale > 0) {
                 // Scales to a percentage with integer division, e.g. level 3 of scale 5 gives 60;
                 // missing or negative extras leave iLevel unchanged.
                 int level = (rawlevel * 100)/ scale;
                 System.out.println("level: "+ level);
                 iLevel = level;
              }
	       }
	    };
	     IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	     mainActivity.registerReceiver(mybroadcast, batteryLevelFilter);
    	 return String.valueOf(iLevel);
	}

	//获得网络状态
	public static String GetNetType()
	{
		// "1" for mobile, "0" for Wi-Fi, and "-1" when there is no active network or it is any
		// other type.
		int iNetType = -1;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mNetworkInfo != null) {  
			switch (mNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				iNetType = 1;
				break;
			case ConnectivityManager.TYPE_WIFI: 
				iNetType = 0;
                break;
            }
        }
		return String.valueOf(iNetType);
	}
	/**
	 * Opens the system package installer for an existing file; a missing file shows an error
	 * dialog instead.
	 */
	public static void InstallApp(String strFileName){  
		  //安装程序
		File file = new File(strFileName);
		if( file.exists()){
		  //执行chmod命令来改变文件权限，644 表示所有用户可以读取此apk，只有本应用可以写入  
		  exec(new String[]{"chmod", "644", strFileName});
		  Intent intent = new Intent();  
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		  intent.setAction(Intent.ACTION_VIEW);
		  Context context = mainActivity.getApplicationContext();
		  // When both the target SDK and the device are at least 24, the file is shared through
		  // FileProvider with a temporary read grant; the authority (package name +
		  // ".ApolloFileprovider") must match the provider declared in the manifest.
		  if(context.getApplicationInfo().targetSdkVersion >= 24 && android.os.Build.VERSION.SDK_INT >= 24)
		  {
			  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			  Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ApolloFileprovider" , file);
			  intent.setDataAndType(uri, "application/vnd.android.package-archive");   
			  System.out.println("InstallGame uri=" + uri);
		  }
		  else
		  {
			  Uri uri = Uri.fromFile(file);
			  intent.setDataAndType(uri, "application/vnd.android.package-archive");   
			  System.out.println("InstallGame uri=" + uri);
		  }
		  mainActivity.startActivity(intent);
		}
		else{
		   CoutionDlgMsg.ShowCoutionDlg("错误", "安装文件不存在", "确定");
		}
	}
	
	/**
	 * Runs the command and returns all of stderr, a newline, then all of stdout, decoded with the
	 * default charset; any exception yields "", and the streams are closed and the process
	 * destroyed in every case.
	 */
	public static String exec(String[] command) {
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        String result = "";
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
	//删除程序
	public static void DeleteApp(String strPackageName){
		  // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt for
		  // that package.
		  Uri uri = Uri.parse("package:" + strPackageName);
		  System.out.println("DeleteGame uri=" + uri);
		  Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		  mainActivity.startActivity(intent);
	}

	public static String CheckPhoneNumCorrect(String strNumber)
	{
		
		// 依次按三组号段规则校验手机号码
		String rx = "^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[0-2|7-9]{1})|([8]{1}[2|3|4|7|8]{1})|([4]{1}[7]{1}))[0-9]{8}$" ;
		if (Pattern.compile(rx).matcher(strNumber).matches())
		{
			return "1";
		}

		rx = "^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[5|6]{1})|([8]{1}[5|6]{1}))[0-9]{8}$" ;
		if (Pattern.compile(rx).matcher(strNumber).matches())
		{
			return "1";
		}
		
		rx = "^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[0|1|9]{1}))[0-9]{8}$" ;
		if (Pattern.compile(rx).matcher(strNumber).matches())
		{
			return "1";
		}
		return "0";
	}

	/**
	 * Returns a fixed folder on external storage only when write permission is granted and storage
	 * is mounted; every other case falls back to the app's /data/data/<package>/ directory, and
	 * the result always ends with "/".
	 */
	public static String GetSDResPath()
	{
		String strPath = "";
		if ( PermissionUtil.CheckPersission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == false )
		{
			strPath = "/data/data/" + mainActivity.getApplicationInfo().packageName + "/";
			System.out.println("GetSDResPath:not find sd card resPath,strPath=" + strPath);
		}
		else if  ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +  "boxiang" + "/";
			System.out.println("GetSDResPath:strPath=" + strPath);
		}
		else
		{
			strPath = "/data/data/" + mainActivity.getApplicationInfo().packageName + "/";
			System.out.println("GetSDResPath:not find sd card resPath,strPath=" + strPath);
		}
		return strPath;
	}

	/**
	 * Vibrates for iTime milliseconds.
	 */
	public static void StartVibrator(int iTime) {
		Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(iTime);
		
	}
	
	/**
	 * Tries the platform's stock browser activity first; if starting it throws, for instance
	 * because it is not installed, any activity that handles ACTION_VIEW for the URL is used.
	 */
	public static void OpenBrowser(String url){
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        mainActivity.startActivity(it);
		}
	}

	/**
	 * Tells Unity the web view closed by sending "1|nothing" to the registered callback.
	 */
	public static void nativeWebViewClose()
	{
		SendUnityMsg("1|nothing");
	}

	/**
	 * Sends "type|state" to Unity, e.g. type 2 and state 1 send "2|1".
	 */
	public static void nativeSendShareLogByPlatformType(int type,int state)
	{
		SendUnityMsg(type+"|"+state);
	}
	
	public static void nativeCallbackYiDongVacResult(int code,String token)
	{
	}

	public static void nativeSendAddCoinByAdScoreReq(String adserId, int maxCount)
	{
	}

	public static void nativeSendSetUserNameAndPwdReq(String strUserName,String strPassword)
	{
	}

}
