/*
 * Hosts the Unity player on top of GCloudPlayerActivity and bridges it to Android features and the
 * MiCommplatform SDK. onCreate and onResume pass a shared-text launch intent into AndroidApi's
 * command line, a full-screen splash stays up until hideSplash is called, and the system bars are
 * kept hidden. Payment requests arrive as JSON; if no login has succeeded yet, the order is parked
 * in static fields, a login is started, and finishLoginProcess resumes the payment. Login and
 * payment results reach Unity through AndroidApi.SetCallBack followed by SendUnityMsg, and
 * onActivityResult hands picked file URIs to MyWebView's pending upload callbacks.
 */
package com.pelranor.unityandroidbase;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.gcloud.unity.GCloudPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnityPlayerPookActivity extends GCloudPlayerActivity implements OnLoginProcessListener, OnPayProcessListener{
	 static {
	        // Native libraries are loaded once, when the class is initialised, before any instance
	        // exists.
	        System.loadLibrary("abase");
	        System.loadLibrary("gcloud");
	 }
	
	 Format f = new SimpleDateFormat("yyyyMMddHHmmss");
	 Context mContext=null;
	 ImageView imgView=null;
	 private boolean isLogin = false;
	 public final static String FAIL = "fail";
	 public final static String SUCCESS = "success";
	 
	 /**
	  * Static pay state outlives the Runnable that parks an order, so finishLoginProcess can
	  * replay it after the asynchronous login.
	  */
	 private static UnityPlayerPookActivity mainActivity = null;
	 private static String waitForPayOrder = "";
	 private static boolean waitForPay = false;
	 private static String mOrderInfo = "";
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // Returns early if this instance has already run the setup, so the API init, shortcut and
		 // splash view are not repeated.
		 if(mContext!=null)
			 return;
		 		 
		 mContext=this;
		 mainActivity = this;
		 
		 Log.i("Unity", "init android api");
		 //初始化API
		 AndroidApi.IniAndroidApi(UnityPlayer.currentActivity,UnityPlayer.currentActivity.getClass());
		 
		 // Must run after IniAndroidApi, because a shared launch text is forwarded through
		 // AndroidApi.SetCmdLine.
		 processExtraData();
	     
		 //创建快捷方式
		 AndroidApi.AddShortCut();
	     //清空通知
		 AndroidApi.clearSendNotice();
	        
	     //显示图片
	     imgView = new ImageView(this);  
	     imgView.setImageResource(GetResId.getResId_Drawable(this,"splash"));  
	     imgView.setBackgroundColor(Color.parseColor("#ffffff"));
	     imgView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
	     imgView.setAdjustViewBounds(true);  
	        
	     FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); 
	     // The splash is added over the Unity view and stays until hideSplash sets it to GONE.
	     this.addContentView(imgView, params);
	     hideButton();
	     
	     MiCommplatform.getInstance().onMainActivityCreate(this);
	 }
	 
	 public void hideSplash()
	 {
		 runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	imgView.setVisibility(View.GONE);
			    }
			});
	 }
	 
	 public void hideButton()
	 {
		 runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					// IMMERSIVE_STICKY lets the bars reappear briefly on swipe; onResume calls
					// this again so they stay hidden after returning.
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			    }
			});
	 }


	 @Override
	 public void onResume(){
		 super.onResume();
		 System.out.println("onResume");
		 processExtraData();
		 hideButton();
	 }
	 
	 @Override
	 protected void onNewIntent(Intent intent) {
		 System.out.println("onNewIntent");
		 super.onNewIntent(intent);
		 // Replacing the stored intent lets the following onResume pass the new launch text
		 // through processExtraData.
		 setIntent(intent);
	 }
	 
	 int handleSendText(Intent intent) {
		 int bHaveText = 0;
		 String sharedText = intent.getStringExtra("dateUser");
		 //"runmode=1|runarea=cn|playerid=1|logintoken=23|logintime=22233|parname=ttt"
		 if (sharedText != null && sharedText.length()>10) {
			 bHaveText = 1;
			 System.out.println(sharedText);
			 AndroidApi.SetCmdLine(sharedText);
		 }
		 return bHaveText;
	 }
	 
	 private void processExtraData()
	 {
		 Intent intent = getIntent();
    	 String action = intent.getAction();
    	 String type = intent.getType();

    	 if (Intent.ACTION_SEND.equals(action) && type != null) {
    	     if ("text/plain".equals(type)) {
    	    	 handleSendText(intent);
    	     }
    	 }
	 }
	 
	/**
	 * 发起添加群流程。调用 joinQQGroup(key) 即可发起手Q客户端申请加群
	 * @param key 由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回fals表示呼起失败
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			// startActivity throws when no app handles the URI, which is reported as false.
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
		}
	
	/**
	* android复制文本到剪切板
	* 
	* @param sData 要复制的文本
	* */
	public void copyTextToClipboard( final String sData) {
		runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 try {
		        	 // A version below 11, including the 0 returned on a parse failure, takes the
		        	 // legacy text-only clipboard API.
		        	 if(getSDKVersionNumber()<11)
		        	 {
		        		 ClipboardManager clipboardManager=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		        		 if(clipboardManager!=null){
		        			 clipboardManager.setText(sData);
		        		 }else{
		        			Log.i("Unity", "copyTextToClipboard Error1" + ":" +"clipboardManager = null");
		        		 }
		        	 }
		        	 else
		        	 {
		        		 android.content.ClipboardManager clipboardManager=(android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		        		 if(clipboardManager!=null){
		        			 ClipData clip = ClipData.newPlainText("playerId", sData);  
		        			 clipboardManager.setPrimaryClip(clip);  
		        		 }else{
		        			Log.i("Unity", "copyTextToClipboard Error2" + ":" +"clipboardManager = null");
		        		 }
		        	 }
		         }
		         catch(Exception e)
		         {
		        	Log.i("Unity", "copyTextToClipboard Exception" + ":" +e.getMessage());
		        	e.printStackTrace();
		         }
			}
		}); // Runnable
    }

    /** 获取Android版本SDK　*/
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
        	// Build.VERSION.SDK is a string; if it cannot be parsed, 0 is returned.
        	sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }
    
    public void XiaoMiSdkInit(String appId, String appKey){}
    
    public void XiaoMiSdkLogin()
    {
		Log.i("Unity", "XiaoMiSdkLogin isLgin = " + isLogin);
		MiCommplatform.getInstance().miLogin(this, this);
    }
	
	public void XiaoMiSdkPay(String orderInfo)
	{
		mOrderInfo = orderInfo;
		runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 // Without a login the order is parked and a login is started; finishLoginProcess
				 // calls this method again with the parked order.
				 if(isLogin==false)
				 {
					 Log.i("Unity", "XiaoMiSdkPay Need Login~");
					 waitForPay = true;
					 waitForPayOrder = mOrderInfo;
					 mOrderInfo = "";
					 XiaoMiSdkLogin();
					 return;
				 }
				 Log.i("Unity", "XiaoMiSdkPay = " + mOrderInfo);
					try {
						JSONObject info = new JSONObject(mOrderInfo);
						
						MiBuyInfo miBuy = new MiBuyInfo();
						// Product code joins two JSON fields with an underscore: itemStr "gem" and
						// itemid "3" give "gem_3". A missing key throws JSONException, which is
						// logged.
						String mProductCode = info.getString("itemStr") + "_" + info.getString("itemid");
						miBuy.setProductCode(mProductCode); // 设置商品ID(必须)
						miBuy.setCount(1);
						miBuy.setCpOrderId(info.getString("orderNumber")); // 设置订单号(必须，确保每次支付的订单号不一样)
						MiCommplatform.getInstance().miUniPay(mainActivity,miBuy, mainActivity);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Unity", "XiaoMiSdkPay error! orderInfo:" + orderInfo);
					}
					 // Pending state is cleared whether or not the JSON parsed, so a bad order is
					 // not retried.
					 waitForPay = false;
					 waitForPayOrder = "";
					 mOrderInfo = "";
			}
		}); // Runnable
	
	}

    @Override
    public void finishLoginProcess(int code, MiAccountInfo account) {
		 Log.i("Unity", "finishLoginProcess = " + code);
 	  	 switch (code) 
 	  	 {
			case 0://登陆成功，现在可以获取Uid和SessionId，也可读取用户昵称
				// 登录成功
				isLogin = true;
				// A parked order takes precedence: the payment is replayed and no LoginCallBack is
				// sent to Unity for this login. Non-zero codes fall to default and are ignored.
				if(waitForPay&& waitForPayOrder.isEmpty()==false)
				{
					XiaoMiSdkPay(waitForPayOrder);
				}
				else
				{
					String uid = account.getUid();// 获取用户ID
					String session = account.getSessionId();// 获取新的SessionId
					AndroidApi.SetCallBack("[infullSdk]","LoginCallBack");
					// Unity receives "uid|sessionId" as one string.
					AndroidApi.SendUnityMsg(uid+ "|" +session);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void finishPayProcess(int code) {
 	  	Log.i("Unity", "XiaoMiSdkPay ============ finishPayProcess = " + code);
		AndroidApi.SetCallBack("[infullSdk]","CallBack");
 	    // Code 0 sends "success|0"; any other code sends "fail|" followed by that code.
 	    if (code == 0) 
 	    {
	        // 支付成功
			AndroidApi.SendUnityMsg(SUCCESS+"|"+code);
 	    } 
		else 
		{
			AndroidApi.SendUnityMsg(FAIL+"|"+code);
 	    }
    }
	
	//从剪切板读取字符串
	public String copyTextFromClipboard() {
		String ret = "";
		try {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// A null clip or item text throws, which the catch turns into an empty result.
			ClipData clipdata = clipboard.getPrimaryClip();
			if (clipdata.getItemCount() > 0) {
				ClipData.Item item = clipdata.getItemAt(0);
				if (item != null) {
					ret = item.getText().toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Unity", "copyTextFromClipboard error!");
		}
		Log.i("Unity", "copyTextFromClipboard -> " + ret);
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
        // Each pending upload callback is answered once and then cleared; a null data intent
        // answers with null.
        if (MyWebView.mUploadMessage != null) {
        	//android 5.0以下的接口回调
			Uri resultUri = data != null ? data.getData() : null;
			MyWebView.mUploadMessage.onReceiveValue(resultUri);
			MyWebView.mUploadMessage = null;
		}

		if (MyWebView.mUploadMessages != null) {
			Uri[] array = null;        	
			//android 5.0及以上的接口回调
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					array = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						array[i] = uri;
						Log.i("Unity", "on activity result. uri:" + uri);
					}
				}
				// A data string replaces any URIs gathered from the clip data: two clip items plus
				// a data string give an array of length 1.
				if(dataString!=null){
					Log.i("Unity", "on activity result. uri2:" + dataString);
					array = new Uri[1];
					array[0] = Uri.parse(dataString);
				}
			}
			MyWebView.mUploadMessages.onReceiveValue(array);
			MyWebView.mUploadMessages = null;
		}
	}
}
