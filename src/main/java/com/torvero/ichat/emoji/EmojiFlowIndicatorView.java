/*
 * Subclasses the qk_pin indicator with only the inflation constructor, so XML layouts can use it
 * under this package's name.
 */
package com.torvero.ichat.emoji;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 表情页的页码圆点,与 com.torvero.qk_pin.emoji.EmojiFlowIndicatorView 相同
 */
public class EmojiFlowIndicatorView extends com.torvero.qk_pin.emoji.EmojiFlowIndicatorView {

	public EmojiFlowIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
