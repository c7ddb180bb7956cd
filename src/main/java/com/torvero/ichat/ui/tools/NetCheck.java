/*
 * Tracks chat connection and login events for one Activity and shows them in that Activity's error
 * panel, whose views are found by resource name through ResUtils. regListener installs a status
 * listener whose callbacks update the panel on the UI thread and notify the screen on login
 * success or network loss. On connect or login failure they show a toast at most once a minute.
 * The minute is measured against a timestamp saved through XmlUtils, and every setNetStatus call
 * rewrites it, so any status change also restarts the toast interval. Call init to set the panel's
 * first state, regListener to listen, and unRegListener when done.
 */
package com.torvero.ichat.ui.tools;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.utils.DateUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NetUtils;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.ToastUtils;
import com.torvero.ichat.utils.XmlUtils;

import java.util.Date;

public class NetCheck {
    public interface INetCallback {
        void onLoginSucess();

        void onNetError();
    }

    Activity context;
    INetCallback callback;

    public NetCheck(Activity context, INetCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void init() {
        // The panel is hidden first and shows the error only if the device reports no connection.
        // Both calls also reset the toast timer.
        setNetStatus(0, "");
        if (!NetUtils.getInstance(context).isNetworkConnected()) {
            setNetStatus(1, "本地网络没有打开.");
        }
    }

    ChatListenerManager.ListenerNetworkStatus listener;

    public void unRegListener() {
        ChatListenerManager.getInstance().removeListenerNetworkStatus(listener);
    }

    public void regListener() {
        if (ChatApi.instance == null) {
            error("ChatApi.instance is null!");
            return;
        }
        // Each call adds another listener, so this should be called once per screen, and
        // unRegListener called when the screen is destroyed.
        ChatApi.instance.addListenerNetworkStatus(listener = new ChatListenerManager.ListenerNetworkStatus() {

            @Override
            public void onNetworkOpen() {
                debug("yst: open network");
            }

            @Override
            public void onNetworkClose() {
                debug("yst: close network");
                // Only network loss reaches onNetError. Connect and login failures go only to the
                // throttled toast.
                setNetStatus(1, "本地网络没有打开.");
                if (callback != null) {
                    callback.onNetError();
                }
            }

            @Override
            public void onConnecting() {
                debug("Connecting");
            }

            @Override
            public void onConnectSucess() {
                debug("ConnectSucess");
            }

            @Override
            public void onConnectFailed() {
                debug("ConnectFailed");
                NetCheck.this.showOpenfireError();
            }

            @Override
            public void onLogining() {
                debug("Logining");
            }

            @Override
            public void onLoginSucess() {
                debug("LoginSucess");
                NetCheck.this.setNetStatus(0, "连接成功");
                if (callback != null) {
                    callback.onLoginSucess();
                }
            }

            @Override
            public void onLoginFailed() {
                debug("LoginFailed");
                NetCheck.this.showOpenfireError();
            }
        });
    }

    // Shows the toast at most once a minute
    protected void showOpenfireError() {
        long diffSec = getErrDiffSecond();
        error("连接失败啦，估计后台of服务器关闭了，上次服务器连接异常时间到目前为[秒]：" + diffSec);
        // A failure 40 s after the saved time only logs and keeps the old timestamp. One 65 s
        // after it shows the toast and saves the new time, which starts a fresh 60 s window.
        if (diffSec >= 60) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "服务器连接异常!");
                }
            });
            saveDiffTime();
        }
    }

    protected void setNetStatus(final int status, final String errMsg) {
        // Because the time is saved here, a failure within 60 s of init or of any status change
        // shows no toast.
        saveDiffTime();
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (status == 0) {
                    // Only status 0 is treated specially; any other value shows the error layout
                    // and hides the wait layout. The Activity's layout must contain these ids,
                    // because the found views are used without a null check.
                    findViewById(getId("yst_page_error")).setVisibility(View.GONE);
                } else {
                    findViewById(getId("yst_page_error")).setVisibility(View.VISIBLE);
                    findViewById(getId("layout_page_error")).setVisibility(View.VISIBLE);
                    findViewById(getId("layout_page_wait")).setVisibility(View.GONE);
                    // An empty message keeps whatever error text was shown before.
                    if (errMsg != null && errMsg.length() > 0) {
                        ((TextView) findViewById(getId("yst_txt_error"))).setText(errMsg);
                    }
                }
            }
        });
    }

    final static String const_err_diff_time = "err_diff_time";

    protected void saveDiffTime() {

        String snow = DateUtils.formatDateTime(new Date());
        XmlUtils.saveToXml(context, const_err_diff_time, snow);
        Lg.info("        const_err_diff_time=" + snow);

    }

    protected long getErrDiffSecond() {
        String snow = DateUtils.formatDateTime(new Date());
        Date preRunTime = null;

        // The default is the current time in the same format, so with nothing stored the
        // difference comes out near 0, not large. A value that fails to parse also yields 0.
        String tmp = XmlUtils.getFromXml(context, const_err_diff_time, snow);
        Lg.info("       const_err_diff_time=" + tmp);
        if (tmp != null && tmp.length() > 0) {
            try {
                preRunTime = DateUtils.parseDateTime(tmp);
            } catch (Exception e) {
            }
        }
        return (preRunTime == null) ? 0 : DateUtils.getDiffSecond(DateUtils.now(), preRunTime);
    }

    public int getId(String id) {
        return ResUtils.getId(context, id);
    }

    private View findViewById(int id) {
        return context.findViewById(id);
    }

    protected void showMsg(String text) {
        ToastUtils.show(context, text);
    }

    protected void debug(String msg) {
        Lg.debug(msg);
    }

    protected void error(String msg) {
        Lg.error(msg);
    }

    protected void error(Exception e) {
        Lg.error(e);
    }
}
