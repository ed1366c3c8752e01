/*
 * A plain Dialog whose look comes wholly from the theme passed in.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;

public class Fanli_login_Dialog extends Dialog {
	public Fanli_login_Dialog(Context context, int theme) {
		super(context, theme);
	}
}
