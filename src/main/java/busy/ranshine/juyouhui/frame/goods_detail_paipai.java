/*
 * Shows one product page in a WebView and lets the user step to the previous or next product
 * through the URL list passed in the launching intent. onCreate reads the intent extras into
 * fields and picks a header style and prompts from the "name" extra. It then loads the current
 * url. The shared field position is used by the arrow buttons, the pop-up share/previous/next menu
 * (ForwardAdapter) and its label greying, and each step also rewrites url so that refresh and
 * share follow the current item. In rebate mode a network task asks for the commission rate.
 * dispatch_in_bk__fanlizhi turns the JSON reply into messages for fanLiHandler, which writes the
 * result into txtName. The isShow flag works with onResume so the login-for-rebate prompt comes
 * back after the user visits the login page.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;
import busy.ranshine.juyouhui.tool.CHelperMisc;
import busy.ranshine.juyouhui.tool.CheckNetWorkIsAvailable;
import busy.ranshine.juyouhui.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.trasin.juyouhui.R;
import net.trasin.juyouhui.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class goods_detail_paipai extends asynlist_general_activity {
	/**
	 * Made visible by onPageStarted and hidden by onPageFinished or onReceivedError; both go
	 * through runOnUiThread.
	 */
	private View progressBar;
	private WebView webview;
	private String TaoBaoConstParam_TTID = "";
	/**
	 * Address of the page now shown; previous/next overwrite it, so refresh and the share intent
	 * always use the current item.
	 */
	private String url = "";//（链接）
	private String youHuiName = "";
	/**
	 * Sent as goodsid_list in the rebate-rate query.
	 */
	private String num_iid = "0";
	private String title = null;
	/**
	 * Labels for the pop-up menu rows: share, previous, next. ForwardAdapter reads forwardLogoList
	 * at the same index, so both arrays must keep the same length and order. Row clicks are
	 * dispatched by comparing the label with entries 0 and 1.
	 */
	private List<String> forwardNameList = new ArrayList<String>(Arrays.asList("分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = new Integer[] { R.drawable.ic_share_for_money,
	 R.drawable.web_back_dis, R.drawable.web_pre_dis };
	private ImageView nextImg, refImg;
	/**
	 * Index into urlList of the product shown; -1 only until onCreate reads the "position" extra.
	 * The arrow buttons and the menu both keep it within 0..urlList.size()-1.
	 */
	private int position = -1;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private ImageView previousImg;
	private String pic_url;
	private RelativeLayout rlyForward;
	private ImageView ivForward;
	private ListView lvForward;
	private ForwardAdapter forward_adapter;
	private TextView txtName, ntxtName, txtMode;
	private LinearLayout youHuiTop, noYouHuiTop;
	private ImageView ivReback;
	private ImageView fanLiShuoMing;
	/**
	 * Request code for the share activity; onActivityResult reacts only to this code.
	 */
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private List<String> fanLiList = new ArrayList<String>();
	private ArrayAdapter<String> fanLiAdapter = null;
	/**
	 * True for the "返利" and "拍拍" modes; fanLiTiShi prompts for login only when this is set.
	 */
	private boolean isFanLiMode=false;
	private JavaScriptInterface aliasInHtml;
	/**
	 * False means the next onResume should run fanLiTiShi. Login buttons in the prompts set it
	 * false so the check repeats after the login page returns; cancel buttons set it true;
	 * onDestroy resets it.
	 */
	private boolean isShow=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			// Must follow requestWindowFeature, because Android refuses window features once
			// content has been set.
			setContentView(R.layout.goodslist_detail_paipai_page_);
			previousImg = (ImageView) findViewById(R.id.backImg);
			nextImg = (ImageView) findViewById(R.id.preImg);
			refImg = (ImageView) findViewById(R.id.refImg);
			previousImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Stepping back from index 0 only shows a toast. Otherwise position is
					// decremented before use, e.g. 2 becomes 1 and urlList.get(1) is loaded. The
					// adapter is refreshed either way so the grey "previous"/"next" labels track
					// position.
					if (position - 1 < 0) {
						Toast.makeText(goods_detail_paipai.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
					} else {
						int index = --position;
						url = urlList.get(index);
						webview.loadUrl(url);
					}
					forward_adapter.notifyDataSetChanged();
				}
			});
			nextImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// The upper bound is the last index: with 5 urls and position 4, 5 > 4, so
					// only the toast appears.
					if (position + 1 > urlList.size() - 1) {
						Toast.makeText(goods_detail_paipai.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
					} else {
						int index = ++position;
						url = urlList.get(index);
						webview.loadUrl(url);
					}
					forward_adapter.notifyDataSetChanged();
				}
			});
			refImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// When offline, the bundled disconnect page is shown but url is kept, so a
					// later refresh reloads the real product.
					if (!CheckNetWorkIsAvailable.detect(goods_detail_paipai.this)) {
						webview.loadUrl("file:///android_asset/disconnect.html");
					} else {
						webview.loadUrl(url);
					}
				}
			});

			ivReback = (ImageView) findViewById(R.id.ivReback);// 返回
			ivReback.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					goods_detail_paipai.this.finish();
				}
			});
			fanLiShuoMing = (ImageView) findViewById(R.id.fanLiShuoMing);

			fanLiShuoMing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// An empty uid means no one is logged in. Logged-out users get the VIP
						// login prompt in discount mode and the login-for-rebate dialog otherwise.
						// Logged-in users get a rules dialog whose text depends on isZheKou.
						if (app.uid.length() == 0) {

							if(goodslist_vip.isZheKou)
				            {
				                	ntxtName.setText("登录VIP查看折扣码");
									vipTiShi();
				            }
				            else
				            {
				            	
							final Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,
									R.style.update_Dialog);
							uDialog.setContentView(R.layout.fanli_login_dialog);

							Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
							Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
							TextView textTv = (TextView) uDialog.findViewById(R.id.message);

							textTv.setText(Html
									.fromHtml("<font color=#555555>您未登录聚优惠，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
							uDialog.setCanceledOnTouchOutside(false);
							uDialog.show();
							okButton.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									// Reset so that when the login page returns, onResume runs
									// fanLiTiShi again; it prompts only if uid is still empty and
									// rebate mode is on.
									isShow=false;
									uDialog.dismiss();
									// Static application flag cleared before the login page is
									// opened from here.
									KeeperSundrySetting.isReturnToPersonal=false;
									Intent intent = new Intent(goods_detail_paipai.this, sundry_login_page.class);
									goods_detail_paipai.this.startActivity(intent);

								}
							});
							cancelButton.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									// Marks the prompt as handled so onResume does not show it
									// again.
									isShow=true;
									uDialog.dismiss();

								}
							});
				            }
						}
						else{
							final Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this,
									R.style.update_Dialog);
							uDialog.setContentView(R.layout.fanli_shuoming_dialog);
							TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
							TextView txt = (TextView) uDialog.findViewById(R.id.message);
							if (!goodslist_vip.isZheKou) {
								 title.setText("红包规则提示");
									txt.setText(Html
											.fromHtml("<font color=#555555>  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
							} else {
								
								title.setText("返利规则提示");
								txt.setText("去淘宝网/天猫下单，订单付款后并不能立即在爱优惠网购宝网上看到返利和订单哦，在确认收货后24小时内即可看到");
							}

							Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
							uDialog.setCanceledOnTouchOutside(false);
							uDialog.show();
							okButton.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									uDialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			ivReback = (ImageView) findViewById(R.id.ivReback);// 返回
			ivReback.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					goods_detail_paipai.this.finish();
				}
			});
			ivForward = (ImageView) findViewById(R.id.ivForward);// 转发
			ivForward.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Toggles the menu; every other touch on the page only closes it.
					showOrHideForward();
				}
			});
			rlyForward = (RelativeLayout) findViewById(R.id.rlyForward);
			RelativeLayout rlyParent = (RelativeLayout) findViewById(R.id.rlyParent);
			// Clicks, long clicks and touches on the root layout all close the menu. The touch and
			// long-click listeners return false, so the event is not consumed and normal handling
			// continues.
			rlyParent.setClickable(true);
			rlyParent.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					hideForward();
				}
			});
			rlyParent.setLongClickable(true);
			rlyParent.setOnLongClickListener(new OnLongClickListener() {

				public boolean onLongClick(View v) {
					hideForward();
					return false;
				}
			});
			rlyParent.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideForward();
					return false;
				}
			});
			youHuiTop = (LinearLayout) findViewById(R.id.youHuiTop);
			noYouHuiTop = (LinearLayout) findViewById(R.id.noYouHuiTop);
			txtName = (TextView) findViewById(R.id.txtName);
			ntxtName=(TextView) findViewById(R.id.ntxtName);
			txtMode = (TextView) findViewById(R.id.txtMode);
			// Text size chosen from screen width by getFontSize.
			txtMode.setTextSize(getFontSize());
			final Intent intent = getIntent();
			num_iid = intent.getStringExtra("num_iid");
			title = intent.getStringExtra("title");
			youHuiName = intent.getStringExtra("name");
			// The header mode comes from the "name" extra: only "返利" is trimmed before comparing,
			// while the other names must match exactly.
			if (youHuiName.trim().equals("返利")) {
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("正在查询商品返利...");
				// Builds "goodsid_list=<num_iid>&session=<session id>" after the "tbkurl" host
				// address. The placeholder text stays until fanLiHandler sets txtName.
				String str_uri = "goodsid_list=" + num_iid;
				String sids = "&session=" + (CNetTaskDaemonSvc.sessionid_get());
				net_add_task(-1, TASK_FANLIZHI, CHelperMisc.getHostCgi("tbkurl") + str_uri + sids, null, false);

			} else if (youHuiName.equals("折扣")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("折扣模式购买");
				txtName.setText("折扣值为：");
			}else if (youHuiName.equals("红包")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				// Red-packet mode. If fanli_mark is "F" with discount on, the discount code (the
				// title extra) and the VIP explanation dialog are shown. "F" without discount
				// shows the red-packet rules. Any other mark with discount shows the VIP login
				// prompt; otherwise the rules are shown.
				if(CNetTaskDaemonSvc.fanli_mark.equals("F"))
				{
			        if(goodslist_vip.isZheKou)
			        {
			        	ntxtName.setText("商品折扣码："+title);
			        	final Dialog uDialog = new Update_Verson_Dialog(this, R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView view_title = (TextView) uDialog.findViewById(R.id.pro_cvs);
						TextView txt = (TextView) uDialog.findViewById(R.id.message);
						
						Button okButton=(Button)uDialog.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();
						okButton.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								uDialog.dismiss();
							}
						});
			        }
			        else{
			        	ntxtName.setText("商品详情页");
			        	hongBaoTiShi();
			        	
			        }
					
			    }
			    else{
			    if(goodslist_vip.isZheKou)
		        {
		            	ntxtName.setText("登录VIP查看折扣码");
						vipTiShi();
		        }
		        else
		        {
		        	ntxtName.setText("商品详情页");
		        	hongBaoTiShi();
		        	
		        }
			    
					
				}
			} else if (youHuiName.equals("拍拍")) {
				// Uses the rebate header, but no rate query is sent, so txtName keeps this fixed
				// text.
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("商品详细信息");

			} else {
				// Any other name gets the plain header.
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);

			}

			url = intent.getStringExtra("url");
			KeeperSundrySetting application = (KeeperSundrySetting) this.getApplication();
			ServicePreferences servicePrefs = new ServicePreferences(this);
			final Map<String, String> pref = servicePrefs.getPreferences();
			if (pref != null && pref.containsKey("taobao_access_token")) {
				String value = pref.get("taobao_access_token");
				if (value != null && value.trim().length() != 0) {

				}
			}
			// Defaults to 0 when the extra is absent; the arrows and menu index urlList with it.
			position = intent.getIntExtra("position", 0);
			urlList = intent.getStringArrayListExtra("urlList");
			nameList = intent.getStringArrayListExtra("nameList");
			pic_url = intent.getStringExtra("pic_url");

			lvForward = (ListView) this.findViewById(R.id.lvForward);

			webview = (WebView) findViewById(R.id.webview);
			webview.setVerticalScrollBarEnabled(false);

			aliasInHtml = new JavaScriptInterface();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Registered under the same name the script in onPageFinished calls, and only on
				// API 17 and later.
				webview.addJavascriptInterface(aliasInHtml, "aliasInHtml");
			}

			webview.setHorizontalScrollBarEnabled(false);
			webview.requestFocus();
			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
			// JavaScript must be on for the javascript: URL run after each page load to execute.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			WebViewClient webViewClient = new WebViewClient() {
				@Override
				// 证书校验失败时不继续加载
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only http and https links are loaded in this WebView, by loadUrl here, so
					// every link returns true. Any other scheme is not loaded at all.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
						return true;
					}

					return true;
				}

				// 打开链接失败
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					hideProgress();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Paired with the hideProgress calls in onReceivedError and onPageFinished.
					showProgress();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// After every page load, runs a script that passes the html element's
					// innerHTML to aliasInHtml.getHTML.
					view.loadUrl("javascript:window.aliasInHtml.getHTML(''+document.getElementsByTagName('html')[0].innerHTML+'');");
					hideProgress();
				}

			};
			webview.setWebViewClient(webViewClient);

			progressBar = findViewById(R.id.show_request_progress_bar);
			forward_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forward_adapter);
			// Returning false lets the WebView still scroll and handle taps after the menu is
			// closed.
			webview.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideForward();
					return false;
				}
			});
			webview.setFocusable(true);
			webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						hideForward();
					}
				}
			});
			// First load follows the same offline check as the refresh button.
			if (!CheckNetWorkIsAvailable.detect(goods_detail_paipai.this)) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {
				webview.loadUrl(url);
			}

		}

		catch (Exception e) {
			// Any exception here stops the rest of setup. Its message is logged and appended
			// through FileUtil.saveToFile, and an IOException from that save is only logged.
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Maps screen width in pixels to a text size: up to 320 gives 10, up to 540 gives 12, up to
	 * 800 gives 15, wider gives 16. For example, 720 gives 15 and 1080 gives 16.
	 */
	private int getFontSize() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int fontSize = 10;
		if (screenWidth <= 240 || screenWidth <= 320) {
			fontSize = 10;

		} else if (screenWidth <= 480) {
			fontSize = 12;

		} else if (screenWidth <= 540) {
			fontSize = 12;

		} else if (screenWidth <= 800) {

			fontSize = 15;
		} else {

			fontSize = 16;
		}
		return fontSize;
	}

	private void showOrHideForward() {
		try {

			// GONE becomes VISIBLE, and any other state becomes GONE. The children get the same
			// value because hideForward hides them one by one, and showing only the container
			// would leave them hidden.
			int visibility = rlyForward.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
			for (int index = 0; index < rlyForward.getChildCount(); index++) {
				View view = rlyForward.getChildAt(index);
				view.setVisibility(visibility);
			}
			rlyForward.setVisibility(visibility);

		} catch (Exception e) {
			Log.e(getClass().getName(), "showOrHideForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".showOrHideForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "showOrHideForward ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Always ends with the container and all children GONE, so repeated calls from every touch
	 * leave the same state.
	 */
	private void hideForward() {
		try {

			for (int index = 0; index < rlyForward.getChildCount(); index++) {

				View view = rlyForward.getChildAt(index);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);

		} catch (Exception e) {
			Log.e(getClass().getName(), "showOrHideForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".showOrHideForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "showOrHideForward ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Feeds the three menu rows from forwardNameList and forwardLogoList and reuses row views
	 * through a holder stored in the view tag.
	 */
	public class ForwardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ForwardAdapter(Context c) {
			context = c;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return forwardNameList.size();
		}

		public Object getItem(int position) {
			return forwardNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ForwardHolder holder;
			// A recycled row keeps its holder in the tag, so the child lookups are done only when
			// a row is first inflated.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView) convertView.findViewById(R.id.ivForward);

				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {

				holder = (ForwardHolder) convertView.getTag();
			}
			final String name = forwardNameList.get(position);
			Integer forward = forwardLogoList[position];
			if (name != null) {
				holder.txtName.setText(name);
				// Colour is reset to black on every bind because recycled rows may still be grey.
				holder.txtName.setTextColor(Color.BLACK);
				// Row 1 (previous) turns grey at the first item and row 2 (next) at the last. For
				// example, with 5 urls and position 4, only "next" is grey. The outer position is
				// used because the parameter hides it.
				if (position > 0) {
					if (position == 1) {
						if (goods_detail_paipai.this.position == 0) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					} else {
						if (goods_detail_paipai.this.position == urlList.size() - 1) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					}

				}

			}
			if (forward != null) {
				holder.ivForward.setImageResource(forward);
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Row 0 opens WXEntryActivity with the current url, pic_url and title, sets
					// baobeiState on the application, and expects a result under
					// REQUEST_AUTH_SHARE_CODE. Row 1 steps back and any other row steps forward,
					// with the same bounds as the arrow buttons.
					if (name.equals(forwardNameList.get(0))) {
						
						Intent shareIntent = new Intent();
						shareIntent.setClass(goods_detail_paipai.this, WXEntryActivity.class);

						shareIntent.putExtra("click_url", goods_detail_paipai.this.url); // 打开的地址
						shareIntent.putExtra("pic_url", pic_url);
						shareIntent.putExtra("title", title);
						KeeperSundrySetting app = (KeeperSundrySetting) goods_detail_paipai.this.getApplication();
						app.baobeiState=true;
						goods_detail_paipai.this.startActivityForResult(shareIntent, REQUEST_AUTH_SHARE_CODE);
					}
					else if (name.equals(forwardNameList.get(1))) {
						if (goods_detail_paipai.this.position - 1 < 0) {
							Toast.makeText(goods_detail_paipai.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
						} else {
							int index = --goods_detail_paipai.this.position;
							url = urlList.get(index);
							webview.loadUrl(url);
						}
						forward_adapter.notifyDataSetChanged();

					} else {
						if (goods_detail_paipai.this.position + 1 > urlList.size() - 1) {
							Toast.makeText(goods_detail_paipai.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
						} else {
							int index = ++goods_detail_paipai.this.position;
							url = urlList.get(index);
							webview.loadUrl(url);
						}
						forward_adapter.notifyDataSetChanged();

					}
					// The menu was open to be clicked, so toggling it here closes it.
					showOrHideForward();

				}
			});
			return convertView;
		}

		private class ForwardHolder {
			ImageView ivForward;

			TextView txtName;
		}

	}

	private void showProgress() {
		// Posts to the UI thread, so it can be called from any thread, including the WebViewClient
		// callbacks.
		runOnUiThread(new Runnable() {

			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress() {
		runOnUiThread(new Runnable() {

			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The first resume after onCreate runs fanLiTiShi; isShow is then true, so later
			// resumes skip it until a login button clears the flag.
			MobclickAgent.onResume(this);
			if(!isShow)
				fanLiTiShi();
			isShow=true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}

		}

	}

	private void fanLiTiShi() {

		// Prompts only when no one is logged in and rebate mode is on; otherwise nothing is shown.
		if (app.uid.length() == 0 && isFanLiMode) {

			final Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this, R.style.update_Dialog);
			uDialog.setContentView(R.layout.fanli_login_dialog);

			Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
			Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
			TextView textTv = (TextView) uDialog.findViewById(R.id.message);

			textTv.setText(Html.fromHtml("<font color=#555555>您未登录聚优惠，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
			uDialog.setCanceledOnTouchOutside(false);
			uDialog.show();
			okButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Cleared so the return from the login page triggers the check in onResume
					// again.
					isShow=false;
					uDialog.dismiss();

					Intent intent = new Intent(goods_detail_paipai.this, sundry_login_page.class);
					goods_detail_paipai.this.startActivity(intent);

				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					isShow=true;
					uDialog.dismiss();

				}
			});

		}
	}
	
	/**
	 * 红包简介
	 */
	private void hongBaoTiShi() {
		// Red-packet rules dialog with a single OK button; touching outside does not close it.
		final Update_Verson_Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView txt = (TextView) uDialog.findViewById(R.id.message);
		title.setText("红包规则提示");
		txt.setText(Html
				.fromHtml("<font color=#555555>\n" +
						"登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包" +
						"</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));

		Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				uDialog.dismiss();
			}
		});
	
}
	/**
	 * 折扣码提示 
	 */
	private void vipTiShi() {
		// VIP login prompt; the login button clears isShow like the other prompts.
		final Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,
				R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);

		Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
		Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog.findViewById(R.id.message);

		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isShow=false;
				uDialog.dismiss();

				Intent intent = null;
				// A fanli_mark of "G" leads to vip_login_page; any other mark leads to the general
				// login page.
				if (CNetTaskDaemonSvc.fanli_mark.equals("G")) {
					intent = new Intent(goods_detail_paipai.this, vip_login_page.class);
				} else {
					intent = new Intent(goods_detail_paipai.this, sundry_login_page.class);
				}
				goods_detail_paipai.this.startActivity(intent);

			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isShow=true;
				uDialog.dismiss();

			}
		});
	

}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
			// Reset so a new instance starts with the prompt check pending.
			isShow=false;
		
	}
	@Override
	protected void onPause() {
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
		super.onPause();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the share request with RESULT_OK. Each of the "xinLang" and "qq" extras,
		// when present, gives a success toast for "ok" and a failure toast for any other value; an
		// absent extra shows nothing.
		switch (requestCode) {
			case REQUEST_AUTH_SHARE_CODE:
				if (resultCode == RESULT_OK) {
					String xinLang_msg = data.getStringExtra("xinLang");
					if (xinLang_msg != null) {
						if (xinLang_msg.equals("ok")) {
							Toast.makeText(goods_detail_paipai.this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(goods_detail_paipai.this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
					String qq_msg = data.getStringExtra("qq");
					if (qq_msg != null) {
						if (qq_msg.equals("ok")) {
							Toast.makeText(goods_detail_paipai.this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(goods_detail_paipai.this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
	
		}
	}
	/**
	 * Built in a field initializer on the thread that creates the activity, so handleMessage runs
	 * there and may change txtName. A what of 0 shows "no rebate"; 1 carries the rate string in
	 * obj.
	 */
	private Handler fanLiHandler = new Handler() {

		public void handleMessage(Message msg) {
			// process incoming messages here
			try {
				switch (msg.what) {
				case 0:
					txtName.setText("商品无返利");
					break;
				case 1: {
					String commission_rate = (String) msg.obj;
					// The rate is a fraction turned into a percentage: "0.05" gives 5.0, formatted
					// as "5.00", so the text reads "商品返利5.00%". A string that cannot be parsed
					// throws, is caught, and leaves the text as it was.
					float rate = Float.parseFloat(commission_rate) * 100;
					DecimalFormat df = new DecimalFormat("0.00");
					commission_rate = df.format(rate);
					txtName.setText("商品返利" + commission_rate + "%");
					break;
				}

				default:

					break;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	};

	@Override
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem data_get) {
		// Returns true when the reply says success, even with no rows; it stays false on any other
		// result or on an exception. Every failure path posts what 0.
		boolean processedData = false;
		try {
			JSONObject json_base = data_get.m_json_the;
			String sResult = null;
			// A missing JSON body is given a non-success result so it takes the "no rebate" path.
			if (json_base == null) {
				sResult = "null_json";
			} else {
				sResult = json_base.getString("result");
			}
			if (!sResult.equals("success")) {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
			} else {
				JSONArray aSheet = (JSONArray) json_base.get("arr");
				// An empty list shows "no rebate" but still counts as processed.
				if (aSheet == null || aSheet.length() == 0) {
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);
					processedData = true;
				} else {

					loadDataSize = aSheet.length(); // / 数组大小
					// Posts one message per non-null row. The handler applies them in order, so
					// the last row's rate is the one left on screen. loadDataSize is set to the
					// row count and also bounds the loop.
					for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); ++nIndexRow) {

						JSONObject json_row = aSheet.getJSONObject(nIndexRow);
						if (json_row == null) {
							continue;
						}
						String commission_rate = json_row.getString("commission_rate");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = commission_rate;
						fanLiHandler.sendMessage(msg);
					}
					processedData = true;
				}
			}
		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + ".run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + ".run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}

		}

		return processedData;
	}

	/**
	 * Object exposed to page scripts as aliasInHtml; getHTML receives the page markup sent by the
	 * script run in onPageFinished and logs it.
	 */
	class JavaScriptInterface {

	    public void getHTML(String html) {

	        //html即为生成的HTML片段，后续的业务逻辑可以在这里操作
	    	Log.v("html==", html);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			String value = html.replace("<head></head>", "").replace("========", "").replace("<body>\n", "")
					.replace("</body>", "").replace("<html>", "").replace("</html>", "");

	    }

	}
}
