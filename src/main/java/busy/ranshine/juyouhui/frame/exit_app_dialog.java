/*
 * A plain Dialog whose look comes wholly from the theme passed in.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;

public class exit_app_dialog extends Dialog {
	public exit_app_dialog(Context context, int theme) {
		super(context, theme);
	}
}
