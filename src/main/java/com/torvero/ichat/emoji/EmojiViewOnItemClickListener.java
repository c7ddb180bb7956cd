/*
 * Callback for a tapped emoji, receiving its overall index, its name and its resource id.
 */
package com.torvero.ichat.emoji;

public interface EmojiViewOnItemClickListener {
	void onItemClick(int postion, String emojiName,int emojiRex);
}
