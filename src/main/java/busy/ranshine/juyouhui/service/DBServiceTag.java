/*
 * Stores the user's tag lists in SQLite. deleteTag empties the table and saveTag appends one row.
 * A whole list is therefore replaced by deleting first and then saving each tag with its
 * TagitemType.
 */
package busy.ranshine.juyouhui.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import busy.ranshine.juyouhui.entity.TagitemType;

import java.util.Map;

import org.json.JSONObject;

/** The saved tag lists: one row a tag, its fields kept as JSON beside its type. */
public class DBServiceTag extends SQLiteOpenHelper {

	public DBServiceTag(Context context) {
		// Database version 1; raising it would call onUpgrade, which does nothing.
		super(context, "tag.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tag (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteTag() {
		getWritableDatabase().delete("tag", null, null);
	}

	public void saveTag(Map<String, Object> tag, TagitemType type) {
		// Bound arguments keep quotes in the JSON from breaking the SQL. The type is stored as the
		// enum name, "Order" or "NotOrder".
		getWritableDatabase().execSQL("INSERT INTO tag (content, type) VALUES (?, ?)",
				new Object[] { new JSONObject(tag).toString(), type.name() });
	}
}
