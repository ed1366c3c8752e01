/*
 * Shared set-up for the Robolectric tests. Each test starts a BackendServer, connects the app's
 * services and resets the static flags; the server is stopped afterwards. Helpers drive the UI:
 * await pumps the main looper while the network queue works, and login fills the login page and
 * waits for its outcome. getJson, text and started read back what happened.
 */
package busy.ranshine.juyouhui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.AppStart;
import backend.BackendServer;
import busy.ranshine.juyouhui.frame.goodslist_vip;
import busy.ranshine.juyouhui.frame.sundry_login_page;
import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.trasin.juyouhui.R;

/** Runs each test against a fresh backend stand-in, with the app's shared state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer backend;
	protected KeeperSundrySetting app;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start();
		app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		AppStart.connectServices(app);
		// These statics outlive a test, so each is set back to its start value here; otherwise a
		// test that changed one would leak it into the next.
		CNetTaskDaemonSvc.fanli_mark = "";
		KeeperSundrySetting.isReturnToPersonal = true;
		goodslist_vip.isZheKou = false;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the background work has brought about done (10 s at most). */
	public static void await(BooleanSupplier done) {
		// The deadline is 10 seconds from the call and is checked after each pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued UI-thread work, such as the runOnUiThread posts from asynload_task_done,
			// before testing the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// A short sleep lets the queue's background thread make progress between passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in on the login page as a user would; returns the page, finished on success. */
	protected <T extends sundry_login_page> T login(Class<T> page, String uname, String upwd) {
		// setup runs create through resume, so the page's onCreate has already set its default
		// result.
		final T login = Robolectric.buildActivity(page).setup().get();
		((EditText) login.findViewById(R.id.uname)).setText(uname);
		((EditText) login.findViewById(R.id.upwd)).setText(upwd);
		login.findViewById(R.id.submit).performClick();
		// Ends on either outcome: success finishes the page, failure shows a toast.
		await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** The stand-in's answer to a request, as the app would read it. */
	protected static JSONObject getJson(String url) {
		// Fetches the URL directly rather than through the app's queue, and fails the test on any
		// error.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// null when the activity started nothing. getNextStartedActivity also consumes the intent,
		// so a second call sees the next one.
		return next == null ? null : next.getComponent().getClassName();
	}
}
