/*
 * Builds a two-tab help screen. A TabHost embeds two activities, each showing a bundled HTML page,
 * and two text buttons above them switch tabs. Each button swaps the text colors of the buttons
 * and the background colors of the yan1/yan2 strips to mark which tab is active. The back image
 * simply finishes the activity.
 */
package busy.ranshine.juyouhui.frame;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import net.trasin.juyouhui.R;

// 帮助中心
public class SunPlay extends TabActivity {

	private TabHost tab = null;

	int width;
	private ImageView backBtn;
	private TextView btn_one, btn_two;
	private TextView yan1, yan2;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.helpcenter);
		yan1 = (TextView) findViewById(R.id.yan1);
		yan2 = (TextView) findViewById(R.id.yan2);

		backBtn = (ImageView) findViewById(R.id.backBtns);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取分辨率
		width = metric.widthPixels;

		// TabActivity requires setup() on the host before addTab is called; the layout must supply
		// the TabHost.
		tab = getTabHost();
		tab.setup();

		// Each tab's content is an Intent, so the host launches that activity inside the tab; tab
		// 0 and tab 1 here match the indexes the buttons select below.
		tab.addTab(tab
				.newTabSpec("tab1")
				.setContent(
						new Intent(this,
								TabHostHelpcenterOne.class))// 设置第一个页面
				.setIndicator("返利购物流程"));
		tab.addTab(tab
				.newTabSpec("tab2")
				.setContent(
						new Intent(this,
								TabHosthelpcenterTwo.class))// 设置第二个页面
				.setIndicator("红包使用流程"));
		// The first tab shows at start, but the button and strip colors come from the layout until
		// a click, so the layout should already mark the first button as active.
		tab.setCurrentTab(0);

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_two = (TextView) findViewById(R.id.btn_two);

		// Clicking the first button gives it color btn_ones and its strip yan1 color c, resets the
		// other pair to btn_twos and z, and then shows tab 0.
		btn_one.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				btn_one.setTextColor(getResources().getColor(R.color.btn_ones));
				btn_two.setTextColor(getResources().getColor(R.color.btn_twos));
				yan1.setBackgroundColor(getResources().getColor(R.color.c));
				yan2.setBackgroundColor(getResources().getColor(R.color.z));
				tab.setCurrentTab(0);
			}
		});
		// Mirrors the first handler: the second button and yan2 take the active colors, and tab 1
		// is shown.
		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_two.setTextColor(getResources().getColor(R.color.btn_ones));
				btn_one.setTextColor(getResources().getColor(R.color.btn_twos));
				yan2.setBackgroundColor(getResources().getColor(R.color.c));
				yan1.setBackgroundColor(getResources().getColor(R.color.z));
				tab.setCurrentTab(1);
			}
		});

	}

}
