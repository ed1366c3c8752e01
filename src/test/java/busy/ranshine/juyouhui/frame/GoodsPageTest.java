/*
 * Exercises the two goods detail pages, goods_detail_taobao and goods_detail_paipai, each built
 * from an intent holding a mode name, three product addresses and the item's details. The tests
 * cover how each mode fills the header and when the web view loads, the rebate rate fetched from
 * the backend and its timeout fallback, the query tail added to page addresses, moving through the
 * address list, sharing, back navigation, and the login prompts behind the rebate note.
 */
package busy.ranshine.juyouhui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.juyouhui.AppTestBase;
import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.setting.KeeperInstallationId;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.trasin.juyouhui.R;
import net.trasin.juyouhui.wxapi.WXEntryActivity;

public class GoodsPageTest extends AppTestBase {
	/**
	 * The page opens at position 0, so stepping back from it is refused at once, while stepping
	 * forward reaches index 1 and then index 2, the last item.
	 */
	private static final ArrayList<String> URLS = new ArrayList<String>(Arrays.asList("http://shop.example/a?id=1",
			"http://shop.example/b?id=2", "http://shop.example/c?id=3"));

	/**
	 * Every call builds a new page from the same intent, changing only the mode and item id.
	 * nameList reuses the address list.
	 */
	private static <T extends Activity> T open(Class<T> page, String mode, String num_iid) {
		Intent intent = new Intent().putExtra("name", mode).putExtra("url", URLS.get(0)).putExtra("num_iid", num_iid)
				.putExtra("title", "连衣裙").putExtra("position", 0).putStringArrayListExtra("urlList", URLS)
				.putStringArrayListExtra("nameList", URLS).putExtra("pic_url", "http://shop.example/a.png");
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static String loaded(Activity page) {
		// Returns null until the page has loaded anything.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static void offline(Context context) {
		// With no active network the pages load their bundled disconnect page. The tests rely on
		// this setting reaching pages opened afterwards.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void passSeconds(long seconds) {
		// Advances the main looper's clock, running delayed posts that fall due within that time,
		// such as the delayed page load in rebate mode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void taobaoRebateModeShowsTheRateThenLoadsThePage() {
		login(sundry_login_page.class, "alice", "alice123");
		goods_detail_taobao page = open(goods_detail_taobao.class, "返利", "520001");
		// In rebate mode the Taobao page first waits for the rate; only after 3 simulated seconds
		// does it load the address with its tail. Because the user is logged in, it adds no
		// ratetip parameters and shows no dialog.
		assertNull(loaded(page));
		await(() -> text(page, R.id.txtName).equals("商品返利3.40%"));
		passSeconds(3);
		assertTrue(loaded(page).startsWith(URLS.get(0) + "&conninfor="));
		assertFalse(loaded(page).contains("ratetip"));
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void taobaoWithNoRateInTimeLoadsWithTheDefaultRateAndPromptsLogin() throws Exception {
		// A local socket that accepts connections but never answers makes the rate request hang
		// once cgi.host points at it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("cgi.host", "http://127.0.0.1:" + silent.getLocalPort() + "/index.php/");
			goods_detail_taobao page = open(goods_detail_taobao.class, "返利", "520001");
			passSeconds(3);
			// With no rate after 3 seconds, the page loads with the 0.04 default and the
			// tbk_timeout case and shows 1.70%. Since no one is logged in, it prompts with
			// Fanli_login_Dialog.
			assertTrue(loaded(page).contains("&ratetip_value=0.04&ratetip_case=tbk_timeout&sessionid=" + CNetTaskDaemonSvc.sessionid_get()));
			assertTrue(text(page, R.id.txtName).contains("商品返利1.70%"));
			assertTrue(ShadowDialog.getLatestDialog() instanceof Fanli_login_Dialog);
		}
	}

	@Test
	public void paipaiRebateModeShowsTheRateOrNone() {
		goods_detail_paipai page = open(goods_detail_paipai.class, "返利", "520003");
		await(() -> text(page, R.id.txtName).equals("商品返利5.25%"));
		// The paipai page has loaded without passSeconds, and it prompts for login because no one
		// is logged in. The unknown item 999 gets the no-rebate text.
		assertTrue(loaded(page).startsWith(URLS.get(0)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof Fanli_login_Dialog);
		goods_detail_paipai none = open(goods_detail_paipai.class, "返利", "999");
		await(() -> text(none, R.id.txtName).equals("商品无返利"));
	}

	@Test
	public void rebateAnswersAreDispatchedInTheBackground() throws Exception {
		goods_detail_taobao page = open(goods_detail_taobao.class, "返利", "999");
		await(() -> text(page, R.id.txtName).contains("商品返利1.70%"));
		CNetTaskItem task = new CNetTaskItem(-1, 8005, "", null, false, 0, null);
		task.m_json_the = new JSONObject("{\"result\":\"success\",\"arr\":[{\"commission_rate\":\"0.1\"},{\"commission_rate\":\"0.02\"}]}");
		// A success answer returns true, but the header changes only after the main looper idles,
		// so the update is posted to the main thread.
		assertTrue(page.dispatch_in_bk__fanlizhi(task));
		shadowOf(Looper.getMainLooper()).idle();
		// 0.85% stands to the 0.02 entry as the default 1.70% stands to 0.04.
		assertEquals("商品返利0.85%", text(page, R.id.txtName));
		// An empty arr falls back to the default rate. A null JSON or a non-success answer returns
		// false.
		task.m_json_the = new JSONObject("{\"result\":\"success\",\"arr\":[]}");
		assertTrue(page.dispatch_in_bk__fanlizhi(task));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(page, R.id.txtName).contains("商品返利1.70%"));
		task.m_json_the = null;
		assertFalse(page.dispatch_in_bk__fanlizhi(task));
		task.m_json_the = new JSONObject("{\"result\":\"fail\"}");
		assertFalse(page.dispatch_in_bk__fanlizhi(task));
	}

	@Test
	public void otherModesShowTheirHeaderAndLoadAtOnce() {
		// The discount mode, the paipai name and an empty mode each fill the header differently.
		// All of them load the page at once, without the rebate wait.
		goods_detail_taobao discount = open(goods_detail_taobao.class, "折扣", "1");
		assertEquals("折扣模式购买", text(discount, R.id.txtMode));
		assertEquals("折扣值为：", text(discount, R.id.txtName));
		assertTrue(loaded(discount).startsWith(URLS.get(0)));
		goods_detail_taobao paipai = open(goods_detail_taobao.class, "拍拍", "1");
		assertEquals("商品详细信息", text(paipai, R.id.txtName));
		goods_detail_taobao plain = open(goods_detail_taobao.class, "", "1");
		assertEquals(View.VISIBLE, plain.findViewById(R.id.noYouHuiTop).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.youHuiTop).getVisibility());
		// The offline setting made through this page also covers pages opened afterwards, whether
		// Taobao or paipai.
		offline(plain);
		assertEquals("file:///android_asset/disconnect.html", loaded(open(goods_detail_paipai.class, "折扣", "1")));
		assertEquals("file:///android_asset/disconnect.html", loaded(open(goods_detail_taobao.class, "折扣", "1")));
	}

	@Test
	public void redPacketModeDialogsFollowTheMarkAndTheVipList() {
		// The red-packet title and its dialog depend on goodslist_vip.isZheKou and
		// CNetTaskDaemonSvc.fanli_mark. Both are statics and keep their values for the rest of the
		// test.
		goods_detail_taobao page = open(goods_detail_taobao.class, "红包", "1");
		assertEquals("商品详情页", text(page, R.id.ntxtName));
		assertEquals("红包规则提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pro_cvs)).getText().toString());
		goodslist_vip.isZheKou = true;
		page = open(goods_detail_taobao.class, "红包", "1");
		assertEquals("登录VIP查看折扣码", text(page, R.id.ntxtName));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load) != null);
		CNetTaskDaemonSvc.fanli_mark = "F";
		page = open(goods_detail_taobao.class, "红包", "1");
		assertEquals("商品折扣码：连衣裙", text(page, R.id.ntxtName));
		assertEquals("VIP折扣码", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pro_cvs)).getText().toString());
	}

	@Test
	public void pageUrlCarriesTheSessionReleaseAndSid() {
		// The tail carries the session id and fixed client fields, and ends with sid. sid is the
		// installation id until a Taobao token is saved, after which it is the token.
		String tail = "&conninfor=" + CNetTaskDaemonSvc.sessionid_get() + "&site=android&release=3&fromid=jyh&ttid=1.0&sid=";
		goods_detail_taobao page = open(goods_detail_taobao.class, "折扣", "1");
		assertEquals(URLS.get(0) + tail + KeeperInstallationId.id(page), loaded(page));
		new ServicePreferences(page).save("taobao_access_token", "tok");
		assertEquals(URLS.get(0) + tail + "tok", loaded(open(goods_detail_taobao.class, "折扣", "1")));
	}

	@Test
	public void previousAndNextMoveThroughTheList() {
		// Runs the same navigation checks on both page types. Paipai adds no tail, so its tail is
		// empty.
		for (Class<? extends asynlist_general_activity> type : Arrays.asList(goods_detail_taobao.class, goods_detail_paipai.class)) {
			Activity page = open(type, "折扣", "1");
			String tail = page instanceof goods_detail_taobao ? loaded(page).substring(URLS.get(0).length()) : "";
			page.findViewById(R.id.backImg).performClick();
			assertEquals("已经是最前一件", ShadowToast.getTextOfLatestToast());
			page.findViewById(R.id.preImg).performClick();
			assertEquals(URLS.get(1) + tail, loaded(page));
			// ivForward opens the list panel, and clicking a row built by the adapter loads that
			// row's address and hides the panel again.
			page.findViewById(R.id.ivForward).performClick();
			assertEquals(View.VISIBLE, page.findViewById(R.id.rlyForward).getVisibility());
			ListView rows = (ListView) page.findViewById(R.id.lvForward);
			rows.getAdapter().getView(2, null, rows).performClick();
			assertEquals(URLS.get(2) + tail, loaded(page));
			assertEquals(View.GONE, page.findViewById(R.id.rlyForward).getVisibility());
			// The row of the current item is drawn gray, and clicking it only toasts, because
			// index 2 is the last of three.
			View next = rows.getAdapter().getView(2, null, rows);
			assertEquals(Color.GRAY, ((TextView) next.findViewById(R.id.txtName)).getCurrentTextColor());
			next.performClick();
			assertEquals("已经是最后一件", ShadowToast.getTextOfLatestToast());
			rows.getAdapter().getView(1, null, rows).performClick();
			assertEquals(URLS.get(1) + tail, loaded(page));
			offline(page);
			// Refreshing while offline loads the disconnect page instead of the current address.
			page.findViewById(R.id.refImg).performClick();
			assertEquals("file:///android_asset/disconnect.html", loaded(page));
		}
	}

	@Test
	public void shareRowOpensTheShareScreen() {
		goods_detail_taobao page = open(goods_detail_taobao.class, "折扣", "1");
		ListView rows = (ListView) page.findViewById(R.id.lvForward);
		// Row 0 of the same list shares. It starts WXEntryActivity with the item's title, picture
		// and tailed address, and sets app.baobeiState.
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("连衣裙", share.getStringExtra("title"));
		assertEquals("http://shop.example/a.png", share.getStringExtra("pic_url"));
		assertTrue(share.getStringExtra("click_url").startsWith(URLS.get(0) + "&conninfor="));
		assertTrue(app.baobeiState);
	}

	@Test
	public void backGoesBackInThePageOnlyAfterTheRedPacketRules() {
		goods_detail_taobao page = open(goods_detail_taobao.class, "折扣", "1");
		WebView web = (WebView) page.findViewById(R.id.webview);
		// tel: links and the red-packet rules address are both intercepted, returning true. The
		// pushed history entries stand for the navigation the web view would record.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		shadowOf(web).pushEntryToHistory(URLS.get(0));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/hongbao/red_rule"));
		shadowOf(web).pushEntryToHistory("http://shop.example/hongbao/red_rule");
		// While the rules page is the latest history entry, the back button calls goBack instead
		// of finishing. After that, the next press finishes, and the paipai page always finishes
		// on back.
		page.findViewById(R.id.ivReback).performClick();
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		page.findViewById(R.id.ivReback).performClick();
		assertTrue(page.isFinishing());
		goods_detail_paipai paipai = open(goods_detail_paipai.class, "折扣", "1");
		paipai.findViewById(R.id.ivReback).performClick();
		assertTrue(paipai.isFinishing());
	}

	@Test
	public void rebateNoteAsksForTheRightLoginOrShowsTheRules() {
		goods_detail_taobao page = open(goods_detail_taobao.class, "折扣", "1");
		// Logged out, the rebate note asks for a login. Its button starts the normal login page
		// and clears KeeperSundrySetting.isReturnToPersonal.
		page.findViewById(R.id.fanLiShuoMing).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof Fanli_login_Dialog);
		prompt.findViewById(R.id.dialog_down_load).performClick();
		assertEquals(sundry_login_page.class.getName(), started(page));
		assertFalse(busy.ranshine.juyouhui.setting.KeeperSundrySetting.isReturnToPersonal);

		// With isZheKou set and the mark "G", the same button starts the VIP login instead.
		goodslist_vip.isZheKou = true;
		CNetTaskDaemonSvc.fanli_mark = "G";
		page.findViewById(R.id.fanLiShuoMing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals(vip_login_page.class.getName(), started(page));

		// Once a user is logged in, the note shows the rules in an Update_Verson_Dialog instead of
		// a login prompt.
		login(sundry_login_page.class, "alice", "alice123");
		page.findViewById(R.id.fanLiShuoMing).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Update_Verson_Dialog);
		assertEquals("返利规则提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pro_cvs)).getText().toString());
	}
}
