/*
 * Logs the user in. click checks both fields and queues a user.login request with the encoded name
 * and password. asynload_event_update_json then hands the answer to the application, which keeps
 * the user on success. The page's result already says "no login" from onCreate, so leaving by back
 * still returns one.
 */
package busy.ranshine.juyouhui.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;
import busy.ranshine.juyouhui.tool.CHelperMisc;

import net.trasin.juyouhui.R;

/**
 * The login page. Its result is RESULT_OK with "back" = "1" after a login, or "2" when it is left
 * without one.
 */
public class sundry_login_page extends asynload_general_activity {
	private static final int TASK_LOGIN = 50003;

	private EditText m_uname, m_upwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundry_login_page);
		m_uname = (EditText) findViewById(R.id.uname);
		m_upwd = (EditText) findViewById(R.id.upwd);
		// Set first, so that any exit before a successful login reports "back" = "2".
		setResult(RESULT_OK, new Intent().putExtra("back", "2"));
	}

	public void click(View v) {
		// Only the name is trimmed; the password is sent exactly as typed.
		String uname = m_uname.getText().toString().trim();
		String upwd = m_upwd.getText().toString();
		if (uname.length() == 0 || upwd.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sent as a data task rather than an icon, so the answer comes back as JSON to
		// asynload_event_update_json.
		add_task_to_asynload(-1, TASK_LOGIN,
				CHelperMisc.getHostCgi("user.login") + "uname=" + Uri.encode(uname) + "&upwd=" + Uri.encode(upwd), "", false);
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
		// A failed fetch leaves m_json_the null, so a network error also shows the wrong-password
		// toast.
		if (!app.set_userinfor_by_login_result(task)) {
			Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		setResult(RESULT_OK, new Intent().putExtra("back", "1"));
		// The flag is static and is set back to true after every login. A caller that clears it
		// therefore skips the personal centre for one login only.
		if (KeeperSundrySetting.isReturnToPersonal) {
			startActivity(new Intent(this, main_new_myCenter_page.class));
		}
		KeeperSundrySetting.isReturnToPersonal = true;
		finish();
		return true;
	}
}
