/*
 * Tells whether the device has a connected network right now, asking ConnectivityManager.
 */
package busy.ranshine.juyouhui.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWorkIsAvailable {
	/** True when a network is connected. */
	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and a missing active network both count as offline rather than as an
		// error.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
