/*
 * Gives a screen its own channel through the network queue. add_task_to_asynload stamps each task
 * with the current page id, and CNetTaskDaemonSvc runs it in the background. It then calls
 * asynload_task_done, which hops to the UI thread and sends the task to the icon or JSON handler
 * by kind.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;

import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;

import java.util.TimerTask;

/**
 * A screen that loads through the network queue. A task's result comes back on the UI thread to
 * asynload_event_update_icon or asynload_event_update_json, unless net_shift_page_id() was called
 * after the task was queued: then the page has moved on and the result is dropped.
 */
public class asynload_general_activity extends Activity implements CNetTaskItem.Owner {
	/**
	 * Bumped by net_shift_page_id; compared against each task's copy inside runOnUiThread.
	 */
	private int m_page_id = 0;

	/** A TimerTask can be scheduled only once; this fresh one runs the given task again. */
	protected static TimerTask rerun_task(final TimerTask task) {
		return new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		};
	}

	protected void net_shift_page_id() {
		m_page_id++;
	}

	protected void add_task_to_asynload(int index, int type, String url, String param, boolean icon) {
		CNetTaskDaemonSvc.add_task(new CNetTaskItem(index, type, url, param, icon, m_page_id, this));
	}

	public void asynload_task_done(final CNetTaskItem task) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A task queued under page id 2 that finishes after a shift to 3 fails this test
				// and is dropped, so stale results never reach the views.
				if (task.m_page_id != m_page_id) {
					return;
				}
				if (task.m_is_icon) {
					asynload_event_update_icon(task);
				} else {
					asynload_event_update_json(task);
				}
			}
		});
	}

	protected boolean asynload_event_update_icon(CNetTaskItem task) {
		// The default handlers ignore the result; a subclass overrides the one its tasks need.
		return false;
	}

	protected boolean asynload_event_update_json(CNetTaskItem task) {
		return false;
	}
}
