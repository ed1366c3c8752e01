/*
 * The same string store as ServicePreferences, kept in its own private file "user_icon".
 */
package busy.ranshine.juyouhui.service;

import android.content.Context;

/** Which saved icon file belongs to which uid. */
public class UserIconPreferences extends ServicePreferences {
	public UserIconPreferences(Context context) {
		super(context, "user_icon");
	}
}
