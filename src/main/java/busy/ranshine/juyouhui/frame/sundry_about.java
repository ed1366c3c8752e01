/*
 * Shows the about page from the app's bundled assets.
 */
package busy.ranshine.juyouhui.frame;

/** 关于: a page bundled with the app. */
public class sundry_about extends goods_detail1 {
	@Override
	protected String page_url() {
		return "file:///android_asset/about.html";
	}
}
