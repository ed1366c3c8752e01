/*
 * Share screen: reads title and click_url from the intent, hands them to OnekeyShare, then
 * finishes at once with RESULT_OK.
 */
package net.trasin.juyouhui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The share screen of the goods pages: shares the goods' title and link, then returns RESULT_OK. */
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String click_url = intent.getStringExtra("click_url");
		OnekeyShare os = new OnekeyShare();
		os.setTitle(title);
		os.setText(title + " " + click_url);
		os.setUrl(click_url);
		os.show(this);
		// RESULT_OK is set whatever the share's outcome.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
