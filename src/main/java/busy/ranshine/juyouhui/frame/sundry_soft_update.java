/*
 * Opens the server's update-check page for the current uid.
 */
package busy.ranshine.juyouhui.frame;

/** 检查更新: the server's page for the logged-in user. */
public class sundry_soft_update extends goods_detail1 {
	@Override
	protected String page_url() {
		return user_page("soft.update");
	}
}
