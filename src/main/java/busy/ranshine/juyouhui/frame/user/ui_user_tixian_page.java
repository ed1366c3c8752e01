/*
 * Opens the server's withdrawal page for the current logged-in uid.
 */
package busy.ranshine.juyouhui.frame.user;

import busy.ranshine.juyouhui.frame.goods_detail1;

/** 提现: the server's page for the logged-in user. */
public class ui_user_tixian_page extends goods_detail1 {
	@Override
	protected String page_url() {
		return user_page("user.tixian");
	}
}
