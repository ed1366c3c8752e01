/*
 * Opens the server's personal-centre page for the current uid.
 */
package busy.ranshine.juyouhui.frame;

/** 个人中心: the server's page for the logged-in user. */
public class main_new_myCenter_page extends goods_detail1 {
	@Override
	protected String page_url() {
		return user_page("user.center");
	}
}
