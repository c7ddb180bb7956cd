package com.torvero.yst;

/** Automatic generated resource index */
public final class R {

	/** Drawable resource index */
	public static final class drawable {

		/** drawable/user_default */
		public static final int user_default = 0x7f020220;

		/** drawable/emoji_def */
		public static final int emoji_def = 0x7f02011c;

	}
}
