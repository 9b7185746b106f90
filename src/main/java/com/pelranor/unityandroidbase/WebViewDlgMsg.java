/*
 * Shows a web view dialog by storing its parameters in static fields and posting SHOW_WEB_VIEW_MSG
 * to AndroidApi.handlerMsg. When the orientation value from AndroidApi matches the requested one,
 * it first requests a fixed orientation, and a background thread polls every 500 ms before posting
 * the message.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class WebViewDlgMsg {
	private static Activity mainActivity=null;
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;
	
	static void ShowWebViewDlg(Activity activity,String strTitle,String strUrl,String strNeedLandscape,String strWidth,String strHeight)
	{
		mainActivity=activity;
		m_strTitle=strTitle;
		m_strUrl=strUrl;
		m_strNeedLandscape=strNeedLandscape;
		m_strWidth=strWidth;
		m_strHeight=strHeight;
		// Saved orientation value is kept in a static field next to the other dialog parameters.
		m_strOldScreen=AndroidApi.GetScreenOrientation();
        //需要转屏时先转屏，再检查方向后显示网页
    	if((m_strOldScreen.equalsIgnoreCase("1")&&m_strNeedLandscape.equalsIgnoreCase("1"))  ||
    	(m_strOldScreen.equalsIgnoreCase("0")&&m_strNeedLandscape.equalsIgnoreCase("0")))
    	{
    		if(m_strOldScreen.equalsIgnoreCase("1"))
    		{
    			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}
    		else
    		{
    			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    		new Thread(){
        		public void run(){ 
        			// Polls until the orientation value is the opposite of m_strNeedLandscape,
        			// then posts the show message once and ends; until that happens the thread
        			// keeps running.
        			while(true) {
    				if((m_strNeedLandscape.equalsIgnoreCase("1")&&AndroidApi.GetScreenOrientation().equalsIgnoreCase("0")) ||
    						(m_strNeedLandscape.equalsIgnoreCase("0")&&AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")))
    				{
			    		Message message = new Message();
			    		message.what = AndroidApi.SHOW_WEB_VIEW_MSG;	
						AndroidApi.handlerMsg.sendMessage(message);
						return;
    				}
		    		try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			}
        		}
        	}.start();
        	return;
    	}
		
		// When the values differ, the message is posted at once without changing orientation.
		Message message = new Message();
		message.what = AndroidApi.SHOW_WEB_VIEW_MSG;	
		AndroidApi.handlerMsg.sendMessage(message);
	}
	
}
