/*
 * Shows one goods page in a WebView and sets up the header, dialogs and the page URL from the
 * intent's "name", "url", "urlList" and "position" extras. onCreate adds session, ttid and sid
 * parameters to the "url" extra and keeps that appended part in urlTail, so the toolbar buttons
 * and ForwardAdapter can rebuild a sibling's URL from urlList at the shared position index. In 返利
 * mode the page load is deferred: dispatch_in_bk__fanlizhi turns a rate lookup result into
 * fanLiHandler messages, and fanLiHandler updates txtName and isHasFanLi until fanLiTimeHandler
 * fires. fanLiTimeHandler then sets isTimeOut, loads the page, with default-rate parameters if no
 * rate arrived, and shows the login prompt at most once.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import busy.ranshine.juyouhui.setting.KeeperInstallationId;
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

public class goods_detail_taobao extends asynlist_general_activity {

	/**
	 * Backs lvForward with three rows read by index from forwardNameList and forwardLogoList. Row
	 * 0 starts sharing, row 1 steps to the previous item in urlList and row 2 steps to the next
	 * one. A step label turns grey when there is no item to step to.
	 */
	public class ForwardAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public ForwardAdapter(Context c) {
			context = c;
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		private class ForwardHolder {
			ImageView ivForward;
			TextView txtName;
		}

		public int getCount() {
			return forwardNameList.size();
		}

		public Object getItem(int index) {
			return forwardNameList.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Builds rows with the view-holder pattern. The grey rule works like this: row 1 is grey
		 * when position is 0, and row 2 is grey when position is urlList.size() - 1. With a
		 * one-item list, both labels are grey.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			final ForwardHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView) convertView.findViewById(R.id.ivForward);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else
				holder = (ForwardHolder) convertView.getTag();
			final String name = forwardNameList.get(index);
			// forwardLogoList runs parallel to forwardNameList, so the two must keep the same
			// length and order.
			Integer forward = forwardLogoList[index];
			if (name != null) {
				holder.txtName.setText(name);
				holder.txtName.setTextColor(Color.BLACK);
				if (index > 0) {
					if (index == 1) {
						if (position == 0) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					} else {
						if (position == urlList.size() - 1) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}
			if (forward != null)
				holder.ivForward.setImageResource(forward);
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Picks the action by comparing the row's label with the list entries, not by
					// index. This relies on the three labels being distinct.
					if (name.equals(forwardNameList.get(0))) {
						Intent shareIntent = new Intent();
						shareIntent.setClass(goods_detail_taobao.this, WXEntryActivity.class);
						shareIntent.putExtra("click_url", url);
						shareIntent.putExtra("pic_url", pic_url);
						shareIntent.putExtra("title", title);
						// Sets baobeiState on the application before the share screen opens. The
						// share result comes back through onActivityResult under
						// REQUEST_AUTH_SHARE_CODE.
						KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
						app.baobeiState = true;
						startActivityForResult(shareIntent, REQUEST_AUTH_SHARE_CODE);
					} else if (name.equals(forwardNameList.get(1))) {
						if (position - 1 < 0) {
							Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
						} else {
							position = position - 1;
							// Rebuilds the URL from the list entry plus the stored suffix. For
							// example, entry "A" becomes "A&conninfor=…&sid=…", with the same
							// session and sid parameters as the first page.
							url = urlList.get(position) + urlTail;
							webview.loadUrl(url);
						}
						// Re-runs getView so the grey labels match the new position, including
						// when the step was refused.
						forward_adapter.notifyDataSetChanged();

					} else {
						if (position + 1 > urlList.size() - 1) {
							Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
						} else {
							position = position + 1;
							url = urlList.get(position) + urlTail;
							webview.loadUrl(url);
						}
						forward_adapter.notifyDataSetChanged();
					}
					// A row can only be clicked while the list is visible, so this toggle hides it
					// after the action.
					showOrHideForward();
				}
			});
			return convertView;
		}
	}

	class JavaScriptInterface {

		/**
		 * Logs the HTML it receives, then strips the html, head and body wrapper tags and a run of
		 * equals signs from its local copy.
		 */
		public void getHTML(String html) {
			Log.v("html==", html);
			Message message = new Message();
			Bundle data = new Bundle();
			html = html.replace("<head></head>", "");
			html = html.replace("========", "");
			html = html.replace("<body>\n", "");
			html = html.replace("</body>", "");
			html = html.replace("<html>", "");
			html = html.replace("</html>", "");

		}
	}

	private ImageView previousImg, nextImg, refImg;

	/**
	 * Goes into the ttid parameter, directly followed by app.s_str_product_release_ver.
	 */
	private String TaoBaoConstParam_TTID = "";

	private String url = "";
	private ImageView ivReback, ivForward, fanLiShuoMing;
	private String youHuiName = "";
	/**
	 * Set by fanLiHandler when a lookup reply is handled before the timeout. When it is true,
	 * fanLiTimeHandler loads url without the default-rate parameters.
	 */
	private boolean isHasFanLi = false;
	private TextView txtName, ntxtName;
	private ListView lvForward;
	private WebView webview;
	private View progressBar;
	private TextView txtMode;
	private LinearLayout youHuiTop, noYouHuiTop;
	private RelativeLayout rlyForward;
	/**
	 * Set when fanLiTimeHandler runs. After that, fanLiHandler no longer changes isHasFanLi or the
	 * rate text.
	 */
	private boolean isTimeOut = false;
	private String num_iid = "0";
	private String title = null;
	/**
	 * Order matters: index 0 is share, 1 is previous and 2 is next. ForwardAdapter's index checks
	 * and forwardLogoList both follow this order.
	 */
	private List<String> forwardNameList = new ArrayList<String>(Arrays.asList("分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = { R.drawable.ic_share_for_money, R.drawable.web_back_dis, R.drawable.web_pre_dis };
	private ForwardAdapter forward_adapter;
	/**
	 * Index into urlList of the item on screen, shared by the toolbar buttons and the forward
	 * rows. It is -1 until onCreate reads the "position" extra, which defaults to 0.
	 */
	private int position = -1;
	private ArrayList<String> urlList;
	/** What onCreate appends to the "url" extra; previous/next append it to each urlList entry. */
	private String urlTail = "";
	private ArrayList<String> nameList;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private String pic_url;

	/**
	 * 判断是折扣模式还是返利模式
	 */
	private boolean isFanLiMode = false;
	/**
	 * True once the login prompt has been shown or declined. It stops fanLiTimeHandler from
	 * prompting again. Choosing to log in resets it.
	 */
	private boolean isShow = false;
	/**
	 * Set when a link to the red_rule page is followed, and cleared when one WebView back step is
	 * taken. Until it is set, the back key and ivReback close the activity.
	 */
	private Boolean isReturnBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_top_page_);
			previousImg = (ImageView) findViewById(R.id.backImg);
			nextImg = (ImageView) findViewById(R.id.preImg);
			refImg = (ImageView) findViewById(R.id.refImg);
			isShow = false;
			// Does the same step as forward row 1, but leaves the forward list as it is.
			previousImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (position - 1 < 0) {
						Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
					} else {
						position = position - 1;
						url = urlList.get(position) + urlTail;
						webview.loadUrl(url);
					}
					forward_adapter.notifyDataSetChanged();

				}
			});
			nextImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (position + 1 > urlList.size() - 1) {
						Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
					} else {
						position = position + 1;
						url = urlList.get(position) + urlTail;
						webview.loadUrl(url);
					}
					forward_adapter.notifyDataSetChanged();
				}
			});
			// Reloads the current url, which in 返利 mode may already carry the parameters
			// fanLiTimeHandler added. With no network it loads the bundled offline page instead.
			refImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!CheckNetWorkIsAvailable.detect(goods_detail_taobao.this)) {
						webview.loadUrl("file:///android_asset/disconnect.html");
					} else {

						webview.loadUrl(url);

					}

				}
			});

			ivReback = (ImageView) findViewById(R.id.ivReback);
			// Follows the same back rule as onKeyDown.
			ivReback.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (webview.canGoBack() && isReturnBack) {
						isReturnBack = false;
						webview.goBack();
					} else
						finish();
				}
			});
			fanLiShuoMing = (ImageView) findViewById(R.id.fanLiShuoMing);
			// Without a uid, shows the VIP prompt if goodslist_vip.isZheKou is set, or otherwise
			// the login dialog, whose buttons set isShow. With a uid, shows a rules dialog whose
			// title and text depend on isZheKou.
			fanLiShuoMing.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						if (app.uid.length() == 0) {

							if (goodslist_vip.isZheKou) {
								ntxtName.setText("登录VIP查看折扣码");
								vipTiShi();
							} else {
								final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
								uDialog.setContentView(R.layout.fanli_login_dialog);
								Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
								Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
								TextView textTv = (TextView) uDialog.findViewById(R.id.message);
								textTv.setText(Html.fromHtml("<font color=#555555>您未登录聚优惠，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
								uDialog.setCanceledOnTouchOutside(false);
								uDialog.show();
								okButton.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										isShow = false;
										uDialog.dismiss();
										KeeperSundrySetting.isReturnToPersonal = false;
										Intent intent = new Intent(goods_detail_taobao.this, sundry_login_page.class);
										startActivity(intent);
									}

								});
								cancelButton.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										isShow = true;
										uDialog.dismiss();
									}

								});
							}
						} else {
							Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
							uDialog.setContentView(R.layout.fanli_shuoming_dialog);
							TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
							TextView txt = (TextView) uDialog.findViewById(R.id.message);
							if (!goodslist_vip.isZheKou) {
								title.setText("红包规则提示");
								txt.setText(Html.fromHtml("<font color=#555555>" + "  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
							} else {
								title.setText("返利规则提示");
								txt.setText("  登录VIP获取折扣代码，将商品折扣代码提交给淘宝掌柜即可尊享超值VIP价哦 ~");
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
			ivForward = (ImageView) findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					showOrHideForward();
				}
			});
			rlyForward = (RelativeLayout) findViewById(R.id.rlyForward);
			RelativeLayout rlyParent = (RelativeLayout) findViewById(R.id.rlyParent);
			rlyParent.setClickable(true);
			// A tap, long press or touch anywhere on rlyParent hides the forward list. The
			// listeners return false so the event is not consumed.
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
			ntxtName = (TextView) findViewById(R.id.ntxtName);
			txtMode = (TextView) findViewById(R.id.txtMode);
			// The size depends on screen width; see getFontSize.
			txtMode.setTextSize(getFontSize());
			Intent intent = getIntent();
			num_iid = intent.getStringExtra("num_iid");
			title = intent.getStringExtra("title");
			youHuiName = intent.getStringExtra("name");

			// A missing "name" extra throws here, and the outer catch then skips the rest of
			// onCreate. Only this comparison trims; the later branches need an exact match.
			if (youHuiName.trim().equals("返利")) {

				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("正在查询商品返利...");
				String str_uri = "goodsid_list=" + num_iid;
				// Starts the rate lookup for this item and arms fanLiTimeHandler. In this mode the
				// page is loaded by that handler, not here. A non-numeric max_second throws into
				// the outer catch.
				net_add_task(-1, TASK_FANLIZHI, CHelperMisc.getHostCgi("tbkurl") + str_uri, null, false);

				Message msg = Message.obtain();
				// The delay is max_second seconds converted to milliseconds; for example, "5"
				// gives 5000.
				fanLiTimeHandler.sendMessageDelayed(msg, Long.parseLong(max_second) * 1000);
			} else if (youHuiName.equals("折扣")) {

				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("折扣模式购买");
				txtName.setText("折扣值为：");
			} else if (youHuiName.equals("红包")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);

				// fanli_mark and goodslist_vip.isZheKou together choose the header text and which
				// dialog opens.
				if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
					if (goodslist_vip.isZheKou) {
						ntxtName.setText("商品折扣码：" + title);
						final Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView view_title = (TextView) uDialog.findViewById(R.id.pro_cvs);
						TextView txt = (TextView) uDialog.findViewById(R.id.message);
						Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();
						okButton.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								uDialog.dismiss();

							}
						});
					} else {
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}

				} else {
					if (goodslist_vip.isZheKou) {
						ntxtName.setText("登录VIP查看折扣码");
						vipTiShi();
					} else {
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}

				}

			} else if (youHuiName.equals("拍拍")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("商品详细信息");
			} else {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);

			}

			// Builds, for example,
			// "U&conninfor=<tag>&site=android&release=3&fromid=jyh&ttid=<TTID><ver>&sid=<sid>".
			// The sid is the stored taobao_access_token when it is non-blank, and otherwise the
			// installation id.
			url = intent.getStringExtra("url");
			Log.e("url", "数据"+url);
			KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
			String conninfor = "&conninfor=" + CHelperMisc.build_session_tag() + "&site=android&release=3&fromid=jyh";
			url = url + conninfor + "&ttid=" + TaoBaoConstParam_TTID + app.s_str_product_release_ver + "&sid=";
			ServicePreferences preferenceService = new ServicePreferences(this);
			Map<String, String> map = preferenceService.getPreferences();
			if (map != null && map.containsKey("taobao_access_token")) {
				String taobao_access_token = map.get("taobao_access_token");
				if (taobao_access_token != null && taobao_access_token.trim().length() != 0) {
					url = url + taobao_access_token;
				} else {
					url = url + KeeperInstallationId.id(goods_detail_taobao.this);
				}
			} else {
				url = url + KeeperInstallationId.id(goods_detail_taobao.this);
			}
			// Keeps everything appended after the original extra, so previous and next build their
			// URLs with the same parameters.
			urlTail = url.substring(intent.getStringExtra("url").length());

			position = intent.getIntExtra("position", 0);
			urlList = intent.getStringArrayListExtra("urlList");
			nameList = intent.getStringArrayListExtra("nameList");
			pic_url = intent.getStringExtra("pic_url");
			lvForward = (ListView) findViewById(R.id.lvForward);
			webview = (WebView) findViewById(R.id.webview);

			webview.setVerticalScrollBarEnabled(false);// 垂直不显示
			webview.setHorizontalScrollBarEnabled(false);// 水平不显示

			webview.requestFocus();
			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true);
			// Each load goes to the network, so refresh and step always fetch fresh pages.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			Log.e("url", "进了这里");
			webview.setWebViewClient(new WebViewClient() {


				// http and https links load in this WebView, by loadUrl here, so every link returns
				// true. Any other scheme is not opened at all. Reaching the red-packet rule page is
				// what allows one in-page back step.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (url.contains("hongbao/red_rule")) {

						isReturnBack = true;
					}
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);

						return true;

					}
					return true;
				}

				// The progress bar shows when a page starts and hides when it finishes or fails.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.e("url", "url2");
					hideProgress();
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.e("url", "url3");
					showProgress();
				}

				public void onPageFinished(WebView view, String url) {
					Log.e("url", "url4");
					hideProgress();
				}

				// Any certificate error aborts that load rather than going on.
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					Log.e("url", "url5");
					handler.cancel();
				}
			});

			progressBar = findViewById(R.id.show_request_progress_bar);
			// Created after position and urlList are set, because getView reads both.
			forward_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forward_adapter);
			// Touching the page hides the forward list. Returning false leaves the touch to the
			// WebView for scrolling and links.
			webview.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					Log.e("url", "url6");
					hideForward();
					return false;
				}
			});
			webview.setFocusable(true);
			webview.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						Log.e("url", "url7");
						hideForward();
					}
				}
			});
			// In 返利 mode fanLiTimeHandler loads the page; every other mode loads it now.
			if (!isFanLiMode) {
				if (!CheckNetWorkIsAvailable.detect(goods_detail_taobao.this)) {
					webview.loadUrl("file:///android_asset/disconnect.html");
				} else {
					webview.loadUrl(url);
				}
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".onCreate ==>" + e.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "onCreate ==>" + el.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (webview.canGoBack() && isReturnBack) {
					isReturnBack = false;
					webview.goBack();
				} else {
					finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  onKeyDown ==>" + e.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "onKeyDown ==>" + el.getMessage());
			}

			return true;
		}

	}

	/**
	 * 根据分辨率设置标签字体的大小
	 * 
	 */
	private int getFontSize() {
		// Only the width matters. For example, 320 gives 10, 480 or 540 gives 12, 720 gives 15 and
		// 1080 gives 16.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int fontSize = 12;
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

	/**
	 * Chooses the opposite of the current visibility. For example, GONE makes the container and
	 * every child VISIBLE, so the children never stay out of step with the container.
	 */
	private void showOrHideForward() {
		try {
			int isVisibility = View.GONE;
			if (rlyForward.getVisibility() == View.GONE) {
				isVisibility = View.VISIBLE;
			}
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(isVisibility);
			}
			rlyForward.setVisibility(isVisibility);
		} catch (Exception e) {
			Log.e(getClass().getName(), "showOrHideForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".showOrHideForward ==>" + e.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "showOrHideForward ==>" + el.getMessage());
			}
		}
	}

	/**
	 * Hides the children as well as the container, matching how showOrHideForward shows them.
	 */
	private void hideForward() {
		try {
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(getClass().getName(), "showOrHideForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".showOrHideForward ==>" + e.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "showOrHideForward ==>" + el.getMessage());
			}
		}
	}

	/**
	 * Posts the change through runOnUiThread, so it works from whichever thread the WebView
	 * callback runs on.
	 */
	private void showProgress() {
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
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".onResume ==>" + e.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "onResume ==>" + el.getMessage());
			}
		}
	}

	/**
	 * Acts only when no user is logged in and the screen is in 返利 mode. Log in resets isShow to
	 * false and opens sundry_login_page. Cancel sets isShow to true.
	 */
	private void fanLiTiShi() {
		try {
			if (app.uid.length() == 0 && isFanLiMode) {

				final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_login_dialog);
				Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				TextView textTv = (TextView) uDialog.findViewById(R.id.message);
				textTv.setText(Html.fromHtml("<font color=#555555>您未登录聚优惠，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();
				okButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						isShow = false;
						uDialog.dismiss();
						Intent intent = new Intent(goods_detail_taobao.this, sundry_login_page.class);
						startActivity(intent);
					}

				});
				cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						isShow = true;
						uDialog.dismiss();
					}

				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the red-packet rules. Its only button dismisses the dialog.
	 */
	private void hongBaoTiShi() {

		Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView txt = (TextView) uDialog.findViewById(R.id.message);
		title.setText("红包规则提示");
		txt.setText(Html.fromHtml("<font color=#555555>" + "\n登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包" + "</font> <font color=#FD6F0B>"
				+ "(在确认收货后24小时内可在个人中心看到红包和订单)" + "</font>"));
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
	 * The login target depends on fanli_mark: "G" opens vip_login_page, and any other value opens
	 * sundry_login_page. Both buttons set isShow as in fanLiTiShi.
	 */
	private void vipTiShi() {

		final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);
		Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
		Button cancelButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog.findViewById(R.id.message);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isShow = false;
				uDialog.dismiss();
				Intent intent;
				if (CNetTaskDaemonSvc.fanli_mark.equals("G")) {
					intent = new Intent(goods_detail_taobao.this, vip_login_page.class);
				} else {
					intent = new Intent(goods_detail_taobao.this, sundry_login_page.class);
				}
				startActivity(intent);
			}

		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isShow = true;
				uDialog.dismiss();
			}

		});

	}

	/**
	 * Runs once per 返利 screen, after max_second. It sets isTimeOut first, so later lookup replies
	 * leave the text alone. With no network, the offline page loads but the prompt step below
	 * still runs.
	 */
	private Handler fanLiTimeHandler = new Handler() {

		public void handleMessage(Message msg) {
			isTimeOut = true;
			if (!CheckNetWorkIsAvailable.detect(goods_detail_taobao.this)) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {
				try {
					if (isHasFanLi) {
						Log.e("查到返利", "=查到返利=");
						webview.loadUrl(url);
					} else {
						Log.d("defaultrate", "没有查到返利值，默认返利值为："+defaultRate);
						// The field url itself is changed, so a later refresh keeps the ratetip
						// and sessionid parameters.
						url = url + "&ratetip_value=" + defaultRate + "&ratetip_case=tbk_timeout" + "&sessionid=" + CNetTaskDaemonSvc.sessionid_get();
						DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
						// For example, with defaultRate "0.1" the rate is 10; under "F" it shows
						// 10 × 0.85 = "8.50%", and otherwise 10 × 0.425 = "4.25%".
						float rate = Float.parseFloat(defaultRate) * 100;
						String rates;
						if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
							rates= decimalFormat.format(rate * 0.85) + "%";
							txtName.setTextSize(getFontSize());
							txtName.setText(Html.fromHtml("<font size='20'> 商品返利" + rates + "</font>" + " <br><font size='10'>以实际到账返利为准</font>"));
						} else {
							rates=decimalFormat.format(rate * 0.425) + "%";
							txtName.setTextSize(getFontSize());
							txtName.setText(Html.fromHtml("<font size='20'> 商品返利" + rates + "</font>" + " <br><font size='10'>以实际到账返利为准</font>"));
						}
						Log.e("返利", "=返利=");
						webview.loadUrl(url);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Shows the login prompt only if none was shown or declined yet, then marks it as
			// shown.
			if (!isShow) {
				fanLiTiShi();
			}
			isShow = true;

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
		// Drops the pending timeout message, so fanLiTimeHandler cannot touch the WebView after
		// destroy.
		fanLiTimeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	// //////淘宝返利
	private List<String> fanLiList = new ArrayList<String>();
	private ArrayAdapter<String> fanLiAdapter = null;

	/**
	 * Handles the lookup outcome. what 0 means the lookup failed or returned no rows, so
	 * defaultRate is shown. what 1 carries one row's commission_rate string in obj. Before the
	 * timeout, both cases set isHasFanLi, so fanLiTimeHandler later loads url without default-rate
	 * parameters.
	 */
	private Handler fanLiHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					try {
						if (!isTimeOut) {
							isHasFanLi = true;
							DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
							float rate = Float.parseFloat(defaultRate) * 100;
							String rates;
							if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
								 rate = (float) (rate * 0.85) ;
								 rates=decimalFormat.format(rate)+"%";
							}else{
								 rate = (float) (rate * 0.425) ;
								 rates=decimalFormat.format(rate)+"%";
							}
							txtName.setText(Html.fromHtml("<font size='20'> 商品返利" + rates + "</font>" + " <br><font size='10'>以实际到账返利为准</font>"));
						}
						// Runs even after the timeout, when the text is left unchanged.
						txtName.setTextSize(getFontSize());
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1:
					try {
						if (!isTimeOut) {
							isHasFanLi = true;
							String commission_rate = (String) msg.obj;
							// For example, "0.1" under "F" gives 0.1 × 0.85 × 100 = 8.5, shown as
							// "商品返利8.50%". With several rows, the last one handled before the
							// timeout sets the text.
							float rate = Float.parseFloat(commission_rate);
							if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
							    rate = (float) (rate * 0.85*100);
								
							}else{
								 rate = (float) (rate * 0.425*100);
								
							}
							DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
							 commission_rate=decimalFormat.format(rate);
							txtName.setText("商品返利" + commission_rate + "%");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only a RESULT_OK share result is handled. Each of the "xinLang" and "qq" extras gives a
	 * success toast when it equals "ok", a failure toast for any other value, and no toast when
	 * absent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if (xinLang_msg != null) {
					if (xinLang_msg.equals("ok")) {
						Toast.makeText(goods_detail_taobao.this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(goods_detail_taobao.this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if (qq_msg != null) {
					if (qq_msg.equals("ok")) {
						Toast.makeText(goods_detail_taobao.this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(goods_detail_taobao.this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}

			}
			break;

		}

	}

	/**
	 * Turns a lookup reply into fanLiHandler messages: one what 0 on failure, or one what 1 per
	 * non-null row. It returns false when result is not "success" (a null JSON counts as
	 * "null_json") or on an exception, and true for an empty arr or after posting the rows.
	 */
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task) {
		boolean bRes = false;
		try {
			String sResult;
			JSONObject json_base = task.m_json_the;
			if (json_base == null) {
				sResult = "null_json";
			} else {
				// A missing "result" key throws JSONException, which the catch below turns into a
				// what 0 message.
				sResult = json_base.getString("result");
			}
			if (!sResult.equals("success")) {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				return bRes;
			}

			JSONArray aSheet = (JSONArray) json_base.get("arr");
			if (aSheet == null || aSheet.length() == 0) {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				return true;
			}
			JSONObject json_row;
			String commission_rate;
			int nIndexRow;
			// Stores the row count in loadDataSize, a field of the base class, before posting the
			// rows.
			loadDataSize = aSheet.length();
			for (nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); ++nIndexRow) {
				json_row = aSheet.getJSONObject(nIndexRow);
				if (json_row == null) {
					continue;
				}

				// A row without commission_rate throws. Rows already posted stay queued, and a
				// what 0 message follows them.
				commission_rate = json_row.getString("commission_rate");

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = commission_rate;
				fanLiHandler.sendMessage(msg);
			}

			bRes = true;
		} catch (NullPointerException nep) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + nep.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + ".run_in_back_thread__copy_data_to_ui__list ==>" + nep.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + el.getMessage());
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + ".run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			} catch (IOException el) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + el.getMessage());
			}

		}
		return bRes;
	}
}
