// Stand-in for the app's Alipay wrapper's PaySuccessListener (com.alipay.android.app.lib.alipay).
package com.alipay.android.app.lib.alipay;

public interface PaySuccessListener {
	void paySuccess();

	void payError(Object error);

	void payGiveUp();
}
