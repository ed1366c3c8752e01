package busy.ranshine.juyouhui.frame;

/** The login that the VIP pages open: the same login. */
public class vip_login_page extends sundry_login_page {
}
