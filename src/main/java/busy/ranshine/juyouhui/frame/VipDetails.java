/*
 * Loads a product page into a WebView by appending the "taobaoid" extra from the launching Intent
 * to a fixed query URL. A bottom bar offers two buttons: one hides the bar and the other opens
 * vip_login_page.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import net.trasin.juyouhui.R;

// 淘宝购物页面
public class VipDetails extends Activity {

	public  String taobaoid;
	
	private WebView webid;
	private Button bt_yin,bt_btn;
	private LinearLayout bt_lin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipdetails);

		webid = (WebView) findViewById(R.id.webid);
		bt_yin = (Button) findViewById(R.id.bt_yin);
		bt_lin = (LinearLayout) findViewById(R.id.bt_lin);
		bt_btn = (Button) findViewById(R.id.bt_btn);
		// If the launching Intent has no such extra, getStringExtra returns null and the
		// concatenation below appends the text "null" to the URL.
		taobaoid = getIntent().getStringExtra("taobaoid");
		String baoid = "http://www.shop.example/index.php/homepage3/index?goodsid=";
		webid.loadUrl(baoid+taobaoid);
		
		bt_yin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE hides the bar and releases its layout space; nothing in this activity shows
				// it again.
				bt_lin.setVisibility(View.GONE);
			}
		});
		bt_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity stays on the back stack, so pressing back on the login page
				// returns here.
				Intent registerIntent = new Intent();
				registerIntent.setClass(VipDetails.this, vip_login_page.class);
				startActivity(registerIntent);
			}
		});

	}
}
