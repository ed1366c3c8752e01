/*
 * Shows one web page inside the app under a title taken from the intent. onCreate builds the
 * WebView and loads whatever page_url() returns, so a subclass changes only that method while the
 * intent's "name" still fills the title.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import busy.ranshine.juyouhui.setting.KeeperSundrySetting;
import busy.ranshine.juyouhui.tool.CHelperMisc;

import net.trasin.juyouhui.R;

/**
 * A web page in the app: the intent's "url", titled by its "name". The pages built on it name
 * their own page through page_url().
 */
public class goods_detail1 extends Activity {
	protected WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses a window feature requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_detail1);
		((TextView) findViewById(R.id.txtName)).setText(getIntent().getStringExtra("name"));
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webview.setWebViewClient(new WebViewClient());
		// page_url() is called here, before any code a subclass runs after super.onCreate, so an
		// override must not rely on fields set there.
		webview.loadUrl(page_url());
	}

	protected String page_url() {
		return getIntent().getStringExtra("url");
	}

	/** The server's page cgi for the logged-in user. */
	protected String user_page(String cgi) {
		// For cgi "user.center" and uid 42 this gives the host + "user.center?uid=42"; with no one
		// logged in it ends in "uid=".
		return CHelperMisc.getHostCgi(cgi) + "uid=" + ((KeeperSundrySetting) getApplication()).uid;
	}
}
