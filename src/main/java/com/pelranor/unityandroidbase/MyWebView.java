/*
 * Shows a fullscreen dialog that hosts a WebView with a top bar holding a title and one button.
 * The static InitInfo overloads must run before the dialog is created, because onCreate reads
 * strUrl, strTitle, strNeedRotate, needWidth and needHeight to pick one of three layouts and to
 * load the page. The button, the back key and the page script (through the callByJs bridge) ask
 * the game to quit by posting WEB_VIEW_QUIT_MSG to AndroidApi.handlerMsg, guarded by
 * bQuitReqIsSend. Links to other hosts and all downloads leave through openApk as view intents,
 * and file-chooser callbacks are kept in static fields for request code 999.
 */
package com.pelranor.unityandroidbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class MyWebView extends Dialog {
	private WebView webView;
	 // Top bar whose height becomes iTopHeight and whose width becomes iDisWidth in onCreate.
	 RelativeLayout layout_parent;
	 // Holds the web area, sized to the display (or dialog) height minus the top bar.
	 FrameLayout layout_webview;
	public ProgressBar proBar=null;
	// Static because it is read in the constructor's super call, where instance fields are not yet
	// usable.
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
	// Pending callback of the single-file chooser path; while it is non-null that path opens no
	// new chooser, and nothing in this class clears it.
	public static ValueCallback<Uri> mUploadMessage;
	// Callback from onShowFileChooser, replaced on each call.
	public static ValueCallback<Uri[]> mUploadMessages;
	// Set just before a quit message is posted; each sender checks it first, and nothing in this
	// class resets it.
	private boolean bQuitReqIsSend=false;
	private Button btnForward;
	// False from onPageStarted until onPageFinished; while false, the button stops the load before
	// acting.
	public boolean bPageIsLoaded=false;
	// Start as the display size; in fixed-size mode they become the dialog's own size.
	private int iDisWidth=0;
	private int iDisHeight=0;
	// Button size and top-left margin in pixels, applied at the first global layout.
	private int iBtnWidth=0;
	private int iBtnHeight=0;
	private int iBtnX=0;
	private int iBtnY=0;
	// Design values on a 640-wide reference frame; iIniTop is the top bar height in design units.
	private int iBtnIniWidth=64;
	private int iBtnIniHeight=40;
	private int iBtnIniGapX=20;
	private int iBtnIniGapY=4;
	private int iIniTop=43;
	// Reference height for scaling, raised to 1136 on tall screens in the default layout.
	private int iFrameHeigth=960;
	// Title size in design units, turned into pixels by heightPixels / iFrameHeigth.
	private float fFontSize=40f;
	// When both are above zero, the dialog takes a fixed size instead of filling the screen.
	protected static int needWidth=0;
	protected static int needHeight=0;
	// Runs on the main looper: what 1 shows the progress bar, 2 hides it, 3 shows an alert with
	// msg.obj as its text.
	public Handler handlerMsg=null;
	protected static String strUrl="";
	protected static String strTitle="";
	protected static String strNeedRotate="";
	// The constructor casts the context, so it must be an Activity or a ClassCastException
	// follows.
	private Activity mainActivity=null;
	public MyWebView(Context ctx) {
		super(ctx,iWndStyle);
		mainActivity=(Activity)ctx;
	}

	// Chooses the rotated layout when the flag is "1", otherwise the default one, and clears any
	// fixed size.
	public static void InitInfo(String strKey_Url,String strKey_Title,String strKey_NeedRotate)
	{
		strUrl=strKey_Url;
		strTitle=strKey_Title;
		strNeedRotate=strKey_NeedRotate;
		needWidth=0;
		needHeight=0;
		System.out.println("MyWebView InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
	}
	
	// Width and height are in 640x960 design units; Integer.valueOf throws NumberFormatException
	// on non-numeric text. Example: width 320 on a 1080-pixel-wide screen gives a 540-pixel
	// dialog.
	public static void InitInfo(String strKey_Url,String strKey_Title,String strKey_Width,String strKey_Height)
	{
		strUrl=strKey_Url;
		strTitle=strKey_Title;
		strNeedRotate="0";
		needWidth = Integer.valueOf(strKey_Width);
		needHeight = Integer.valueOf(strKey_Height);
		System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+needWidth+",StrHeight="+needHeight);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		
		System.out.println("MyWebView onWindowFocusChanged "+hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after an alert or chooser closes, so the immersive flags are set again
        // each time.
        if (hasFocus) {
        	Window mWindow = getWindow();
        	View decorView = mWindow.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("MyWebView onCreate"+",strNeedRotate"+strNeedRotate);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The back key then does not dismiss the dialog; onKeyDown handles it instead.
        setCancelable(false); 
        setContentView(GetResId.getResId_Layout(mainActivity,"webview"));
		proBar = (ProgressBar)findViewById(GetResId.getResId_Id(mainActivity,"loadingbar"));
		proBar.setVisibility(View.GONE);
		DisplayMetrics dm=new DisplayMetrics();
		// getRealMetrics includes the system bar areas; on failure the plain metrics are used.
		try {
            if(Build.VERSION.SDK_INT >=17)
            {
                mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            }
            else
            {
            	mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
		iDisWidth=dm.widthPixels;
		iDisHeight=dm.heightPixels;
		// Very wide screens, such as 2340x1080 (ratio 2.17), widen the button gap from 20 to 80
		// design units; fixed-size mode overwrites this gap.
		float ratio=iDisWidth*1.0f/iDisHeight;
		if(ratio>2.0f)
		{
			System.out.println("MyWebView onCreate ratio "+ratio);
			iBtnIniGapX+=60;
		}
		layout_parent = (RelativeLayout) findViewById(GetResId.getResId_Id(mainActivity,"webViewRelativeLayout"));
		ViewTreeObserver vto=layout_parent.getViewTreeObserver();
		btnForward = (Button)findViewById(GetResId.getResId_Id(mainActivity,"btnForward"));
		btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,"ad_btn_other_0"));
		int iTopHeight=0;
		if(strNeedRotate.equalsIgnoreCase("1"))
		{
			// Example: height 1080 gives a bar of 83 px and a scale of 1.93, so the button is
			// 123x77 with gaps of 38 and 7.
			iTopHeight=(dm.heightPixels/13);
			float fScale=iTopHeight*1.0f/iIniTop;
			iBtnWidth=(int)(iBtnIniWidth*fScale);
			iBtnHeight=(int)(iBtnIniHeight*fScale);
			iBtnX=(int)(iBtnIniGapX*fScale);
			iBtnY=(int)(iBtnIniGapY*fScale);
		}
		else if(needWidth>0&&needHeight>0) {
			iIniTop = 55;
			iBtnIniWidth=43;
			iBtnIniHeight=42;
			iBtnIniGapX=470;
			iBtnIniGapY=2;
			// Example on 1080x1920: bar 55/960*1920 = 110 px, button 43/640*1080 = 72 px wide.
			iTopHeight = (int) (iIniTop / 960.0f * dm.heightPixels);
			iDisWidth = (int) (needWidth / 640.0f * dm.widthPixels);
			iDisHeight = (int) (needHeight / 960.0f * dm.heightPixels);
			Window win = getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			// The window is centred and resized, and iDisWidth/iDisHeight now hold the dialog
			// size, so the bar and web area fill the dialog.
			win.setGravity(Gravity.CENTER);
			params.width = iDisWidth;
			params.height = iDisHeight;
			win.setAttributes(params);
			fFontSize=30f;
			iBtnWidth = (int) (iBtnIniWidth / 640.0f * dm.widthPixels);
			iBtnHeight = (int) (iBtnIniHeight / 960.0f * dm.heightPixels);
			// Multiplies before dividing in int so less precision is lost: 470*1080/640 = 793.
			iBtnX = iBtnIniGapX*dm.widthPixels/640;
			iBtnY = iBtnIniGapY*dm.heightPixels/iFrameHeigth;
			layout_parent.setBackgroundResource(GetResId.getResId_Drawable(mainActivity, "ad_top_bar"));
			btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity, "ad_btn_return_0"));
		}
		else
		{
			float fScale=dm.heightPixels*1.0f/dm.widthPixels;
			// Example: 1920/1080 = 1.78 selects 1136, so the bar is 43*1920/1136 = 72 px and the
			// button is 108x67.
			if(fScale>1.65)
				iFrameHeigth=1136;
			iTopHeight=iIniTop*dm.heightPixels/iFrameHeigth;
			iBtnWidth=iBtnIniWidth*dm.widthPixels/640;
			iBtnHeight=iBtnIniHeight*dm.heightPixels/iFrameHeigth;
			iBtnX=iBtnIniGapX*dm.widthPixels/640;
			iBtnY=iBtnIniGapY*dm.heightPixels/iFrameHeigth;
		}
		// Applies to all three modes; fixed-size mode starts from 30 with a reference of 960, so
		// 1920 pixels of height give 60 px.
		fFontSize=fFontSize*dm.heightPixels/iFrameHeigth;
		TextView title = (TextView)this.findViewById(GetResId.getResId_Id(mainActivity,"title"));
		title.setText(strTitle);
		layout_parent.getLayoutParams().height=iTopHeight;
		layout_parent.getLayoutParams().width=iDisWidth;
		layout_webview = (FrameLayout) findViewById(GetResId.getResId_Id(mainActivity,"webViewFrameLayout"));
		// Layout params are changed in place, before the dialog is first laid out.
		layout_webview.getLayoutParams().height=iDisHeight-iTopHeight;
		layout_webview.getLayoutParams().width=iDisWidth;
		// Runs after the first layout pass and removes itself, so later layouts do not apply the
		// margins and size again.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout(){
				layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams button_params = (RelativeLayout.LayoutParams)btnForward.getLayoutParams();
		    	button_params.setMargins(iBtnX, iBtnY, 0, 0);
		    	button_params.width=iBtnWidth;
		    	button_params.height=iBtnHeight;
		    	btnForward.setLayoutParams(button_params);
				TextView title = (TextView)findViewById(GetResId.getResId_Id(mainActivity,"title"));
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,fFontSize);
				
			}
		});
		handlerMsg=new Handler( mainActivity.getMainLooper()) {
    		@Override
    		public void handleMessage(Message msg) {
    			if(msg.what ==1){
    				proBar.setVisibility(View.VISIBLE);
    			}
    			else if(msg.what ==2){
    				proBar.setVisibility(View.GONE);
    			} 
    			else if(msg.what ==3){
    				// The page's alert text arrives through message 3, because onJsAlert does not
    				// run this dialog code directly.
    				AlertDialog alertDialog = new AlertDialog.Builder(mainActivity) 
    				.setTitle("提示").setMessage((String)msg.obj)
    				.setPositiveButton("确定", null) 
    				.create(); 
    				alertDialog.show();
    			}
    		}
    	};
		webView = (WebView)findViewById(GetResId.getResId_Id(mainActivity,"webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		webView.clearHistory();
		// Plugin state is only set on API 18 and below.
		if (Build.VERSION.SDK_INT <= 18) 
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);	  
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Exposes every @JavascriptInterface method of this dialog to page script as callByJs.
		webView.addJavascriptInterface(this, "callByJs");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
		// Together with clearCache before the load, each page is fetched from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url)  {
				// URLs on strUrl's host load here; the others go to openOutside. Returning true
				// means the WebView never navigates on its own through this path.
				if(!openOutside(url))
					view.loadUrl(url);
				return true;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
	        {
				// a redirect of a page that loads here is followed here
				if(webResourceRequest.isRedirect())
					return false;
	            // The platform's WebViewClient passes non-redirect requests on to the String
	            // overload above.
	            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
	        }
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
               bPageIsLoaded=false;
			   handlerMsg.sendEmptyMessage(1);
               super.onPageStarted(view, url, favicon);
            }
			@Override
			public void onPageFinished(WebView view, String url) {
				bPageIsLoaded=true;
				handlerMsg.sendEmptyMessage(2);	
				// about:blank does not make the WebView visible.
				if(!url.equalsIgnoreCase("about:blank"))
					webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				System.out.println("MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
			}
		
        });
		webView.setWebChromeClient(new WebChromeClient() {
			// A page's request for a new window gets an unshown WebView whose first navigation is
			// sent into the main webView or outside.
			public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
		    WebView newWebView = new WebView(view.getContext());
			newWebView.setWebViewClient(new WebViewClient() {
                    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
                        if(!openOutside(url))
                            webView.loadUrl(url);
                        return true;
                    }
			    });
			    // Hands the new WebView back to the requesting page; sendToTarget completes the
			    // request.
			    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			    transport.setWebView(newWebView);
			    resultMsg.sendToTarget();
			    return true;
		        }
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Message msg=new Message();
				msg.what=3;
				msg.obj=message;
				handlerMsg.sendMessage(msg);
				// Confirmed at once so the script goes on without waiting for the user to close
				// the alert.
				result.confirm();
				return true;
			}
			// Returns without opening a chooser while an earlier callback is still stored;
			// acceptType is not used.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if(mUploadMessage != null)
					return;
	            mUploadMessage = uploadMsg;
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType("*/*");
	            mainActivity.startActivityForResult(Intent.createChooser(i, "请选择文件"),
	            		999);
	        }
			
			// Both extra overloads forward to the two-argument form, dropping capture.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {    
	            openFileChooser(uploadMsg, "");   
	        }             
	      
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
	        	System.out.println("openFileChooser");
	        	openFileChooser(uploadMsg, acceptType);                 
	        }
			@SuppressLint("NewApi")
			@Override
	        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
				mUploadMessages = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType("*/*");
	            mainActivity.startActivityForResult(Intent.createChooser(i, "请选择文件"),
	            		999);
				return true;
			}
					 });
		// Every download URL is handed to openApk as a view intent.
		webView.setDownloadListener(new MyWebViewDownLoadListener());  
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadUrl(strUrl);
		// Swaps the button image on press and release, with the two images reversed in fixed-size
		// mode. Returning false leaves normal button handling in place; cancel and outside events
		// change nothing.
		btnForward.setOnTouchListener(new  View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN ) {
					if(needWidth>0&&needHeight>0)
						btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,"ad_btn_other_0"));
					else
					    btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,"ad_btn_other_1"));
				}
				else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
				          || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						if(event.getAction()==MotionEvent.ACTION_UP) {
							if (needWidth > 0 && needHeight > 0)
								btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity, "ad_btn_other_1"));
							else
								btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity, "ad_btn_other_0"));
							if (!bQuitReqIsSend) {
								if (!bPageIsLoaded)
									webView.stopLoading();
								// For one fixed title the dialog stays open and loads a chat page
								// with the bridge removed; any other title posts the quit request.
								if(strTitle.equals("在线提问")){
									System.out.println("在线提问");
									// Current milliseconds make each chat request URL distinct.
									String ts=String.valueOf(System.currentTimeMillis());
									// the chat page is not the game's: it gets no bridge
									webView.removeJavascriptInterface("callByJs");
									webView.loadUrl("http://chat56.live800.com/live800/ChaterServer?cmd=202&companyID=YOUR_COMPANY_ID&visitorIDInSession=YOUR_COMPANY_IDchater&rpcImageId="+ts);
								}
								else{
									bQuitReqIsSend = true;
									Message msg = new Message();
									// The dialog only asks for quitting; it does not dismiss
									// itself here.
									msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
									AndroidApi.handlerMsg.sendMessage(msg);
								}
							}
						}
					}
					return false;
				}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back goes back in history when it can, otherwise it posts the quit request once; super
		// is not called for back.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}
			else
			{
				if(!bQuitReqIsSend) {
					bQuitReqIsSend = true;
					Message msg = new Message();
					msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
					AndroidApi.handlerMsg.sendMessage(msg);
				}
			}
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@JavascriptInterface
	public void startFunction() {
		System.out.println("js调用了java函数startFunction");
		// page script calls on the bridge's thread, and the WebView answers on its own
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Page script can ask to quit, but this is honoured only when the WebView has no
				// history to go back to.
				if(!bQuitReqIsSend) {
					if(!webView.canGoBack()) {
						bQuitReqIsSend = true;
						Message msg = new Message();
						msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
						AndroidApi.handlerMsg.sendMessage(msg);
					}
				}
			}
		});
	}

	// Only pages of the host that the game opened load here, where page script reaches callByJs;
	// the others open in the browser.
	private boolean openOutside(String url) {
		if(TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(strUrl).getHost()))
			return false;
		openApk(url);
		return true;
	}

	@JavascriptInterface
	public void openApk(String strParam) {
		Log.v("Unity", "call_by_js->" + strParam);
		Uri uri = Uri.parse(strParam);
		Intent intent = new  Intent(Intent.ACTION_VIEW,uri);
		// only to what takes links from web pages, and nothing when none takes this one
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			mainActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void CallbackByJS(String strParam,String strIfQuit) {
		System.out.println("js调用了java函数CallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
		if(strIfQuit.equalsIgnoreCase("true")) {
			if(!bQuitReqIsSend) {
				bQuitReqIsSend = true;
				Message msg = new Message();
				msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
				AndroidApi.handlerMsg.sendMessage(msg);
			}
		}
		if(strParam.length()>0){
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_PARAM;
			msg.obj=strParam;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void CallbackByJSForWXEnjoy(String strParam,String strContent,String strUrl,String strShareType) {
		System.out.println("js调用了java函数CallbackByJSForWXEnjoy,strParam="+strParam+",strContent="+strContent+",strUrl="+strUrl+",strShareType="+strShareType);
		String strPackageName=AndroidApi.GetSelfPackageName();
		// Only under one fixed own package name, and only for share types "2" and "4", is the call
		// passed to AndroidApi.GameShare; other cases do nothing. The strUrl parameter hides the
		// static field.
		if(strPackageName.equalsIgnoreCase("com.pelranor.lobby")) {
			if (strShareType.equalsIgnoreCase("2") || strShareType.equalsIgnoreCase("4")) {
				AndroidApi.GameShare(strShareType, "",strParam,strContent,strUrl,"YOUR_WX_APP_ID","","");
			}
		}
	}

	// Reads over the network on the calling thread and joins lines without separators. On a
	// malformed URL or read error it returns whatever was read, possibly "".
	public String getHtmlSource(String strurl){
		StringBuffer result = new StringBuffer();
		
		try {
			URL url = new URL(strurl);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
			String temp="";
			while((temp=in.readLine())!=null){
				result.append(temp);
			}
			in.close();
		} catch (MalformedURLException e) {
			System.out.println("你输入的URL格式有问题！请仔细输入");
		}catch (IOException e){
			e.printStackTrace();
		}
		return result.toString();
	}
	
	 // Joins every title element's text; "." does not cross line breaks, which getHtmlSource has
	 // already removed. Example: "<title>A</title>x<title>B</title>" gives "AB".
	 public String getTitle(String content){
	        String title="";
	        List<String> temp=new ArrayList<String>();
	        Pattern pat= Pattern.compile("<title>.*?</title>");//定义匹配总标题正则表达式的规则
	        Matcher mat=pat.matcher(content);
	        while(mat.find()){
	            temp.add(mat.group());
	        }
	        for (int i = 0; i < temp.size(); i++) {
	            title +=temp.get(i);
	        }
	        return outTag(title);//outTag用来去除<>标记
	    }
	    
	 // Removes every <...> tag with a non-greedy match: "<b>Hi</b>" becomes "Hi".
	 public String outTag(String beString){
		    String str1 = "<.*?>";
		    String str2="";
		    Pattern pat3= Pattern.compile(str1);
		    Matcher mat3=pat3.matcher(beString);
		    str2= mat3.replaceAll("");
		    return str2;

	    }
	 
	 // Touches a view, so it must be called on the UI thread. The parameter hides the static
	 // strTitle, which stays unchanged for the button's title check.
	 public void ChangeTitle(String strTitle)
	 {
		 TextView title = (TextView)this.findViewById(GetResId.getResId_Id(mainActivity,"title"));
		 title.setText(strTitle);
	 }
	 
	private class MyWebViewDownLoadListener implements DownloadListener {
	  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                                    String contentDisposition, String mimetype,  
                                    long contentLength) {  
           openApk(url);
           
        }  
    }  
}
