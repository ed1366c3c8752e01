/*
 * Carries one request through the queue and back. The constructor fixes what to fetch and who
 * asked. CNetTaskDaemonSvc fills m_icon_the or m_json_the on its thread, and the owner reads them
 * once asynload_task_done is called.
 */
package busy.ranshine.juyouhui.service.asycload;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One network task of the queue: what to fetch, for whom, and what came back. A task is either an
 * icon task (its answer is decoded into m_icon_the) or a data task (parsed into m_json_the).
 */
public class CNetTaskItem {
	/** Who is handed the finished task, on the queue's background thread. */
	public interface Owner {
		void asynload_task_done(CNetTaskItem task);
	}

	/**
	 * Passed through untouched; the queue never reads it, nor m_param.
	 */
	public final int m_index;
	/**
	 * Picks the handler in the owner, e.g. 8005 for the rebate lookup and 50003 for login, and is
	 * also named in the queue's error log.
	 */
	public final int m_type;
	public final String m_url;
	public final String m_param;
	public final boolean m_is_icon;
	/** The owner's page id when the task was queued. */
	public final int m_page_id;
	public final Owner m_owner;

	/**
	 * Written by the worker thread before the owner is called; both stay null when the fetch
	 * fails.
	 */
	public Bitmap m_icon_the;
	public JSONObject m_json_the;

	public CNetTaskItem(int index, int type, String url, String param, boolean is_icon, int page_id, Owner owner) {
		m_index = index;
		m_type = type;
		m_url = url;
		m_param = param;
		m_is_icon = is_icon;
		m_page_id = page_id;
		m_owner = owner;
	}
}
