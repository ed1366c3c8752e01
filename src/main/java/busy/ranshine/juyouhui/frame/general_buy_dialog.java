/*
 * A plain Dialog styled only by the theme it is given, nothing more.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;

public class general_buy_dialog extends Dialog {
	public general_buy_dialog(Context context, int theme) {
		super(context, theme);
	}
}
