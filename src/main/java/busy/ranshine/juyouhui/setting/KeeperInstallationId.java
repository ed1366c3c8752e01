/*
 * Gives a lasting per-install id. The first call writes a random UUID to the file INSTALLATION in
 * the app's files folder. The file is then read back once and the id cached in s_id for later
 * calls.
 */
package busy.ranshine.juyouhui.setting;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** An id made once for this installation and kept in a file of the app. */
public class KeeperInstallationId {
	private static String s_id = null;

	/**
	 * Synchronized, so two first calls cannot both create and read the file.
	 */
	public static synchronized String id(Context context) {
		if (s_id == null) {
			File file = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized to the whole file: 36 bytes for a UUID written here.
				byte[] bytes = new byte[(int) file.length()];
				in.read(bytes);
				in.close();
				s_id = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// An IO failure surfaces as an unchecked exception, so a caller never gets a null
				// id.
				throw new RuntimeException(e);
			}
		}
		return s_id;
	}
}
