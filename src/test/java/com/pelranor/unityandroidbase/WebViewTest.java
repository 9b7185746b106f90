/*
 * Drives the MyWebView dialog that AndroidApi.OpenWebView and WebViewDlgMsg.ShowWebViewDlg open,
 * in a landscape configuration unless a test changes it. The tests cover its title and loaded URL,
 * waiting for the screen to turn, and closing by button, back key or page script with a report to
 * Unity. They also cover link and download handling, the file chooser result, and fetching a
 * page's source and title. Each test finds the dialog through ShadowDialog after draining the main
 * looper. The @After method sends the quit message so no dialog stays open into the next test.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The web page dialog. */
@Config(qualifiers = "land")
public class WebViewTest extends GameTestBase {
    @After
    public void closeTheKeptDialog() {
        // The quit message goes through the shared AndroidApi.handlerMsg; idling runs it before
        // the next test begins.
        AndroidApi.handlerMsg.sendEmptyMessage(AndroidApi.WEB_VIEW_QUIT_MSG);
        ShadowLooper.idleMainLooper();
    }

    private MyWebView shown() {
        // Draining first lets queued main-thread work run; the assertion then requires the newest
        // dialog to be a MyWebView that is showing.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyWebView && dialog.isShowing());
        return (MyWebView) dialog;
    }

    private static WebView webView(MyWebView dialog) {
        // Views are looked up by resource name through GetResId, using the dialog's own context.
        return dialog.findViewById(GetResId.getResId_Id(dialog.getContext(), "webView"));
    }

    private static String title(MyWebView dialog) {
        return ((TextView) dialog.findViewById(GetResId.getResId_Id(dialog.getContext(), "title"))).getText().toString();
    }

    @Test
    public void openWebViewShowsPageAndCloseButtonTellsUnity() {
        AndroidApi.OpenWebView("Notice", "http://localhost/notice.html", "1");
        MyWebView dialog = shown();
        assertEquals("Notice", title(dialog));
        assertEquals("http://localhost/notice.html", shadowOf(webView(dialog)).getLastLoadedUrl());

        AndroidApi.SetCallBack("WebObj", "OnWeb");
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP touch is sent, and it is enough to close the dialog. Unity receives
        // "1|nothing" at the object and method that SetCallBack named.
        dialog.findViewById(GetResId.getResId_Id(activity, "btnForward"))
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertUnityGot("WebObj", "OnWeb", "1|nothing");
    }

    @Test
    public void turnsTheScreenFirstThenShowsAndOpensTheSizedForm() throws Exception {
        // Starting in portrait, rotate "1" first requests landscape and holds the dialog back.
        RuntimeEnvironment.setQualifiers("port");
        AndroidApi.OpenWebView("Turn", "http://localhost/turn.html", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // After 700 ms and a drained looper there is still no dialog, because the configuration
        // has not turned yet.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        RuntimeEnvironment.setQualifiers("land");
        // The dialog appears only once the configuration reads landscape; waitFor polls until it
        // does.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MyWebView dialog = shown();
        assertEquals("Turn", title(dialog));
        closeTheKeptDialog();

        // rotate "0" from landscape asks for portrait and waits for it
        AndroidApi.OpenWebView("Back", "http://localhost/back.html", "0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("port");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        MyWebView portrait = shown();
        assertEquals("Back", title(portrait));
        closeTheKeptDialog();

        // width and height from portrait: the sized form, scaled from 640x960
        WebViewDlgMsg.ShowWebViewDlg(activity, "Sized", "http://localhost/sized.html", "0", "320", "480");
        MyWebView sized = shown();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(320 * width / 640, sized.getWindow().getAttributes().width);
    }

    @Test
    public void backKeyAndJsQuitCloseAndNextOpenIsFresh() throws Exception {
        AndroidApi.OpenWebView("First", "http://localhost/a.html", "1");
        MyWebView first = shown();
        AndroidApi.SetCallBack("WebObj", "OnWeb");
        // The back key closes the dialog and sends the same report as the close button.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        assertUnityGot("WebObj", "OnWeb", "1|nothing");

        AndroidApi.OpenWebView("Second", "http://localhost/b.html", "1");
        MyWebView second = shown();
        // A different instance shows the closed dialog is not reused.
        assertTrue(second != first);
        AndroidApi.SetCallBack("WebObj", "OnWeb");
        // A "true" second argument closes the dialog and reports like the close button; the
        // repeated call on a closing dialog must not throw.
        second.CallbackByJS("", "true");
        second.CallbackByJS("", "true");
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        assertUnityGot("WebObj", "OnWeb", "1|nothing");

        // page script reaches only what the bridge exposes
        AndroidApi.OpenWebView("Third", "http://localhost/c.html", "1");
        MyWebView third = shown();
        AndroidApi.SetCallBack("WebObj", "OnWeb");
        // The bridge is found by its JavaScript name, and the method must carry
        // @JavascriptInterface for page script to reach it.
        Object bridge = shadowOf(webView(third)).getJavascriptInterface("callByJs");
        Method start = bridge.getClass().getMethod("startFunction");
        assertTrue(start.isAnnotationPresent(JavascriptInterface.class));
        start.invoke(bridge);
        ShadowLooper.idleMainLooper();
        assertFalse(third.isShowing());
        assertUnityGot("WebObj", "OnWeb", "1|nothing");
    }

    @Test
    public void onlyTheOpenedHostLoadsWithTheBridge() {
        // Under this title the close button behaves differently, as the end of the test shows.
        AndroidApi.OpenWebView("在线提问", "http://localhost/help.html", "1");
        MyWebView dialog = shown();
        WebView page = webView(dialog);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Links on the opened host load in the same view without any intent. A link to another
        // host is not loaded; instead an outside activity is started with the URL as its data.
        client.shouldOverrideUrlLoading(page, "http://localhost/next.html");
        assertEquals("http://localhost/next.html", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.shouldOverrideUrlLoading(page, "http://other.example/page.html");
        assertEquals("http://localhost/next.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://other.example/page.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // the close button of the chat dialog loads the chat page, without the bridge
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(GetResId.getResId_Id(activity, "btnForward"))
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The chat page is on another host, and the callByJs interface is no longer registered on
        // the view.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://chat56.live800.com/"));
        assertNull(shadowOf(page).getJavascriptInterface("callByJs"));
    }

    @Test
    public void jsCallsAndLinksReachUnityAndIntents() {
        AndroidApi.OpenWebView("Js", "http://localhost/js.html", "1");
        MyWebView dialog = shown();
        AndroidApi.SetCallBack("WebObj", "OnWeb");
        // A "false" second argument leaves the dialog open and passes the first argument to Unity
        // unchanged.
        dialog.CallbackByJS("some text", "false");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertUnityGot("WebObj", "OnWeb", "some text");

        // openApk hands the URL to a browsable ACTION_VIEW intent rather than fetching it itself.
        dialog.openApk("http://localhost/game.apk");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/game.apk", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the next call shows openApk absorbs that failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.openApk("nothing-takes-this:link"); // and the game goes on
        shadowOf(activity.getApplication()).checkActivities(false);

        shadowOf(webView(dialog)).getDownloadListener()
                .onDownloadStart("http://localhost/file.zip", "agent", "", "application/zip", 10);
        assertEquals("http://localhost/file.zip", shadowOf(activity).getNextStartedActivity().getDataString());

        AndroidApi.iShareType = 0;
        // The last argument sets AndroidApi.iShareType, here 2 from the string "2".
        dialog.CallbackByJSForWXEnjoy("param", "content", "http://localhost/share", "2");
        assertEquals(2, AndroidApi.iShareType);

        dialog.ChangeTitle("Changed");
        assertEquals("Changed", title(dialog));
    }

    @Test
    public void fileChooserResultsReachThePage() {
        AndroidApi.OpenWebView("Files", "http://localhost/files.html", "1");
        MyWebView dialog = shown();
        final Uri[][] got = new Uri[2][];
        WebView page = webView(dialog);
        // The chooser must start an activity for result with request code 999, the code that the
        // activity's onActivityResult routes back to the page.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> got[0] = value, null);
        assertEquals(999, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(999, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[] { Uri.parse("content://files/1") }, got[0]);
        // The pending callback field is null after delivery, so a later result cannot reach the
        // same callback.
        assertNull(MyWebView.mUploadMessages);

        // got[1] starts non-null, so null afterwards proves the callback ran and received null for
        // a cancelled pick.
        got[1] = new Uri[0];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> got[1] = value, null);
        activity.onActivityResult(999, Activity.RESULT_CANCELED, null);
        assertNull(got[1]);
    }

    @Test
    public void htmlSourceAndTitleFromALoopbackServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><head>\n<title>Lobby <b>News</b></title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MyWebView dialog = new MyWebView(activity);
            String html = dialog.getHtmlSource("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The newline in the body is gone: lines are joined with nothing between them.
            assertEquals("<html><head><title>Lobby <b>News</b></title></head></html>", html);
            // getTitle takes the text inside the title element with inner tags removed, so "Lobby
            // <b>News</b>" becomes "Lobby News".
            assertEquals("Lobby News", dialog.getTitle(html));
            // A string that is not a URL yields an empty source instead of an exception.
            assertEquals("", dialog.getHtmlSource("not a url"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
