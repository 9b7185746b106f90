/*
 * Carries a dialog's title, message and confirm-button text, and posts them to
 * AndroidApi.handlerMsg as a Message tagged SHOW_COUTION_DLG_MSG.
 */
package com.pelranor.unityandroidbase;

import android.os.Message;

class CoutionDlgMsg {
    public CoutionDlgMsg(String strTitle, String strMsg, String strBtnConfirm) {
        this.strTitle = strTitle;
        this.strMsg = strMsg;
        this.strBtnConfirm = strBtnConfirm;
    }
    public String strTitle = null;
    public String strMsg = null;
    public String strBtnConfirm = null;

    /**
     * Usable from a worker thread such as the download thread; AndroidApi.handlerMsg must be
     * non-null first, otherwise sendMessage throws NullPointerException.
     */
    static void ShowCoutionDlg(String strTitle,String strMsg,String strBtnConfirm)
    {
        Message message = new Message();
        message.what = AndroidApi.SHOW_COUTION_DLG_MSG;
        message.obj = new CoutionDlgMsg(strTitle,strMsg,strBtnConfirm);
        AndroidApi.handlerMsg.sendMessage(message);
    }
}
