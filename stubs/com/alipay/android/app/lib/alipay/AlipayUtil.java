// Stand-in for the app's Alipay wrapper (com.alipay.android.app.lib.alipay.AlipayUtil): billing can't be had here, so every payment answers unpaid (payError).
package com.alipay.android.app.lib.alipay;

import android.app.Activity;

public class AlipayUtil {
	private final Activity mActivity;
	private final PaySuccessListener mListener;

	public AlipayUtil(Activity activity, PaySuccessListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void pay(final String subject, String body, String price, final String orderId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.payError("支付服务不可用，订单未支付：" + orderId + " " + subject);
			}
		});
	}
}
