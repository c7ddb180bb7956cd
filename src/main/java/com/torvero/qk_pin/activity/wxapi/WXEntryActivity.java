/*
 * Activity with no members of its own; WXCallbackActivity supplies all of its behavior.
 */
package com.torvero.qk_pin.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
