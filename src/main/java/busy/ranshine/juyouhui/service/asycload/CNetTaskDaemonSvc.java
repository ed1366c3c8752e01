/*
 * Runs every network task in order on one daemon thread. add_task queues a runnable that fetches
 * the url, fills the task's bitmap or JSON, and logs any failure. It then calls the owner on that
 * same thread. Owners such as asynload_general_activity move the result to the UI thread
 * themselves.
 */
package busy.ranshine.juyouhui.service.asycload;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * The network queue: tasks run one after another on a background thread. Each is an HTTP GET of
 * its url; the answer is decoded into a Bitmap (icon task) or parsed into a JSONObject (else), and
 * the task is handed to its owner. A failed fetch leaves both results null.
 */
public class CNetTaskDaemonSvc {
	/** The logged-in user's rebate mark ("F", "G", ...), "" until a user record sets it. */
	public static String fanli_mark = "";

	/**
	 * Made once per process when the class loads: 32 hex characters once the dashes are removed.
	 */
	private static final String s_sessionid = UUID.randomUUID().toString().replace("-", "");

	/**
	 * A single thread means tasks run and finish in the order they were added.
	 */
	private static final ExecutorService s_worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CNetTaskDaemonSvc");
			// Daemon, so the queue never keeps the process alive on its own.
			thread.setDaemon(true);
			return thread;
		}
	});

	/** One session id for the whole process. */
	public static String sessionid_get() {
		return s_sessionid;
	}

	public static void add_task(final CNetTaskItem task) {
		s_worker.execute(new Runnable() {
			public void run() {
				try {
					byte[] body = fetch(task.m_url);
					if (task.m_is_icon) {
						// decodeByteArray returns null for bytes that are not an image, so an icon
						// task can end with no bitmap and no exception.
						task.m_icon_the = BitmapFactory.decodeByteArray(body, 0, body.length);
					} else {
						// The body is read as UTF-8. A body that is not JSON throws here and is
						// logged, leaving m_json_the null.
						task.m_json_the = new JSONObject(new String(body, "UTF-8"));
					}
				} catch (Exception e) {
					Log.e(CNetTaskDaemonSvc.class.getName(), "task " + task.m_type + " ==>" + e.getMessage());
				}
				// The owner is called on success and failure alike, so it must check the result
				// for null. A task with no owner, as from set_userinfor_from_outsys, is
				// fire-and-forget.
				if (task.m_owner != null) {
					task.m_owner.asynload_task_done(task);
				}
			}
		});
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A dead host fails after 10 seconds of connecting, and a stalled read after 10 seconds
		// without data; meanwhile every task behind it waits.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// getInputStream throws for HTTP status codes of 400 and above, so such a reply counts
			// as a failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4 KB at a time until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			conn.disconnect();
		}
	}
}
