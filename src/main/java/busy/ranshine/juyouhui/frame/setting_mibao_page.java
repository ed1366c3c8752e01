/*
 * Opens the server's withdrawal-password page for the current uid.
 */
package busy.ranshine.juyouhui.frame;

/** 设置提现密码: the server's page for the logged-in user. */
public class setting_mibao_page extends goods_detail1 {
	@Override
	protected String page_url() {
		return user_page("user.mibao");
	}
}
