/*
 * The start: runs the app as its users would here. Robolectric is the Android host: this starts
 * the backend stand-in, launches the MAIN/LAUNCHER activity, and prints the texts the screen shows
 * and the screen that it opened next. Run it with: mvn -q test -Dtest=AppStart
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start();
		connectServices(RuntimeEnvironment.getApplication());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity screen = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
		System.out.println("== " + launcher + " (server " + backend.host() + ")");
		print(screen.getWindow().getDecorView());
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		System.out.println("== opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		backend.stop();
	}

	/** Binds each service of the manifest to the real service, as Android does and Robolectric leaves to its host. */
	public static void connectServices(Application app) throws Exception {
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
			Intent intent = new Intent(app, type);
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
					Robolectric.buildService(type, intent).create().get().onBind(intent));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
