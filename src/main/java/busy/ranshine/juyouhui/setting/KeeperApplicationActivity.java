/*
 * Holds the current main screen by weak reference, so keeping it here never stops the activity
 * from being garbage-collected.
 */
package busy.ranshine.juyouhui.setting;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps the main screen that is showing now. */
public class KeeperApplicationActivity {
	/**
	 * Starts empty: get() on it gives null until SetMainActivity is called.
	 */
	private static WeakReference<Activity> s_main_activity = new WeakReference<Activity>(null);

	public static void SetMainActivity(Activity activity) {
		s_main_activity = new WeakReference<Activity>(activity);
	}
}
