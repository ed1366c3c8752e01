/*
 * Stand-in for the ShareSDK library, which no package registry here serves. Sharing goes through
 * the system share chooser (see OnekeyShare), which needs nothing set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
