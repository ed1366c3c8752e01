/*
 * A plain Dialog whose look comes wholly from the theme passed in.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;

public class Update_Verson_Dialog extends Dialog {
	public Update_Verson_Dialog(Context context, int theme) {
		super(context, theme);
	}
}
