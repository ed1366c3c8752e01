/*
 * Shows the Taobao trade list through the server's taobao.trade page, passing the saved token as
 * sid. A WebViewClient watches each page start. Once a URL carries the token, the four Taobao
 * values go to ServicePreferences, where TaoBaoService reads them, and into the result intent for
 * the caller.
 */
package busy.ranshine.juyouhui.frame.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import busy.ranshine.juyouhui.frame.goods_detail1;
import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.tool.CHelperMisc;

/**
 * The Taobao trade list, or the Taobao sign-in when no token is saved. A signed-in page ends on a
 * URL carrying taobao_access_token, taobao_user_id, taobao_user_nick and taobao_user_avatar: they
 * are saved, and the page's result is RESULT_OK with the id, nick and avatar.
 */
public class webview_taobao_user_trading_history extends goods_detail1 {
	private static final String[] TAOBAO_KEYS = { "taobao_access_token", "taobao_user_id", "taobao_user_nick", "taobao_user_avatar" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the plain client set by goods_detail1. onPageStarted sees every address,
		// redirects included, so the token is caught from the URL as soon as it appears.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Uri uri = Uri.parse(url);
				// getQueryParameter throws on an opaque URI such as a mailto: address, so the
				// hierarchical check must come first.
				if (uri.isHierarchical() && uri.getQueryParameter("taobao_access_token") != null) {
					ServicePreferences preferences = new ServicePreferences(webview_taobao_user_trading_history.this);
					Intent data = new Intent();
					for (String key : TAOBAO_KEYS) {
						// A key missing from the URL gives null, which SharedPreferences treats as
						// removing that key.
						preferences.save(key, uri.getQueryParameter(key));
						data.putExtra(key, uri.getQueryParameter(key));
					}
					// If several pages in a row carry the token, each overwrites the result and
					// the last one wins.
					setResult(RESULT_OK, data);
				}
			}
		});
	}

	@Override
	protected String page_url() {
		String token = new ServicePreferences(this).getPreferences().get("taobao_access_token");
		// For a token a/b this sends sid=a%2Fb; with no token saved the sid is empty.
		return CHelperMisc.getHostCgi("taobao.trade") + "sid=" + (token == null ? "" : Uri.encode(token));
	}
}
