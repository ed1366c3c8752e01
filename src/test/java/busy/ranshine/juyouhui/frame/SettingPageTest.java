/*
 * Drives main_setting_page through Robolectric. The tests cover which views show for a logged-out
 * or logged-in user, the stored push switch, logging out, clearing caches, sharing, where each row
 * leads, Taobao sign-in and login results, saving the tag lists on exit, and the picture source
 * chooser. settings() builds a new page on every call, so a check after a rebuild shows what the
 * page read back from storage rather than what it held in memory.
 */
package busy.ranshine.juyouhui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import busy.ranshine.juyouhui.AppTestBase;
import busy.ranshine.juyouhui.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.juyouhui.service.DBServiceTag;
import busy.ranshine.juyouhui.service.UserIconPreferences;
import busy.ranshine.juyouhui.entity.TagitemType;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.trasin.juyouhui.R;

public class SettingPageTest extends AppTestBase {

	/**
	 * Each call builds a new page and runs create, start and resume.
	 */
	private main_setting_page settings() {
		return Robolectric.buildActivity(main_setting_page.class).setup().get();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void resumeShowsTheLoggedOutViews() {
		main_setting_page page = settings();
		assertEquals(View.VISIBLE, visibility(page, R.id.noLoginView));
		assertEquals(View.GONE, visibility(page, R.id.LoginView));
		// INVISIBLE rather than GONE, so the exit button keeps its place in the layout while
		// hidden.
		assertEquals(View.INVISIBLE, visibility(page, R.id.exitBtn));
	}

	@Test
	public void resumeShowsTheUserAndLoadsTheAvatar() {
		// For alice the withdraw password is unset, so its text is clickable and opens
		// setting_mibao_page. She also has the VIP icon, 550 in balance and 120 points.
		login(sundry_login_page.class, "alice", "alice123");
		main_setting_page page = settings();
		assertEquals(View.VISIBLE, visibility(page, R.id.LoginView));
		assertEquals(View.VISIBLE, visibility(page, R.id.exitBtn));
		assertEquals("提现密码未设", text(page, R.id.not_setting_mibao));
		assertEquals("Alice", text(page, R.id.userNick));
		assertEquals(View.VISIBLE, visibility(page, R.id.vipIcon));
		assertEquals("550个", text(page, R.id.tvVolValue));
		assertEquals("120", text(page, R.id.jifen));
		shadowOf(page).clearNextStartedActivities();
		page.findViewById(R.id.not_setting_mibao).performClick();
		assertEquals(setting_mibao_page.class.getName(), started(page));

		// The avatar downloads asynchronously. Its file name is then stored in UserIconPreferences
		// under the uid 1001, which lets the next page show it from disk.
		ImageView icon = (ImageView) page.findViewById(R.id.userIcon);
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals("alice.png", new UserIconPreferences(page).getPreferences().get("1001"));
		// The next visit shows the saved icon before any download.
		BitmapDrawable saved = (BitmapDrawable) ((ImageView) settings().findViewById(R.id.userIcon)).getDrawable();
		assertTrue(saved.getBitmap() != null);
	}

	@Test
	public void secondUserHasNoVipAndGroupsNoThousands() {
		// bob's password is already set, so the text is not clickable. bob has no VIP icon.
		login(sundry_login_page.class, "bob", "bob456");
		main_setting_page page = settings();
		assertEquals("提现密码已设", text(page, R.id.not_setting_mibao));
		assertFalse(page.findViewById(R.id.not_setting_mibao).isClickable());
		assertEquals(View.GONE, visibility(page, R.id.vipIcon));
		// 123475 is shown without thousands separators, and the German locale does not change how
		// 12.345 becomes 1234.
		assertEquals("123475个", text(page, R.id.tvVolValue));
		assertEquals("0", text(page, R.id.jifen));
		assertEquals("123450个", page.format_price_value(1234.5));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("1234个", page.format_price_value(12.345));
	}

	@Test
	public void pushSwitchIsStoredAndShownAfterARestart() {
		main_setting_page page = settings();
		assertEquals(View.GONE, visibility(page, R.id.update_message));
		// Clicking the off view turns the switch on. A fresh page reads the stored state back, and
		// switching it off again is likewise seen only by the next page.
		page.findViewById(R.id.no_update_message).performClick();
		assertEquals(View.VISIBLE, visibility(page, R.id.update_message));
		main_setting_page again = settings();
		assertEquals(View.VISIBLE, visibility(again, R.id.update_message));
		assertEquals(View.GONE, visibility(again, R.id.no_update_message));
		again.findViewById(R.id.update_message).performClick();
		assertEquals(View.GONE, visibility(settings(), R.id.update_message));
	}

	@Test
	public void exitDialogLogsOutOnlyOnOk() {
		login(sundry_login_page.class, "alice", "alice123");
		main_setting_page page = settings();
		page.findViewById(R.id.exitBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling keeps the user. OK clears uid, the rebate sum and the display name, and
		// switches the same page to its logged-out views.
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertEquals("1001", app.uid);
		page.findViewById(R.id.exitBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals("", app.uid);
		assertNull(app.mFanliSumAll);
		assertEquals("", app.get_display());
		assertEquals(View.VISIBLE, visibility(page, R.id.noLoginView));
		assertEquals(View.GONE, visibility(page, R.id.LoginView));
	}

	@Test
	public void clearCacheClearsWhatIsSelected() throws Exception {
		// A file placed in the picture cache shows which choice deletes images.
		File image = new File(Environment.getExternalStorageDirectory(), "juyouhui/images/x.png");
		image.getParentFile().mkdirs();
		image.createNewFile();
		main_setting_page page = settings();
		page.findViewById(R.id.rlyclearCache).performClick();
		// Confirming with nothing selected clears nothing and shows no toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(image.exists());

		page.findViewById(R.id.rlyclearCache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// clearsearch clears only the search records and leaves the picture cache in place.
		// clearpic empties the picture cache.
		dialog.findViewById(R.id.clearsearch).performClick();
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("搜索记录已清空", ShadowToast.getTextOfLatestToast());
		assertTrue(image.exists());

		page.findViewById(R.id.rlyclearCache).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.clearpic).performClick();
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("图片缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
	}

	@Test
	public void shareOpensTheSystemChooser() {
		main_setting_page page = settings();
		// The chooser wraps a send intent whose text ends with the recommendation phrase and the
		// page's apkUrl.
		page.findViewById(R.id.rlyShare).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("推荐大家去试试啊！现在下载还有惊喜！" + page.apkUrl));
	}

	@Test
	public void rowsOpenTheirPages() {
		main_setting_page page = settings();
		// Each row is paired with the page its click must start, and the rows are checked in turn
		// on the same page.
		Object[][] rows = { { R.id.rlyUserSubmit, sundry_login_page.class }, { R.id.loginBtn, sundry_login_page.class },
				{ R.id.rlyTaoBao, webview_taobao_user_trading_history.class }, { R.id.rlyUpdate, sundry_soft_update.class },
				{ R.id.rlyAbout, sundry_about.class }, { R.id.rlyShengMing, sundry_shengming.class },
				{ R.id.rlyFanKui, sundry_fankui.class }, { R.id.LoginView, main_new_myCenter_page.class } };
		for (Object[] row : rows) {
			page.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), started(page));
		}
		// The rating row opens the market page for the app's package.
		page.findViewById(R.id.rlyHaoPing).performClick();
		assertEquals("market://details?id=net.trasin.juyouhui", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void taobaoSignInRenamesTheUserOnTheServer() throws Exception {
		login(sundry_login_page.class, "alice", "alice123");
		main_setting_page page = settings();
		page.findViewById(R.id.rlyTaoBao).performClick();
		Intent request = shadowOf(page).getNextStartedActivity();
		Intent result = new Intent().putExtra("taobao_user_id", "tb1001").putExtra("taobao_user_nick", "alice_tb")
				.putExtra("taobao_user_avatar", backend.host() + "avatars/alice.png");
		// A RESULT_OK answer carrying a nick renames the user on screen and in the app at once.
		// The server side changes later, so the test polls user.balance until display matches.
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals("alice_tb", text(page, R.id.userNick));
		assertEquals("alice_tb", app.get_display());
		// The stand-in answers the new name once user.outsys has reached it.
		await(() -> {
			return "alice_tb".equals(getJson(backend.host() + "user.balance?uid=1001").optString("display"));
		});
	}

	@Test
	public void loginResultShowsTheCurrentUser() {
		main_setting_page page = settings();
		page.findViewById(R.id.rlyUserSubmit).performClick();
		Intent request = shadowOf(page).getNextStartedActivity();
		sundry_login_page login = login(sundry_login_page.class, "alice", "alice123");
		// The login result shows the display name after the current-user prefix.
		shadowOf(page).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("当前用户: Alice", text(page, R.id.userNick));
	}

	@Test
	public void backTwiceSavesTheTagLists() throws Exception {
		// Starts with one stored tag row, "old", and one entry each in app.tagArray and
		// app.notTagArray.
		DBServiceTag db = new DBServiceTag(app);
		db.saveTag(Collections.<String, Object>singletonMap("name", "old"), TagitemType.Order);
		app.tagArray.add(Collections.<String, Object>singletonMap("name", "女装"));
		app.notTagArray.add(Collections.<String, Object>singletonMap("name", "数码"));
		main_setting_page page = settings();
		// The same double-back window as on the home screen, with each lapse making the next press
		// a first press.
		for (int press = 0; press < 2; press++) {
			page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			await(() -> !page.isExit);
		}
		// The back key is consumed, so the page does not finish by default.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// After the exit, huodong.txt exists and the tag table holds exactly two rows. The old row
		// is gone, and the two in-memory entries are stored as JSON, tagged Order and NotOrder in
		// that id order.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "juyouhui/huodong.txt").exists());
		Cursor rows = db.getReadableDatabase().rawQuery("SELECT content, type FROM tag ORDER BY id", null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("{\"name\":\"女装\"}", rows.getString(0));
		assertEquals("Order", rows.getString(1));
		rows.moveToNext();
		assertEquals("NotOrder", rows.getString(1));
		rows.close();
	}

	@Test
	public void hostIpAndPictureSource() throws Exception {
		main_setting_page page = settings();
		String ip = page.getHostIp();
		// getHostIp may return null, but any address it does return must not be a loopback one.
		assertTrue(ip == null || !InetAddress.getByName(ip).isLoopbackAddress());
		// The listener does not use its view here, so null is passed. Item 0 opens a chooser
		// around ACTION_GET_CONTENT, and item 1 opens the camera capture action.
		page.cameraClickListener.onClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("相册", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		page.cameraClickListener.onClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(page).getNextStartedActivity().getAction());
	}
}
