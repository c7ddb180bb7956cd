package com.torvero.qk_pin.emoji;

/**
 * Called with the overall index, page*21+position in EmojiView.
 */
public interface EmojiViewOnItemClickListener {
/**
 * 获取点击的表情
 * @param id 表情是第几个表情
 * @param name 表情对应的字符
 * @param emoji_id 表情对应的图片id
 */
  void onItemClick(int id,String name,int emoji_id);
}
