/*
 * Shows the second help tab, which SunPlay hosts as tab 1, by loading a bundled asset page into a
 * JavaScript-enabled WebView found by the id webs.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.trasin.juyouhui.R;

public class TabHosthelpcenterTwo extends Activity {
	public WebView webs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhosttwo);

		webs = (WebView) findViewById(R.id.webs);
		webs.getSettings().setJavaScriptEnabled(true);
		webs.loadUrl("file:///android_asset/red_uses.html");
	}
}
