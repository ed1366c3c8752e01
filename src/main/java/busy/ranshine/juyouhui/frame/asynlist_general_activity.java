/*
 * Routes finished network tasks for the goods pages. A rebate lookup result goes to
 * dispatch_in_bk__fanlizhi while still on the queue's background thread. Every other task passes
 * to the asynload base, which moves it to the UI thread and drops it if the page id has changed.
 */
package busy.ranshine.juyouhui.frame;

import android.os.Bundle;

import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;

/**
 * The goods pages' base. The rebate lookup (task 8005) is handed to dispatch_in_bk__fanlizhi on
 * the queue's background thread; other tasks come back as on any asynload page.
 */
public class asynlist_general_activity extends asynload_general_activity {
	protected static final int TASK_FANLIZHI = 8005;

	protected KeeperSundrySetting app;
	/** How many seconds a page waits for the rebate lookup before it loads. */
	protected String max_second = "3";
	/** The rate shown when the lookup brings none, as a fraction. */
	protected String defaultRate = "0.04";
	protected int loadDataSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the running application to be a KeeperSundrySetting; any other
		// application class throws ClassCastException here.
		app = (KeeperSundrySetting) getApplication();
	}

	protected void net_add_task(int index, int type, String url, String param, boolean icon) {
		add_task_to_asynload(index, type, url, param, icon);
	}

	@Override
	public void asynload_task_done(CNetTaskItem task) {
		// This test runs before the base's page-id check, so a rebate lookup is handed on even
		// after net_shift_page_id. An override that touches views must post to the UI thread
		// itself.
		if (task.m_type == TASK_FANLIZHI) {
			dispatch_in_bk__fanlizhi(task);
		} else {
			super.asynload_task_done(task);
		}
	}

	/** Takes a rebate lookup's answer, on the background thread. */
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task) {
		// Does nothing here, and asynload_task_done ignores the returned value, so a page that
		// needs the rebate overrides this.
		return false;
	}
}
