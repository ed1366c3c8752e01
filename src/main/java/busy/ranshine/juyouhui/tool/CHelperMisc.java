/*
 * Builds server addresses for every page and request. getHostCgi joins the host, the CGI name and
 * "?", after which callers append key=value pairs directly.
 */
package busy.ranshine.juyouhui.tool;

import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;

/** Small helpers for the server's addresses. */
public class CHelperMisc {
	/**
	 * The address of one CGI of the server, ready for its query: host + name + "?". The host is the
	 * system property cgi.host, so that a run can point the app at another server.
	 */
	public static String getHostCgi(String name) {
		// With cgi.host unset the built-in host is used; the name "user.login" then yields that
		// host + "user.login?", to which the login page adds "uname=...&upwd=...".
		return System.getProperty("cgi.host", "http://www.shop.example/index.php/") + name + "?";
	}

	/** The tag that names this app's session to the server. */
	public static String build_session_tag() {
		// The same id for the whole process, made in CNetTaskDaemonSvc.
		return CNetTaskDaemonSvc.sessionid_get();
	}
}
