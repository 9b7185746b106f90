/*
 * Downloads a package from a URL on a worker thread into the app's files directory, while a
 * horizontal progress dialog that back and outside taps cannot dismiss shows progress. The
 * dialog's Cancel button sets a stop flag that the worker polls between reads. A partial file
 * modified within the last 15 minutes is resumed with an HTTP Range request; otherwise the file is
 * rewritten from the start. When the resumed length plus the bytes read equals the server's
 * content length, the file path goes to AndroidApi.InstallApp. Failure paths clear bIsDownLoading,
 * close the dialog and post a caution dialog through CoutionDlgMsg.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class DownLoadApk {
    private static ProgressDialog progressDialog;
    /**
     * Blocks a second Download while one runs; it is set true just before the worker starts, and
     * each exit path the worker handles sets it false.
     */
    private static volatile boolean bIsDownLoading = false;
    private static String strDownloadURL="";
    private static String strDownloadAppName="";
    private static Activity mainActivity;
    /**
     * Set by the Cancel button and polled by the worker before each read; the worker resets it to
     * false when it stops.
     */
    private static volatile boolean bStopDownload = false;
    private static Thread threadDownload;
    private static String TAG = "DownLoadApk";
    public static void Download(String strURL, String strTitle,Activity activity)
    {
        // A repeated call while a download is running is ignored without any message.
        if (bIsDownLoading)
        {
            return;
        }
        if(strURL == null || strURL.isEmpty())
        {
            CoutionDlgMsg.ShowCoutionDlg("错误","获取下载链接失败","确定");
            return;
        }
        Log.v("Unity","DownLoadApk Download:"+strURL+"|" + strTitle);
        strDownloadURL = strURL;
        mainActivity = activity;

        // The file name is the text after the last '/', so a path ending in /dl/game.apk gives
        // game.apk; with no slash, lastIndexOf gives -1 and the whole string is used.
        strDownloadAppName= strDownloadURL.substring(strDownloadURL.lastIndexOf("/")+1);
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
        progressDialog.setTitle(strTitle);// 设置标题
        progressDialog.setMessage("正在下载" + strDownloadAppName + "，请稍候，" +
                "完成后会自动跳转到安装界面");
        progressDialog.setCancelable(false);// 设置是否可以通过返回键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The worker notices the flag only before its next read, so a blocked read can
                // delay the stop by up to the 10 s read timeout.
                progressDialog.cancel();
                if (threadDownload != null && threadDownload.isAlive())
                {
                    progressDialog.setMessage("正在中止下载,请稍候");
                    bStopDownload = true;
                }
            }
        });
        progressDialog.show();

        threadDownload = new Thread() {
            @Override
            public void run() {
                try {
                    // This check gates the whole download; if it fails, the else branch reports
                    // that storage is unusable.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // in the app's own folder, where no other app can swap the package
                        File fileLocal = new File(mainActivity.getFilesDir(),
                                strDownloadAppName);
                        long iLocalFileLen = 0;
                        // iLocalFileLen stays 0, meaning a fresh download, when the file is
                        // missing, empty or older than 15 minutes (15*60*1000 = 900000 ms).
                        if (fileLocal.length() > 0) {
                            Date now = new Date();
                            Date lastModifyDate = new Date(fileLocal.lastModified());
                            // a partial file is only resumed if it was modified within the last 15 minutes
                            if(now.getTime() - lastModifyDate.getTime() <= (15*60*1000)){
                                iLocalFileLen = fileLocal.length();
                            }

                        }

                        URL url = new URL(strDownloadURL);
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(10 * 1000);

                        FileOutputStream outStream = null;

                        // getContentLength returns -1 when the server sends no length, and the
                        // check below treats that as a failure.
                        long iTotalLen = conn.getContentLength();
                        long iNeedDownLen = iTotalLen;
                        long iTotalReadLen = 0;
                        if (iTotalLen <= 0) {
                            bIsDownLoading = false;
                            progressDialog.cancel();
                            CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，无法获取安装包大小 ，请检查您的网络稍候再试","确定");
                            return;
                        }
                        // If the local length already equals the total, nothing is read and the
                        // final check installs the existing file directly.
                        if (iTotalLen != iLocalFileLen) {
                            InputStream inputStream = null;
                            // A local file that is longer than the server's copy, or is empty, is
                            // truncated and downloaded whole from the first connection;
                            // iLocalFileLen is zeroed so the progress and the final sum count only
                            // new bytes.
                            if (iLocalFileLen > iTotalLen || iLocalFileLen == 0) {

                                outStream = new FileOutputStream(fileLocal,
                                        false);
                                inputStream = conn.getInputStream();
                                iNeedDownLen = iTotalLen;
                                iLocalFileLen = 0;

                            } else {
                                outStream = new FileOutputStream(fileLocal,
                                        true);

                                // Resuming needs a new connection because request headers must be
                                // set before connecting, and getContentLength above already
                                // connected. With 4,000,000 total and 1,500,000 local, the header
                                // is bytes=1500000- and the expected length is 2,500,000.
                                conn.disconnect();
                                conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setConnectTimeout(5 * 1000);
                                conn.setReadTimeout(10 * 1000);
                                conn.setRequestProperty("Range", "bytes="
                                        + iLocalFileLen + "-");
                                iNeedDownLen = conn.getContentLength();

                                inputStream = conn.getInputStream();
                            }
                            System.out.println("ready to down iTotalLen "
                                    + iTotalLen + " iLocalFileLen "
                                    + iLocalFileLen + " iNeedDownLen "
                                    + iNeedDownLen);
                            // Progress is counted in units of 1000 bytes so that it fits in an
                            // int: 4,000,000 bytes gives a max of 4000.
                            progressDialog
                                    .setMax((int) (iTotalLen / 1000));

                            progressDialog
                                    .setProgress((int) (iLocalFileLen / 1000));
                            if (inputStream == null) {
                                bIsDownLoading = false;
                                progressDialog.cancel();
                                outStream.close();
                                CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，无法获取数据请检查您的网络稍候再试","确定");
                                return;
                            }

                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while (true) {
                                // On cancel the worker closes both streams and returns without the
                                // final check, leaving the partial file to be resumed within 15
                                // minutes.
                                if (bStopDownload)
                                {
                                    bStopDownload = false;
                                    bIsDownLoading = false;
                                    progressDialog.cancel();
                                    outStream.close();
                                    inputStream.close();
                                    return;
                                }
                                len = inputStream.read(buffer);
                                // read returns -1 at end of stream; the loop then ends and the
                                // totals are compared below.
                                if (len <= 0) {
                                    inputStream.close();
                                    outStream.close();
                                    break;
                                }
                                outStream.write(buffer, 0, len);
                                iTotalReadLen += len;
                                progressDialog.setProgress((int)(( iTotalReadLen + iLocalFileLen) / 1000));
                            }
                        }
                        // In the resume example, 1,500,000 local plus 2,500,000 read equals
                        // 4,000,000, so the file is installed; any shortfall goes to the error
                        // branch.
                        if (iTotalReadLen + iLocalFileLen == iTotalLen) {
                            //install apk
                            bIsDownLoading = false;
                            progressDialog.cancel();
                            Log.d("", "fileLocal path  = " + fileLocal.getPath());
                            AndroidApi.InstallApp( fileLocal.getPath());

                        } else {
                            // error
                            bIsDownLoading = false;
                            progressDialog.cancel();
                            CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，请检查您的网络并重试","确定");
                        }

                    } else {
                        bIsDownLoading = false;
                        progressDialog.cancel();
                        CoutionDlgMsg.ShowCoutionDlg("错误","SD卡无法使用，请确定SD卡可用后重试","确定");
                    }

                } catch (Exception e) {
                    // Exceptions from connecting, reading or writing all end here, and the partial
                    // file is left on disk.
                    e.printStackTrace();
                    bIsDownLoading = false;
                    progressDialog.cancel();
                    CoutionDlgMsg.ShowCoutionDlg("错误","更新出现异常，请稍后再试","确定");
                }

            }
        };
        // The flags are set before start, so a second Download call made right after this one
        // returns is rejected.
        bStopDownload = false;
        bIsDownLoading = true;
        threadDownload.start();
    }
}
