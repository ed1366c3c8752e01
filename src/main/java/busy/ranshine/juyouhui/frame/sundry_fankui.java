/*
 * Opens the server's feedback page for the current uid.
 */
package busy.ranshine.juyouhui.frame;

/** 意见反馈: the server's page for the logged-in user. */
public class sundry_fankui extends goods_detail1 {
	@Override
	protected String page_url() {
		return user_page("user.fankui");
	}
}
