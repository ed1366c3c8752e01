/*
 * Holds the logged-in user for the whole process as the Application object.
 * set_userinfor_by_login_result fills it from a server record, and exitApp clears it.
 * set_userinfor_from_outsys overwrites the name and avatar and reports them to the server. Pages
 * reach it by casting getApplication(). The rebate mark it sets lives in CNetTaskDaemonSvc.
 */
package busy.ranshine.juyouhui.setting;

import android.app.Application;
import android.net.Uri;

import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.tool.CHelperMisc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** The application: who is logged in, their balance, and state the screens share. */
public class KeeperSundrySetting extends Application {
	/** Whether the login page goes on to the personal centre after a login. */
	public static boolean isReturnToPersonal = true;

	public String s_str_product_release_ver = "1.0";

	/**
	 * An empty string means no one is logged in, and a login is accepted only with a non-empty
	 * uid.
	 */
	public String uid = "";
	public String zfbuser = "";
	public String zfbname = "";
	public String avatar = "";
	public String prestige_remain = "";
	public String tixian_pwd_isset = "";
	/**
	 * Private and read through get_display; changed by login and by set_userinfor_from_outsys.
	 */
	private String display = "";

	/** Amounts as the server sends them, null until a user record sets them. */
	public String mFanliSumAll, mFanliSumMonth, mFanliLeiji, mTixianPaid, mTixianWait;

	/**
	 * Lists shared in memory for the whole process; this class never reads them.
	 */
	public List<Map<String, Object>> tagArray = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> notTagArray = new ArrayList<Map<String, Object>>();
	public boolean baobeiState = false;

	public String get_display() {
		return display;
	}

	/**
	 * Takes the user from a user record (user.login, user.balance). Any answer but a "success"
	 * record leaves the user as it was. Returns whether a user was taken.
	 */
	public boolean set_userinfor_by_login_result(CNetTaskItem task) {
		JSONObject json = task == null ? null : task.m_json_the;
		// A record {"result":"success","uid":""} is refused, as is any other result or a null
		// task, and no field changes.
		if (json == null || !"success".equals(json.optString("result")) || json.optString("uid").length() == 0) {
			return false;
		}
		uid = json.optString("uid");
		display = json.optString("display");
		zfbuser = json.optString("zfbuser");
		zfbname = json.optString("zfbname");
		avatar = json.optString("avatar");
		prestige_remain = json.optString("prestige_remain");
		tixian_pwd_isset = json.optString("tixian_pwd_isset");
		// optString gives "" for a missing key, so after a login these amounts are never null,
		// only possibly empty.
		mFanliSumAll = json.optString("fanli_sum_all");
		mFanliSumMonth = json.optString("fanli_sum_month");
		mFanliLeiji = json.optString("fanli_leiji");
		mTixianPaid = json.optString("tixian_paid");
		mTixianWait = json.optString("tixian_wait");
		// Static, so the one mark is shared by every screen and by the queue class that holds it.
		CNetTaskDaemonSvc.fanli_mark = json.optString("fanli_mark");
		return true;
	}

	/** Logs the user out. */
	public void exitApp(KeeperSundrySetting app) {
		// Clears the fields of the instance passed in, not of this, back to the logged-out state:
		// strings to "" and amounts to null, as before any login.
		app.uid = app.zfbuser = app.zfbname = app.avatar = app.prestige_remain = app.tixian_pwd_isset = app.display = "";
		app.mFanliSumAll = app.mFanliSumMonth = app.mFanliLeiji = app.mTixianPaid = app.mTixianWait = null;
		CNetTaskDaemonSvc.fanli_mark = "";
	}

	/**
	 * Takes the name and avatar of an account of another system (xtype) and sends them to the
	 * server for this user. Returns the address it sent.
	 */
	public String set_userinfor_from_outsys(String xtype, String userid, String nick, String avatar) {
		// The local name and avatar change at once, whether or not the server request succeeds.
		display = nick;
		this.avatar = avatar;
		// Every value is URL-encoded, so a nick "a b" goes as nick=a%20b.
		String url = CHelperMisc.getHostCgi("user.outsys") + "uid=" + Uri.encode(uid) + "&xtype=" + Uri.encode(xtype)
				+ "&userid=" + Uri.encode(userid) + "&nick=" + Uri.encode(nick) + "&avatar=" + Uri.encode(avatar);
		// The task has no owner, so the reply is never read; the request only informs the server.
		CNetTaskDaemonSvc.add_task(new CNetTaskItem(-1, 0, url, "", false, 0, null));
		return url;
	}
}
