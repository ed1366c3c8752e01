/*
 * Checks the help centre's tabs, the VIP details page, pages that load a fixed or computed address
 * into a web view, and the share screen. The help centre's getTabHost depends on
 * ContentTabActivityShadow returning the TabHost from the layout.
 */
package busy.ranshine.juyouhui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import busy.ranshine.juyouhui.AppTestBase;
import busy.ranshine.juyouhui.frame.user.ui_user_tixianhistory_page;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.trasin.juyouhui.R;
import net.trasin.juyouhui.wxapi.WXEntryActivity;

public class HelpAndPagesTest extends AppTestBase {

	/**
	 * Each page uses its own web view id, so the id is passed in.
	 */
	private static String loaded(Activity page, int id) {
		return shadowOf((WebView) page.findViewById(id)).getLastLoadedUrl();
	}

	private static int color(Activity page, int id) {
		// Resolves a colour resource to its ARGB value so it can be compared with text and
		// background colours.
		return page.getResources().getColor(id);
	}

	@Test
	public void helpCentreSwitchesTabsAndColours() {
		SunPlay help = Robolectric.buildActivity(SunPlay.class).setup().get();
		// btn_two selects tab 1, swaps the two buttons' text colours and changes yan2's
		// background. btn_one turns all three back.
		help.findViewById(R.id.btn_two).performClick();
		assertEquals(1, help.getTabHost().getCurrentTab());
		assertEquals(color(help, R.color.btn_ones), ((TextView) help.findViewById(R.id.btn_two)).getCurrentTextColor());
		assertEquals(color(help, R.color.btn_twos), ((TextView) help.findViewById(R.id.btn_one)).getCurrentTextColor());
		assertEquals(color(help, R.color.c), ((ColorDrawable) help.findViewById(R.id.yan2).getBackground()).getColor());
		help.findViewById(R.id.btn_one).performClick();
		assertEquals(0, help.getTabHost().getCurrentTab());
		assertEquals(color(help, R.color.z), ((ColorDrawable) help.findViewById(R.id.yan2).getBackground()).getColor());
		help.findViewById(R.id.backBtns).performClick();
		assertTrue(help.isFinishing());
		// The tabs' own screens, which the TabHost starts on a device.
		assertEquals("file:///android_asset/help_fanlis.html", loaded(Robolectric.buildActivity(TabHostHelpcenterOne.class).setup().get(), R.id.web));
		assertEquals("file:///android_asset/red_uses.html", loaded(Robolectric.buildActivity(TabHosthelpcenterTwo.class).setup().get(), R.id.webs));
	}

	@Test
	public void vipDetailsShowsTheShopAndOpensAWorkingVipLogin() {
		VipDetails vip = Robolectric.buildActivity(VipDetails.class, new Intent().putExtra("taobaoid", "520001")).setup().get();
		// The shop address is built from the taobaoid extra.
		assertEquals("http://www.shop.example/index.php/homepage3/index?goodsid=520001", loaded(vip, R.id.webid));
		// bt_yin hides the bt_lin panel, and bt_btn starts the VIP login.
		vip.findViewById(R.id.bt_yin).performClick();
		assertEquals(View.GONE, vip.findViewById(R.id.bt_lin).getVisibility());
		vip.findViewById(R.id.bt_btn).performClick();
		assertEquals(vip_login_page.class.getName(), started(vip));
		// A successful VIP login returns back "1", starts the personal centre and leaves
		// fanli_mark at "G".
		vip_login_page login = login(vip_login_page.class, "bob", "bob456");
		assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("back"));
		assertEquals(main_new_myCenter_page.class.getName(), started(login));
		assertEquals("G", busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc.fanli_mark);
	}

	@Test
	public void pagesLoadTheirPage() {
		// goods_detail1 loads its url extra unchanged and shows its name extra as the title.
		goods_detail1 cart = Robolectric.buildActivity(goods_detail1.class,
				new Intent().putExtra("name", "我的购物车").putExtra("url", "http://shop.example/bag")).setup().get();
		assertEquals("http://shop.example/bag", loaded(cart, R.id.webview));
		assertEquals("我的购物车", text(cart, R.id.txtName));
		login(sundry_login_page.class, "alice", "alice123");
		// The withdrawal history address carries the uid of the logged-in user, 1001 for alice.
		assertEquals(backend.host() + "user.tixianhistory?uid=1001",
				loaded(Robolectric.buildActivity(ui_user_tixianhistory_page.class).setup().get(), R.id.webview));
		assertEquals("file:///android_asset/about.html", loaded(Robolectric.buildActivity(sundry_about.class).setup().get(), R.id.webview));
	}

	@Test
	public void shareScreenSharesAndReturnsOk() {
		WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("title", "连衣裙").putExtra("click_url", "http://shop.example/a")).setup().get();
		// The share screen wraps an ACTION_SEND intent whose text is the title and address joined
		// by a space. It sets RESULT_OK and finishes at once.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("连衣裙 http://shop.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertTrue(share.isFinishing());
	}
}
