/*
 * Shows chat connection and login events for one Activity in its status panel, which has three
 * states: hidden, waiting with a message, or error with a message. regListener installs a status
 * listener whose callbacks turn each event into a setNetStatus call that runs on the UI thread.
 * Network loss and login success are also passed to the screen's callback. Unlike NetCheck, there
 * is no toast and no saved timestamp. Call init first, regListener to listen, and unRegListener
 * when done.
 */
package com.torvero.ichat.ui.tools;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvero.ichat.api.ChatApi;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.NetUtils;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.ToastUtils;

public class NetCheckIM {
    public interface INetCallback {
        void onLoginSucess();

        void onNetError();
    }

    Activity context;
    INetCallback callback;

    public NetCheckIM(Activity context, INetCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void init() {
        // The panel is hidden first and shows the error only if the device reports no connection.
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
                NetCheckIM.this.setNetStatus(1, "本地网络没有打开.");
                if (NetCheckIM.this.callback != null) {
                    NetCheckIM.this.callback.onNetError();
                }
            }

            @Override
            public void onConnecting() {
                debug("Connecting");
                // Status 2 switches the panel to the wait layout, and the next success or failure
                // event replaces it.
                NetCheckIM.this.setNetStatus(2, "正在连接...");
            }

            @Override
            public void onConnectSucess() {
                debug("ConnectSucess");
            }

            @Override
            public void onConnectFailed() {
                debug("ConnectFailed");
                // Connect and login failures only show error text. The callback hears only about
                // network loss and login success.
                NetCheckIM.this.setNetStatus(1, "网络异常!");
            }

            @Override
            public void onLogining() {
                debug("Logining");
            }

            @Override
            public void onLoginSucess() {
                debug("LoginSucess");
                // Status 0 hides the whole panel, so the message passed here is never displayed.
                NetCheckIM.this.setNetStatus(0, "连接成功");
                if (callback != null) {
                    callback.onLoginSucess();
                }
            }

            @Override
            public void onLoginFailed() {
                debug("LoginFailed");
                NetCheckIM.this.setNetStatus(1, "无法连接到服务器!");
            }

        });
    }

    protected void setNetStatus(final int status, final String errMsg) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (status == 0) {
                    // The Activity's layout must provide every id looked up here, because the
                    // found views are used without a null check.
                    findViewById(getId("yst_page_error")).setVisibility(View.GONE);
                } else {
                    findViewById(getId("yst_page_error")).setVisibility(View.VISIBLE);

                    // Any status other than 0 and 2 takes the error branch, so 1 and any
                    // unexpected value look the same.
                    if (status == 2) {
                        // 等待
                        findViewById(getId("layout_page_error")).setVisibility(View.GONE);
                        findViewById(getId("layout_page_wait")).setVisibility(View.VISIBLE);
                        // An empty message keeps the previous wait text, and the same holds for
                        // the error text below.
                        if (errMsg != null && errMsg.length() > 0) {
                            ((TextView) findViewById(getId("yst_txt_wait"))).setText(errMsg);
                        }
                    } else {
                        // 错误
                        findViewById(getId("layout_page_error")).setVisibility(View.VISIBLE);
                        findViewById(getId("layout_page_wait")).setVisibility(View.GONE);

                        if (errMsg != null && errMsg.length() > 0) {
                            ((TextView) findViewById(getId("yst_txt_error"))).setText(errMsg);
                        }
                    }
                }
            }
        });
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
