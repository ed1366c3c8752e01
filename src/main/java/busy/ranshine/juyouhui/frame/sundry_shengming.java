/*
 * Shows the disclaimer page from the app's bundled assets.
 */
package busy.ranshine.juyouhui.frame;

/** 免责声明: a page bundled with the app. */
public class sundry_shengming extends goods_detail1 {
	@Override
	protected String page_url() {
		return "file:///android_asset/shengming.html";
	}
}
