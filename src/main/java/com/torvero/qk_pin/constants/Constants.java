package com.torvero.qk_pin.constants;

import android.widget.TabHost;

/**
 * App-wide state shared between screens.
 */
public class Constants {
	/** The main screen's tab host, set by MainActivity so other screens can switch tabs. */
	public static TabHost tabHost;
}
