/*
 * Keeps the app's files under juyouhui/ on external storage. folder makes a subfolder on demand
 * and write does the raw output. The public methods add the error log, the PNG image cache and
 * named text files on top of them.
 */
package busy.ranshine.juyouhui.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The app's folder on external storage: the error log, the image cache and small text files. */
public class FileUtil {

	private static File folder(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), "juyouhui/" + sub);
		// The mkdirs result is ignored; if the folder cannot be made, the later write throws
		// IOException.
		dir.mkdirs();
		return dir;
	}

	/** Appends one line to the error log. */
	public static void saveToFile(String line) throws IOException {
		// Append mode, so the log grows line by line across runs; AppStartTest deletes it and
		// fails if any screen writes to it.
		write(new File(folder(""), "log.txt"), (line + "\n").getBytes("UTF-8"), true);
	}

	public static void saveImageLogo(Bitmap bitmap, String name) throws IOException {
		OutputStream out = new FileOutputStream(new File(folder("images"), name));
		try {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The saved image, or null when there is none. */
	public static Bitmap getImageLogo(String name) {
		File file = new File(folder("images"), name);
		// decodeFile can also return null for a file that exists but is not an image.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Empties the image cache. */
	public static void delete() {
		// Only the images folder is emptied; the log and text files stay.
		for (File file : folder("images").listFiles()) {
			file.delete();
		}
	}

	public static void saveContentToFile(String name, String content) throws IOException {
		// Overwrites any existing file of that name.
		write(new File(folder(""), name), content.getBytes("UTF-8"), false);
	}

	private static void write(File file, byte[] data, boolean append) throws IOException {
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
