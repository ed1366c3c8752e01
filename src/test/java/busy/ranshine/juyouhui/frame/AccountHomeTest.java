/*
 * Drives the account home screen through Robolectric against the local backend. The tests cover
 * logging in through the login page and handing its result back, showing balances and the Taobao
 * binding, routing row clicks, the double-back exit, price formatting, and how login answers and
 * queued network tasks change the shared app state. Each test builds a fresh home, and the
 * AppTestBase helpers login, text, started and await do the shared work.
 */
package busy.ranshine.juyouhui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import busy.ranshine.juyouhui.AppTestBase;
import busy.ranshine.juyouhui.frame.user.ui_user_tixian_page;
import busy.ranshine.juyouhui.frame.user.ui_user_tixianhistory_page;
import busy.ranshine.juyouhui.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.trasin.juyouhui.R;

public class AccountHomeTest extends AppTestBase {

	/**
	 * setup() runs create, start and resume, so the views exist and the first resume has already
	 * run before a test touches the screen.
	 */
	private ActivityController<main_account_homepage> home() {
		return Robolectric.buildActivity(main_account_homepage.class).setup();
	}

	/** Hands the login page's result to the home, as Android does before resuming it. */
	private void returnFromLogin(ActivityController<main_account_homepage> home, Activity login) {
		// The home started the login page for a result. Taking that pending intent gives
		// receiveResult the request it needs to route the answer to onActivityResult.
		Intent request = shadowOf(home.get()).getNextStartedActivity();
		// Pausing first and resuming afterwards follows the platform's order: the result arrives
		// while the activity is paused, and the resume then redraws the screen with the new login
		// state.
		home.pause();
		shadowOf(home.get()).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		home.resume();
	}

	@Test
	public void loginFromHomeShowsTheBalance() {
		ActivityController<main_account_homepage> home = home();
		sundry_login_page login = login(sundry_login_page.class, "alice", "alice123");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("back"));
		returnFromLogin(home, login);
		main_account_homepage screen = home.get();
		// The balances arrive over the network after the resume, so the test waits until the first
		// field is filled. It then reads the other fields at once, relying on them being filled by
		// that point too.
		await(() -> text(screen, R.id.tvVolValue).length() > 0);
		// Every figure carries the 个 suffix that format_price_value adds, as traced in
		// formatPriceValueCountsHundredths.
		assertEquals("550个", text(screen, R.id.tvVolValue));
		assertEquals("200个", text(screen, R.id.tvWaitValue));
		assertEquals("300个", text(screen, R.id.tvTixianPaiedValue));
		assertEquals("1050个", text(screen, R.id.tvTixianSumValue));
		assertEquals("425个", text(screen, R.id.tvTixianMonthValue));
		assertEquals("Alice", text(screen, R.id.txtLoginTaobao));
	}

	@Test
	public void leavingLoginShowsTheLoginLayoutWhichOpensLoginAgain() {
		ActivityController<main_account_homepage> home = home();
		// Only the login page is built here. Leaving it with back sets the result extra back to
		// "2" instead of the "1" a successful login gives.
		sundry_login_page login = Robolectric.buildActivity(sundry_login_page.class).setup().get();
		login.onBackPressed();
		assertEquals("2", shadowOf(login).getResultIntent().getStringExtra("back"));
		returnFromLogin(home, login);
		// After that "2" result the home shows its login layout, and its submit button starts the
		// login page again.
		home.get().findViewById(R.id.ivSubmit).performClick();
		assertEquals(sundry_login_page.class.getName(), started(home.get()));
	}

	@Test
	public void wrongPasswordOnlyToasts() {
		// Only the login page takes part. A rejected password keeps it open and leaves app.uid at
		// the empty logged-out value.
		sundry_login_page login = login(sundry_login_page.class, "alice", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", app.uid);
	}

	@Test
	public void taobaoTextShowsDisplayNameOrNotBound() {
		ActivityController<main_account_homepage> home = home();
		assertEquals(home.get().getString(R.string.zhifubao_not_bangding), text(home.get(), R.id.txtLoginTaobao));
		// bob logs in through the helper, but even after the resume the field still reads
		// not-bound. For alice, the first test shows her name instead.
		login(sundry_login_page.class, "bob", "bob456");
		home.pause().resume();
		assertEquals(home.get().getString(R.string.zhifubao_not_bangding), text(home.get(), R.id.txtLoginTaobao));
	}

	@Test
	public void rowsOpenTheirPages() {
		main_account_homepage screen = home().get();
		// Drops anything started during setup, so each started() check below sees only the launch
		// that follows its click.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.rlTixianHistory).performClick();
		assertEquals(ui_user_tixianhistory_page.class.getName(), started(screen));
		// While logged out, the withdraw row starts nothing and shows an alert instead.
		screen.findViewById(R.id.rlyTaoBao).performClick();
		assertNull(started(screen));
		assertEquals("请先登录再进行提现", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Logging in changes the shared app state, so the same screen, without a resume, now opens
		// the withdraw page from that row.
		login(sundry_login_page.class, "alice", "alice123");
		screen.findViewById(R.id.rlyTaoBao).performClick();
		assertEquals(ui_user_tixian_page.class.getName(), started(screen));
		screen.findViewById(R.id.bnGotoTaobaoOrderlist).performClick();
		assertEquals(webview_taobao_user_trading_history.class.getName(), started(screen));
	}

	@Test
	public void cartOpensTheCartWithATokenElseTheTaobaoSignIn() {
		main_account_homepage screen = home().get();
		shadowOf(screen).clearNextStartedActivities();
		// With no taobao_access_token saved, the cart button leads to the Taobao sign-in page.
		// Once a token is saved under that key, the same button opens goods_detail1 titled as the
		// cart.
		screen.findViewById(R.id.bnGotoTaobaoGouwuche).performClick();
		assertEquals(webview_taobao_user_trading_history.class.getName(), started(screen));
		new ServicePreferences(screen).save("taobao_access_token", "t1");
		screen.findViewById(R.id.bnGotoTaobaoGouwuche).performClick();
		Intent cart = shadowOf(screen).getNextStartedActivity();
		assertEquals(goods_detail1.class.getName(), cart.getComponent().getClassName());
		assertEquals("我的购物车", cart.getStringExtra("name"));
	}

	/** The sign-in page's callback address comes from the stand-in after a sign-in with a known nick. */
	@Test
	public void taobaoSignInSavesTheTokenAndShowsTheNick() throws Exception {
		ActivityController<main_account_homepage> home = home();
		// Robolectric does not launch started activities, so the click only records the request,
		// and the sign-in page is built separately below.
		home.get().findViewById(R.id.bnGotoTaobaoOrderlist).performClick();
		webview_taobao_user_trading_history page = Robolectric.buildActivity(webview_taobao_user_trading_history.class).setup().get();
		String signIn = shadowOf(page.webview).getLastLoadedUrl();
		assertEquals(backend.host() + "taobao.trade?sid=", signIn);
		// Asking the backend with a nick and without following redirects exposes its Location
		// header. Resolving that against the sign-in address gives the absolute callback a real
		// web view would reach.
		HttpURLConnection conn = (HttpURLConnection) new URL(signIn + "&nick=alice_tb").openConnection();
		conn.setInstanceFollowRedirects(false);
		String callback = new URL(new URL(signIn), conn.getHeaderField("Location")).toString();
		// Feeding the callback to the page's WebViewClient is what makes the page store the token
		// and avatar and set the result checked below.
		shadowOf(page.webview).getWebViewClient().onPageStarted(page.webview, callback, null);

		assertEquals("tb1001", shadowOf(page).getResultIntent().getStringExtra("taobao_user_id"));
		String token = new ServicePreferences(page).getPreferences().get("taobao_access_token");
		// The stored token is the same sid the callback carries.
		assertTrue(callback.contains("sid=" + token));
		assertEquals(backend.host() + "avatars/alice.png", new ServicePreferences(page).getPreferences().get("taobao_user_avatar"));
		// Handing the page's result to the home's pending request is enough for the home to show
		// the nick from that result.
		shadowOf(home.get()).receiveResult(shadowOf(home.get()).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertEquals("alice_tb", text(home.get(), R.id.txtLoginTaobao));
	}

	@Test
	public void boundTaobaoServiceLoadsTheAvatar() {
		// The avatar address is written to the "config" preferences before the home is built, so
		// the home finds it on start.
		app.getSharedPreferences("config", 0).edit().putString("taobao_user_avatar", backend.host() + "avatars/alice.png").commit();
		main_account_homepage screen = home().get();
		ImageView icon = (ImageView) screen.findViewById(R.id.imgIconTaobao);
		// The bitmap arrives asynchronously. Once it shows, the file is cached under
		// juyouhui/images, named after the address's last segment, and the app holds exactly one
		// bound service connection.
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "juyouhui/images/alice.png").exists());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void backTwiceExits() {
		main_account_homepage screen = home().get();
		// Each press sets isExit, and waiting for it to fall back to false lets the exit window
		// lapse. After two such lapses, the next press counts as a first press again.
		for (int press = 0; press < 2; press++) {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			await(() -> !screen.isExit);
		}
		// A first press only warns with a toast and leaves AppRunState unset. A second press
		// inside the window records AppRunState as "false".
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(new ServicePreferences(screen).getPreferences().get("AppRunState"));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("false", new ServicePreferences(screen).getPreferences().get("AppRunState"));
	}

	@Test
	public void formatPriceValueCountsHundredths() {
		main_account_homepage screen = home().get();
		// A negative value gives 0. 0.5 gives 50 hundredths. 12.345 gives 1234, not 1235, so the
		// fraction of a hundredth never raises the count.
		assertEquals("0个", screen.format_price_value(-2));
		assertEquals("50个", screen.format_price_value(0.5));
		assertEquals("1234个", screen.format_price_value(12.345));
		assertEquals("123450个", screen.format_price_value(1234.5));
		// In double arithmetic, 88.88 and 0.29 times 100 land just below 8888 and 29. These cases
		// pin down that the result still comes out as the whole hundredths.
		assertEquals("8888个", screen.format_price_value(88.88));
		assertEquals("29个", screen.format_price_value(0.29));
		// Switching to a locale whose decimal separator is a comma must not change the count.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("1234个", screen.format_price_value(12.345));
	}

	@Test
	public void userRecordIsTakenOnlyFromASuccess() throws Exception {
		// A bare task, since set_userinfor_by_login_result reads only m_json_the here.
		CNetTaskItem task = new CNetTaskItem(-1, 0, "", "", false, 0, null);
		task.m_json_the = new JSONObject("{\"result\":\"fail\"}");
		// A "fail" answer returns false and leaves the user fields untouched.
		assertFalse(app.set_userinfor_by_login_result(task));
		assertEquals("", app.uid);
		assertNull(app.mFanliSumAll);
		// A success copies uid and display into the app and fanli_mark into CNetTaskDaemonSvc's
		// static field.
		task.m_json_the = new JSONObject("{\"result\":\"success\",\"uid\":\"7\",\"display\":\"D\",\"fanli_sum_all\":\"1\",\"fanli_mark\":\"G\"}");
		assertTrue(app.set_userinfor_by_login_result(task));
		assertEquals("7", app.uid);
		assertEquals("D", app.get_display());
		assertEquals("G", busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc.fanli_mark);
		// A null JSON returns false and keeps the uid from the earlier success.
		task.m_json_the = null;
		assertFalse(app.set_userinfor_by_login_result(task));
		assertEquals("7", app.uid);
	}

	@Test
	public void taskIsDroppedAfterThePageShifts() {
		main_account_homepage screen = home().get();
		// Both tasks fetch a balance that sets app.uid. net_shift_page_id between them makes the
		// first task's answer be ignored, so the only uid ever set is 1002 rather than 1001.
		screen.add_task_to_asynload(-1, 50002, backend.host() + "user.balance?uid=1001", "", false);
		screen.net_shift_page_id();
		screen.add_task_to_asynload(-1, 50002, backend.host() + "user.balance?uid=1002", "", false);
		await(() -> app.uid.length() > 0);
		assertEquals("1002", app.uid);
	}
}
