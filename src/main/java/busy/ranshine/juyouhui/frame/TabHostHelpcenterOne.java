/*
 * Shows the first help tab, which SunPlay hosts as tab 0, by loading an HTML page from the app's
 * assets into a WebView with JavaScript enabled.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import net.trasin.juyouhui.R;

public class TabHostHelpcenterOne extends Activity {
	public WebView webs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhostone);
		webs = (WebView) findViewById(R.id.web);
		webs.getSettings().setJavaScriptEnabled(true);

		webs.loadUrl("file:///android_asset/help_fanlis.html");
	}
}
