/*
 * Robolectric tests of app start. The launcher entry must be main_account_homepage, which shows
 * the Taobao login text and goes on to the login page. Every activity in the manifest must also
 * start with a generic name/url intent without writing to the error log.
 */
package busy.ranshine.juyouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import busy.ranshine.juyouhui.frame.main_account_homepage;
import busy.ranshine.juyouhui.frame.sundry_login_page;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.trasin.juyouhui.R;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherOpensAccountHomeThenLogin() {
		// Limited to this package so only the app's own launcher activity is found; the first
		// match is taken as the entry.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(main_account_homepage.class.getName(), found.get(0).activityInfo.name);

		Activity home = Robolectric.buildActivity(main_account_homepage.class).setup().get();
		assertNotNull(home.findViewById(R.id.txtLoginTaobao));
		// The home screen must have started sundry_login_page during its setup.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(sundry_login_page.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void everyActivityStarts() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Fixes the manifest at 21 activities, so adding or removing one must update this number.
		assertEquals(21, activities.length);
		File log = new File(Environment.getExternalStorageDirectory(), "juyouhui/log.txt");
		// Cleared first, so only entries made during this run count.
		log.delete();
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// One intent serves every screen: goods_detail1 pages read name and url, and the
			// others ignore them.
			Intent intent = new Intent().putExtra("name", "返利").putExtra("url", "http://127.0.0.1/goods?id=1");
			// setup runs create, start and resume, so a crash in any of them fails the test.
			Robolectric.buildActivity(type, intent).setup().get();
		}
		// The screens log each exception they catch to the app's error log.
		assertFalse(log.exists() ? new String(java.nio.file.Files.readAllBytes(log.toPath())) : "", log.exists());
	}
}
