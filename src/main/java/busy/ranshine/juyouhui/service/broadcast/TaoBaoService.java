/*
 * A bound service whose binder reads, on each request, the Taobao avatar URL that the sign-in page
 * saved in the config preferences.
 */
package busy.ranshine.juyouhui.service.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import busy.ranshine.juyouhui.service.ServicePreferences;

/** Bound service that tells the screens about the Taobao account saved by the sign-in page. */
public class TaoBaoService extends Service {

	private class TaoBaoBinder extends Binder implements ITaoBao {
		public String getTaoBaoInfo() {
			// Read fresh on every call, so a later sign-in shows without rebinding; null when none
			// was saved.
			return new ServicePreferences(TaoBaoService.this).getPreferences().get("taobao_user_avatar");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new TaoBaoBinder();
	}
}
