/*
 * Wraps one private SharedPreferences file, "config" unless a subclass names another, and reads
 * and writes it as strings.
 */
package busy.ranshine.juyouhui.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The app's saved settings, as string pairs. */
public class ServicePreferences {
	private final SharedPreferences m_prefs;

	public ServicePreferences(Context context) {
		this(context, "config");
	}

	protected ServicePreferences(Context context, String file) {
		m_prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the value is on disk when save returns.
		m_prefs.edit().putString(key, value).commit();
	}

	public Map<String, String> getPreferences() {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : m_prefs.getAll().entrySet()) {
			// Values that are not strings come back through String.valueOf, so an int 5 reads as
			// "5". The map is a fresh copy, and changing it changes nothing stored.
			map.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return map;
	}
}
