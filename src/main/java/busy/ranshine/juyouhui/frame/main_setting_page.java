/*
 * Builds the settings page, which shows either a logged-in header (nickname, avatar, VIP mark,
 * balance, points) or a login prompt, plus rows that open other screens, share the app, toggle
 * push messages and clear cached pictures. Login state is read from the shared KeeperSundrySetting
 * application object in onResume, and initData fills in the account figures. Avatars are fetched
 * through the inherited async loader: loadLogo queues a download and asynload_event_update_icon
 * receives the bitmap, caches it on disk and records its file name per uid in UserIconPreferences,
 * so the next onResume can show it before any network call. A double press of back within two
 * seconds saves the tag lists to the database and kills the process.
 */
package busy.ranshine.juyouhui.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.juyouhui.entity.TagitemType;
import busy.ranshine.juyouhui.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.juyouhui.service.DBServiceTag;
import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.service.UserIconPreferences;
import busy.ranshine.juyouhui.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.service.broadcast.ITaoBao;
import busy.ranshine.juyouhui.setting.KeeperApplicationActivity;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;
import busy.ranshine.juyouhui.tool.FileUtil;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.trasin.juyouhui.R;

public class main_setting_page extends asynload_general_activity {
	/**
	 * Request codes for the avatar picker; the gallery and camera intents in cameraClickListener
	 * carry them.
	 */
	private static final int CONSULT_DOC_PICTURE = 100;
	private static final int CONSULT_DOC_CAMERA = 101;
	private static final int SELECT_PICTURE = 0x0;
	/**
	 * Prefix placed before the display name when the login page returns to this one.
	 */
	private static final String mTipMainAccountPrefix = "当前用户: ";
	private static final String mTipOutAccountNotBind = "未绑定";
	private static final String mTipMainAccountEmpty = "请登陆";
	private ImageView updateMessage;
	private ImageView noUpdateMessage;
	private CheckBox cbxNotice;
	private ServicePreferences config_saver;
	private TextView exitBtn;
	private Intent messageIntent;

	private ImageView vipIcon;
	private TextView userNick;
	private TextView jifen;

	private LinearLayout NotLoginView; // 未登陆状态
	private LinearLayout loginInView; // 已登陆后状态
	private ImageView userIcon;
	private TextView notSettingMibao;
	/**
	 * Share text, sent together with apkUrl by showShare when the share row is clicked.
	 */
	private String softContent = "刚刚在聚优惠上买了个东东还真实惠啊，确认收货后还有返利可以拿哦，挺不错的应用，推荐大家去试试啊！现在下载还有惊喜！";
	public String apkUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=net.trasin.busy.ranshine.juyouhui";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_AUTH_VIP_LOG = 7;
	private final int REQUEST_AUTH_TAOBAO = 1;
	private final int REQUEST_AUTH_SINA = 2;
	private final int REQUEST_AUTH_QQ = 3;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private KeeperSundrySetting app = null;
	private UserIconPreferences userIconPre;

	private String str;
	private ITaoBao iTaoBao;
	/**
	 * Avatar address last read from the bound ITaoBao binder in taobaoHandler.
	 */
	private String str_icon_uri = "";// 存储头像

	private MyDialog dialog;
	/**
	 * File name for the avatar being downloaded; loadLogo sets it and asynload_event_update_icon
	 * reads it when the bitmap arrives, so it always holds the name from the most recent request.
	 */
	private String imageName;

	/**
	 * requestWindowFeature has to run before setContentView, and the two preference helpers are
	 * built before initView because initView reads config_saver through getManualOpenState. Any
	 * exception is logged and written to a file, leaving the activity with whatever was set up
	 * before the failure.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			ShareSDK.initSDK(this);
			app = (KeeperSundrySetting) getApplication();
			View m_vwThe = getLayoutInflater().inflate(
					R.layout.lsvw_setting_my, null);

			config_saver = new ServicePreferences(this);
			userIconPre = new UserIconPreferences(main_setting_page.this);
			setContentView(m_vwThe);
			initView();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".onCreate ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	private void showShare(String Content, String Url) {
		OnekeyShare os = new OnekeyShare();
		os.disableSSOWhenAuthorize();

		os.setTitle("分享");
		// The URL is appended to the text as well as set separately, so it still appears where
		// only the text is shown.
		os.setText(Content + Url);
		os.setImagePath("/mnt/sdcard/welcome_jyh.jpg");
		os.setUrl(Url);
		os.show(this);
	}

	/**
	 * Returns false for every JSON task result; this page consumes only icon results from the
	 * async loader.
	 */
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		return false;
	}

	/**
	 * Turns an amount into hundredths: the value is first rounded to at most three decimals, then
	 * whole units count 100 each and the fraction adds its first two digits. Examples: 2.5 gives
	 * 200 + 50, so "250个"; 0.5 gives 500 / 10 = 50, so "50个"; zero or negative gives "0个".
	 */
	protected String format_price_value(double fValue) {
		String str_return = "";

		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(3);

		// Formatting and parsing again rounds away floating error before the fraction is split
		// off; grouping is off so that parseDouble can read the text back.
		double parseDouble = Double.parseDouble(nf.format(fValue));

		if (parseDouble <= 0) {
			str_return = "0个";
		} else if (parseDouble < 1) {
			long part_b = Math.round(parseDouble * 1000) / 10 % 100;

			str_return = part_b + "个";
		} else {
			// The cast applies before the multiply, so only the whole part is scaled: for 2.5 this
			// is 2 * 100 = 200.
			long part_a = (long) parseDouble * 100;

			// Fraction times 1000 is rounded, then integer division by 10 drops the third digit:
			// 0.5 gives 500, then 50; % 100 keeps the result below 100.
			long part_b = Math.round((parseDouble - (long) parseDouble) * 1000) / 10 % 100;

			str_return = (part_a + part_b) + "个";
		}

		return str_return;
	}

	private void loadLogo(String str_uri) {
		try {
			// Null or blank addresses are ignored, so the avatar already on screen stays.
			if (str_uri == null || str_uri.trim().length() == 0)
				return;
			
			int index = str_uri.lastIndexOf("/");
			// The last path segment becomes the local cache file name; an address without "/" uses
			// the whole string.
			imageName = str_uri.substring(index + 1);
			add_task_to_asynload(1, 50001, str_uri, "", true);
		} catch (Exception e) {
			Log.e(getClass().getName(), "loadLogo===> " + e.getMessage());
		    try {
				FileUtil.saveToFile(getClass().getName()
						+ ".loadLogo ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadLogo ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Called by the async loader when a queued icon download finishes. A null bitmap changes
	 * nothing but still returns true; only an exception while displaying or saving returns false.
	 */
	protected boolean asynload_event_update_icon(CNetTaskItem task) {
		try {
			if (task.m_icon_the != null) {
				userIcon.setImageBitmap(task.m_icon_the);
				FileUtil.saveImageLogo(task.m_icon_the, imageName);
				// Maps the current uid to the cached file so onResume can load the avatar from
				// disk on the next visit.
				userIconPre.save(app.uid, imageName);
			}
			
			return true;
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"sync_task_update_copy_data_to_ui_item_icon===> "
							+ e.getMessage());
			 try {
				FileUtil
						.saveToFile(getClass().getName()
								+ ".sync_task_update_copy_data_to_ui_item_icon ==>"
								+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"sync_task_update_copy_data_to_ui_item_icon ==>" + e1.getMessage());
			}
			return false;
		}
	}

	/**
	 * Push messages count as on only when the stored "pushState" is exactly "true"; a missing key
	 * or any other value means off.
	 */
	private boolean getManualOpenState() {
		Map<String, String> maps = config_saver.getPreferences();

		if (maps.containsKey("pushState")) {
			return maps.get("pushState").equals("true");
		} else {
			return false;
		}
	}

	/**
	 * Binds the views once from onCreate and attaches listeners; the values shown in them are
	 * filled in later by onResume and initData.
	 */
	private void initView() {
		this.NotLoginView = (LinearLayout) this.findViewById(R.id.noLoginView);
		this.loginInView = (LinearLayout) this.findViewById(R.id.LoginView);

		this.updateMessage = (ImageView) this.findViewById(R.id.update_message);
		this.noUpdateMessage = (ImageView) this
				.findViewById(R.id.no_update_message);
		this.userIcon = (ImageView) findViewById(R.id.userIcon);
		this.vipIcon = (ImageView) findViewById(R.id.vipIcon);
		this.userNick = (TextView) findViewById(R.id.userNick);
		this.jifen = (TextView) findViewById(R.id.jifen);
		// 退出登陆
		this.exitBtn = (TextView) this.findViewById(R.id.exitBtn);
		this.exitBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The exit dialog reuses the layout ids dialog_down_load and dialog_cancel; the
				// first one logs out.
				final Dialog uDialog = new exit_app_dialog(
						main_setting_page.this, R.style.update_Dialog);
				uDialog.setContentView(R.layout.exit_app_dialog);
				final Button vipButton = (Button) uDialog
						.findViewById(R.id.dialog_down_load);
				final Button cancelButton = (Button) uDialog
						.findViewById(R.id.dialog_cancel);
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();

				vipButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// 退出登陆
						app.exitApp(app);
						uDialog.dismiss();
						if (app.uid != null && app.uid.trim().length() != 0) {
							NotLoginView.setVisibility(View.GONE); // 未登陆状态不可显示
							loginInView.setVisibility(View.VISIBLE); // 已登陆后状态可显示
							exitBtn.setVisibility(View.VISIBLE); // 退出按钮可显示
						} else {
							NotLoginView.setVisibility(View.VISIBLE); // 未登陆状态可显示
							loginInView.setVisibility(View.GONE); // 已登陆后状态不可显示
							exitBtn.setVisibility(View.INVISIBLE); // 退出按钮不可显示
						}

						initData();
					}
				});
				cancelButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						uDialog.dismiss();
					}
				});
			}
		});

		// Two images act as one switch: exactly one of updateMessage and noUpdateMessage is
		// visible, and each click swaps them and saves the new "pushState".
		if (getManualOpenState()) {
			updateMessage.setVisibility(View.VISIBLE);
			noUpdateMessage.setVisibility(View.GONE);
		} else {
			updateMessage.setVisibility(View.GONE);
			noUpdateMessage.setVisibility(View.VISIBLE);
		}

		updateMessage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				updateMessage.setVisibility(View.GONE);
				noUpdateMessage.setVisibility(View.VISIBLE);
				config_saver.save("pushState", "false");
			}
		});
		noUpdateMessage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				updateMessage.setVisibility(View.VISIBLE);
				noUpdateMessage.setVisibility(View.GONE);
				config_saver.save("pushState", "true");
			}
		});

		this.loginInView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(main_setting_page.this,
						main_new_myCenter_page.class);
				startActivity(intent);
			}
		});
		notSettingMibao = (TextView) findViewById(R.id.not_setting_mibao);
		notSettingMibao.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(main_setting_page.this,
						setting_mibao_page.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Nickname is set only when a uid is present; otherwise the previous text stays. Any parse
		// failure jumps to the catch, which skips every later step, the points text included.
		try {
			if (app.uid != null && app.uid.trim().length() != 0) {
				userNick.setText(app.get_display());
			}
			

			// The VIP icon is shown only when fanli_mark is exactly "F".
			if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}

			if (app.mFanliSumAll != null) {
				// Available balance is total earned minus paid out minus pending withdrawals; e.g.
				// 30 - 10 - 5 = 15, which shows as "1500个". All three strings must parse, or the
				// catch below is taken.
				double fVol = Double.parseDouble(app.mFanliSumAll)
						- Double.parseDouble(app.mTixianPaid)
						- Double.parseDouble(app.mTixianWait);

				if (this.findViewById(R.id.tvVolValue) != null) {
					((TextView) this.findViewById(R.id.tvVolValue))
							.setText(format_price_value(fVol));
				}
			}

			int jf = 0;
			// An empty points string shows 0; a non-numeric one throws and is logged.
			if (app.prestige_remain.length() != 0) {
				jf = Integer.parseInt(app.prestige_remain);
			}
			jifen.setText(jf + "");
		} catch (Exception e) {
			Log.e(getClass().getName(), "initData ==>" + e.getMessage());
			 try {
				FileUtil.saveToFile(getClass().getName() + ".initData ==>"
								+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "initData ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置页各项的点击处理
	 * 
	 * @param v
	 */
	public void click(View v) {
		// Dispatches on the clicked view's id. Only the user row and the trading-history row start
		// for a result; the loginBtn row opens the same login page without one, so
		// onActivityResult does not refresh the nickname for it.
		if (v.getId() == R.id.rlyUserSubmit) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), sundry_login_page.class);
			startActivityForResult(intent, REQUEST_AUTH_VIP_LOG);
		} else if (v.getId() == R.id.rlyTaoBao) {

			Intent taoBaoIntent = new Intent(this, webview_taobao_user_trading_history.class);
			startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO);
		} else if (v.getId() == R.id.rlyUpdate) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), sundry_soft_update.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyShare) {
			showShare(softContent, apkUrl);
		} else if (v.getId() == R.id.rlyAbout) {
			Intent intent = new Intent();
			intent.setClass(this, sundry_about.class);
			startActivity(intent);

		} else if (v.getId() == R.id.loginBtn) {
			Intent intent = new Intent();
			intent.setClass(this, sundry_login_page.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyShengMing) {
			Intent intent = new Intent();
			intent.setClass(this, sundry_shengming.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyHaoPing) {
			// Opens the store page for this package; NEW_TASK puts the store in its own task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyFanKui) {
			// 意见反馈
			Intent intent = new Intent();
			intent.setClass(this, sundry_fankui.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyclearCache) {
			// Each cache option is a pair of images, an unselected one and a selected one, with
			// exactly one visible; the OK button later reads which is visible to decide what to
			// clear.
			final Dialog uDialog = new general_buy_dialog(
					main_setting_page.this, R.style.clearCacke_Dialog);
			uDialog.setContentView(R.layout.clearcache_dialog);
			final ImageView clearpic = (ImageView) uDialog
					.findViewById(R.id.clearpic);
			final ImageView clearpicSel = (ImageView) uDialog
					.findViewById(R.id.clearpic_sel);

			final ImageView clearsearch = (ImageView) uDialog
					.findViewById(R.id.clearsearch);
			final ImageView clearsearchSel = (ImageView) uDialog
					.findViewById(R.id.clearsearch_sel);

			clearpic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearpic.setVisibility(View.GONE);
					clearpicSel.setVisibility(View.VISIBLE);
				}
			});
			clearpicSel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearpic.setVisibility(View.VISIBLE);
					clearpicSel.setVisibility(View.GONE);
				}
			});
			clearsearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearsearch.setVisibility(View.GONE);
					clearsearchSel.setVisibility(View.VISIBLE);
				}
			});
			clearsearchSel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearsearch.setVisibility(View.VISIBLE);
					clearsearchSel.setVisibility(View.GONE);
				}
			});

			final Button okButton = (Button) uDialog
					.findViewById(R.id.dialog_ok);
			final Button cancelButton = (Button) uDialog
					.findViewById(R.id.dialog_cancel);
			final TextView view = (TextView) uDialog
					.findViewById(R.id.ver_message);
			uDialog.setCanceledOnTouchOutside(false);
			uDialog.show();

			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					uDialog.dismiss();
					// Picture cache files are deleted only when the selected picture image is
					// showing at the moment OK is pressed.
					if (clearpicSel.getVisibility() == View.VISIBLE) {
						FileUtil.delete();
						Toast.makeText(main_setting_page.this, "图片缓存已清空",
								Toast.LENGTH_SHORT).show();
					}
					if (clearsearchSel.getVisibility() == View.VISIBLE) {
						Toast.makeText(main_setting_page.this, "搜索记录已清空",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 取消按钮
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					uDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched by the request codes declared above. The trading-history branch
		// forwards the returned id, nick and avatar to out_update_userinfor_svc_part under type
		// "top"; a nick of length zero leaves the displayed name unchanged.
		switch (requestCode) {
		case REQUEST_AUTH_TAOBAO:
			if (resultCode == RESULT_OK) {
				String userid = data.getStringExtra("taobao_user_id");
				String nick = data.getStringExtra("taobao_user_nick");
				String avatar = data.getStringExtra("taobao_user_avatar");
				if (nick.length() > 0) {
					userNick.setText(nick);
				}
				out_update_userinfor_svc_part("top", userid, nick, avatar);
			}
			break;
		case REQUEST_AUTH_SINA:
			if (resultCode == RESULT_OK) {
				userNick.setText("正加载...");
			}
			break;
		case REQUEST_AUTH_QQ:
			if (resultCode == RESULT_OK) {
				userNick.setText("正加载...");
			}
			break;
		// Each returned extra is reported only if present, so a result carrying only one of the
		// two keys shows one toast.
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if (xinLang_msg != null) {
					if (xinLang_msg.equals("ok")) {
						Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if (qq_msg != null) {
					if (qq_msg.equals("ok")) {
						Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// Runs whatever the result code, so cancelling the login page also refreshes the name; the
		// name is set with the prefix and made unclickable only when a non-blank display name
		// exists.
		case REQUEST_AUTH_VIP_LOG:
			if (app.get_display() != null
					&& app.get_display().trim().length() != 0) {
				userNick.setText(mTipMainAccountPrefix + app.get_display());
				userNick.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the binder as ITaoBao on connect and calls the handler's handleMessage directly, so
	 * the avatar is read and queued synchronously on the callback thread rather than through the
	 * message queue.
	 */
	private class TaoBaoServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder service) {
			iTaoBao = (ITaoBao) service;
			Message mess = Message.obtain();
			taobaoHandler.handleMessage(mess);
		}

		public void onServiceDisconnected(ComponentName name) {
			iTaoBao = null;
		}
	}

	/**
	 * Reads the avatar address from the binder and passes it to loadLogo; if iTaoBao is null after
	 * a disconnect, the exception is logged and nothing is loaded.
	 */
	private Handler taobaoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				str_icon_uri = iTaoBao.getTaoBaoInfo();
				loadLogo(str_icon_uri);
			} catch (Exception e) {
				Log.e(getClass().getName(), "handleMessage ==>"
						+ e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName()
							+ ".handleMessage ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(),
							"handleMessage ==>" + e1.getMessage());
				}
			}
			super.handleMessage(msg);
		}
	};

	// 头像图片来源选择：相册或相机
	public OnClickListener cameraClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Index 0 opens a gallery picker restricted to openable images; any other index
			// launches the camera capture action.
			CharSequence[] items = { "相册", "相机" };
			new AlertDialog.Builder(main_setting_page.this)
					.setTitle("设置头像图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(
										intent, "选择图片"), CONSULT_DOC_PICTURE);
							} else {
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								startActivityForResult(intent,
										CONSULT_DOC_CAMERA);
							}
						}
					}).create().show();
		}
	};

	/**
	 * Double-back state: isExit is true for two seconds after the first back press, and the
	 * TimerTask clears it on the tExit timer thread.
	 */
	boolean isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!isExit) {
					isExit = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// A TimerTask can be scheduled only once. hasTask is set by the task itself
					// when it runs, and from then on a fresh task runs it again.
					if (!hasTask) {
						tExit.schedule(task, 2000);
					} else {
						tExit.schedule(rerun_task(task), 2000);
					}
					return true;
				} else {
					// Empties "huodong.txt" before the process ends.
					FileUtil.saveContentToFile("huodong.txt", "");
					DBServiceTag dbService = new DBServiceTag(
							getApplicationContext());
					// The tag table is emptied first so that it afterwards holds exactly the
					// current lists: ordered tags from tagArray and unordered ones from
					// notTagArray.
					dbService.deleteTag();
					if (app.tagArray != null) {
						for (Map<String, Object> tagMap : app.tagArray) {
							dbService.saveTag(tagMap, TagitemType.Order);
						}
					}
					if (app.notTagArray != null) {
						for (Map<String, Object> notTagMap : app.notTagArray) {
							dbService.saveTag(notTagMap, TagitemType.NotOrder);
						}
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  onKeyDown ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
			return true;
		}
	}

	/**
	 * Returns the first non-loopback address found while walking the interfaces in enumeration
	 * order, which may be IPv4 or IPv6; it returns null when no such address exists or enumeration
	 * fails.
	 */
	public String getHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException se) {
			Log.e(getClass().getName(), "getHostIp===> " + se.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".getHostIp ==>"
						+ se.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "getHostIp ==>" + se.getMessage());
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getHostIp===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + ".getHostIp ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getHostIp ==>" + e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (app.uid != null && app.uid.trim().length() != 0) {
				NotLoginView.setVisibility(View.GONE); // 未登陆状态不可显示
				loginInView.setVisibility(View.VISIBLE); // 已登陆后状态可显示
				exitBtn.setVisibility(View.VISIBLE); // 退出按钮可显示
			} else {
				NotLoginView.setVisibility(View.VISIBLE); // 未登陆状态可显示
				loginInView.setVisibility(View.GONE); // 已登陆后状态不可显示
				exitBtn.setVisibility(View.INVISIBLE); // 退出按钮不可显示
			}
			// The withdrawal-password row is clickable only while the flag is exactly "no"; any
			// other value marks it as set and disables the click.
			if (app.tixian_pwd_isset.equals("no")) {
				notSettingMibao.setText("提现密码未设");
				notSettingMibao.setClickable(true);
			} else {
				notSettingMibao.setText("提现密码已设");
				notSettingMibao.setClickable(false);
			}
			initData();

			KeeperApplicationActivity.SetMainActivity(main_setting_page.this);

			Map<String, String> map = userIconPre.getPreferences();

			// The cached avatar for this uid is shown at once from disk; if app.avatar is
			// non-empty, a fresh download is queued too and replaces it when it arrives.
			if (map.containsKey(app.uid)) {
				String imgName = map.get(app.uid);
				
				Bitmap bm = FileUtil
						.getImageLogo(imgName);

				userIcon.setImageBitmap(bm);
			}
			if (app.avatar != null && app.avatar.length() > 0) {
				loadLogo(app.avatar);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  onResume ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}

	}

	/**
	 * 页面局部功能函数部分：后台更新第三方授权用户信息
	 * 
	 * @param xtype
	 *            授权用户类型，即授权平台类型
	 * @param userid
	 *            授权到的ID标识
	 * @param nick
	 *            授权加载到的用户昵称
	 * @param avatar
	 *            授权加载到的头像
	 * @return 是否更新成功
	 */
	protected boolean out_update_userinfor_svc_part(String xtype,
			String userid, String nick, String avatar) {
		// The local app shadows the field of the same name but takes its value from the same
		// getApplication call.
		KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
		String url = app.set_userinfor_from_outsys(xtype, userid, nick, avatar);

		// Counts as success only when the returned string is non-null and at least four characters
		// long; the string itself is dropped.
		return url != null && url.length() >= 4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tExit.cancel();

	}

	/**
	 * Both buttons only dismiss, so the dialog just shows the message and returns nothing to the
	 * caller.
	 */
	public void alertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
