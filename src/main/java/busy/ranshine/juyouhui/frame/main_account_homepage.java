/*
 * Shows the signed-in user's account page: balance figures, a Taobao nickname and avatar, and
 * buttons that lead to withdrawal, withdrawal history, Taobao orders and the cart. Each onResume
 * inflates either the home layout or the login layout, depending on back. It then requests the
 * balance when the application object holds a uid, and binds TaoBaoService, which onPause and
 * onDestroy unbind. Server replies arrive through the inherited async-load callbacks: the JSON
 * callback fills the balance TextViews, and the icon callback shows and saves the avatar whose URL
 * comes from the bound service. Most methods catch every exception, log it and append the message
 * to a file through FileUtil.
 */
package busy.ranshine.juyouhui.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.juyouhui.frame.user.ui_user_tixian_page;
import busy.ranshine.juyouhui.frame.user.ui_user_tixianhistory_page;
import busy.ranshine.juyouhui.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.juyouhui.service.ServicePreferences;
import busy.ranshine.juyouhui.service.asycload.CNetTaskItem;
import busy.ranshine.juyouhui.service.broadcast.ITaoBao;
import busy.ranshine.juyouhui.service.broadcast.TaoBaoService;
import busy.ranshine.juyouhui.setting.KeeperApplicationActivity;
import busy.ranshine.juyouhui.setting.KeeperSundrySetting;
import busy.ranshine.juyouhui.tool.CHelperMisc;
import busy.ranshine.juyouhui.tool.FileUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.trasin.juyouhui.R;

public class main_account_homepage extends asynload_general_activity {
    LayoutInflater m_inflater;
    View m_vwThe;

    private ImageView imageView;
    private ITaoBao iTaoBao;
    private TextView txtLoginTaobao;
    private ServicePreferences preferenceService;
    private MyDialog dialog;

    private String str;
    private String str_icon_uri = "";
    private String str_login = "";
    /**
     * Set by loadLogo to the part of the avatar URL after its last slash, and read later by
     * asynload_event_update_icon as the file name to save under; only the most recent request's
     * name is kept.
     */
    private String imageName;
    /**
     * Refilled from preferences on each cart click, so it reflects any token saved since the last
     * click.
     */
    private Map<String, String> mapParams = null;
    /**
     * One connection object is kept for the activity's life, so unbindService receives the same
     * instance that onResume bound.
     */
    private ServiceConnection conn = new TaoBaoServiceConnection();
    private Intent messageIntent;

    private final int REQUEST_AUTH_TAOBAO_CODE = 1;
    private final int MSGID_NOTIFY_NET_VIP = 7;
    /**
     * Holds bindService's result and is cleared before unbinding, so onPause and onDestroy
     * together unbind at most once per bind.
     */
    private boolean isBind = false;
    private final int REQUEST_UI_USER_SIGNIN = 5;
    private final int REQUEST_UI_USER_LOGIN_BUTTON = 6;
    /**
     * 1 selects the home layout and 2 the login layout in onResume; it is changed by the sign-in
     * result, the login submit button and get_user_infor.
     */
    private int back = 1;
    /**
     * True only until the end of the first onCreate, so onCreate inflates the home layout and
     * onResume inflates it on every later pass.
     */
    private boolean isFirstCreate = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_inflater = this.getLayoutInflater();
            preferenceService = new ServicePreferences(this);
            // back still holds its initializer here, so on a first creation this branch always
            // runs.
            if (back == 1 && isFirstCreate) {
                m_vwThe = m_inflater.inflate(R.layout.frame_myhomepage, null);
                this.setContentView(m_vwThe);
                initControl();

                net_shift_page_id();

            }
            isFirstCreate = false;
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".onCreate ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "onCreate ==>" + ee.getMessage());
            }
        }
    }

    private void initControl() {
        try {
            imageView = (ImageView) findViewById(R.id.imgIconTaobao);
            txtLoginTaobao = (TextView) findViewById(R.id.txtLoginTaobao);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "initControl ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".initControl ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "initControl ==>" + ee.getMessage());
            }
        }
    }

    private void initData() {
        try {
            KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
            // The label falls back to the not-bound text when there is no application object or
            // its display text is blank.
            if (app == null || app.get_display().trim().length() == 0) {
                txtLoginTaobao.setText(R.string.zhifubao_not_bangding);
            } else {
                txtLoginTaobao.setText(app.get_display());
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "initData ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".initData ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "initData ==>" + ee.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // The service is bound again in every onResume, so each pause must release the current
            // binding.
            if (isBind) {
                isBind = false;
                unbindService(conn);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "onPause ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".onPause ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "onPause ==>" + ee.getMessage());
            }
        }
    }

    /**
     * True during the two-second window after a first Back press; a second press inside that
     * window exits.
     */
    boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The first press only arms the window and shows the toast; the timer task later
                // resets isExit.
                if (!isExit) {
                    isExit = true;
                    Toast.makeText(main_account_homepage.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    // A TimerTask may be scheduled only once, and Timer throws on a second
                    // schedule of the same task. Once task has run (hasTask), a fresh task runs it
                    // again.
                    if (!hasTask) {

                        tExit.schedule(task, 2000);
                    } else {
                        tExit.schedule(rerun_task(task), 2000);
                    }
                } else {

                    // AppRunState is stored as "false" before the process is killed, since nothing
                    // after killProcess runs.
                    preferenceService.save("AppRunState", "false");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                // Back is always consumed, so the activity is never finished by the default Back
                // handling.
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "onKeyDown ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + "  onKeyDown ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "onKeyDown ==>" + ee.getMessage());
            }
        }
        // Reached only after an exception, and it also consumes the key.
        return true;
    }

    Timer tExit = new Timer();
    /**
     * Runs on the Timer's thread two seconds after the first Back press, closing the exit window
     * and marking that it has run once.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            isExit = false;
            hasTask = true;

        }
    };
    /**
     * Stays false until task has run once; after that onKeyDown schedules rerun_task(task) instead
     * of task.
     */
    private Boolean hasTask = false;


    /*响应按钮事件*/
    public void click(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        if (v.getId() == R.id.rlTixianHistory) {
            Intent intent = new Intent();
            intent.setClass(this, ui_user_tixianhistory_page.class);
            startActivity(intent);
        } else
            //进入到订单列表
            if (v.getId() == R.id.bnGotoTaobaoOrderlist) {
                Intent taoBaoIntent = new Intent();
                taoBaoIntent.setClass(this, webview_taobao_user_trading_history.class);


                // The order page returns the Taobao nickname under REQUEST_AUTH_TAOBAO_CODE, and
                // onActivityResult writes it into txtLoginTaobao.
                startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO_CODE);
            } else
                //进入购物车
                if (v.getId() == R.id.bnGotoTaobaoGouwuche) {
                    // The cart opens only when a non-empty taobao_access_token is stored;
                    // otherwise the user is sent to the Taobao order page, which returns a
                    // nickname the same way as the order button.
                    mapParams = preferenceService.getPreferences();
                    if (mapParams.containsKey("taobao_access_token") && mapParams.get("taobao_access_token") != null
                            && mapParams.get("taobao_access_token").length() != 0) {
                        String str_url = "http://d.m.taobao.com/my_bag.htm?&sid=";
                        String str_name = "我的购物车";
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), goods_detail1.class);
                        intent.putExtra("name", str_name);
                        intent.putExtra("url", str_url);
                        startActivity(intent);
                    } else {
                        Intent taoBaoIntent = new Intent(this, webview_taobao_user_trading_history.class);
                        startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO_CODE);
                    }
                } else
                    //进入到提现界面，需先登录
                    if (v.getId() == R.id.rlyTaoBao) {
                        // Withdrawal needs a non-blank uid on the application object; without one
                        // a dialog is shown and no page opens.
                        KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
                        //未登陆
                        if (app.uid == null || app.uid.trim().length() == 0) {
                            new AlertDialog.Builder(this).setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dlg, int sel) {
                                            dlg.dismiss();
                                        }
                                    }).setTitle("提示：").setMessage("请先登录再进行提现").show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, ui_user_tixian_page.class);
                        startActivity(intent);
                    }
    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
            // back 1 shows the home layout and back 2 the login layout. onCreate has already set
            // isFirstCreate to false, so the home layout is inflated again here on every pass.
            if (back == 1 && !isFirstCreate) {
                m_vwThe = m_inflater.inflate(R.layout.frame_myhomepage, null);
                this.setContentView(m_vwThe);
                initControl();
            }
            // The login layout has its own submit image; pressing it resets back to 1 and runs
            // get_user_infor(1), which opens the login page if there is still no uid.
            if (back == 2) {
                m_vwThe = m_inflater.inflate(R.layout.user_login, null);
                this.setContentView(m_vwThe);
                ImageView ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
                ivSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back = 1;
                        get_user_infor(back);
                    }
                });
            }
            // Runs after whichever layout was inflated, so it sets the label on the newly found
            // txtLoginTaobao.
            initData();

            KeeperApplicationActivity.SetMainActivity(this);
            // With a uid this queues the balance request; without one, back 1 opens the login page
            // and back 2 resets back to 1 for the next resume.
            get_user_infor(back);
            // Binding on each resume makes onServiceConnected fire again, which reloads the
            // avatar.
            isBind = bindService(new Intent(this, TaoBaoService.class), conn, BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + "  onResume ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "onResume ==>" + ee.getMessage());
            }
        }
    }

    private class TaoBaoServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iTaoBao = (ITaoBao) service;// 获取服务代理对象
            Message mess = Message.obtain();
            // handleMessage is called directly rather than posted, so the avatar fetch starts at
            // once inside the connection callback.
            taobaoHandler.handleMessage(mess);// 获取淘宝用户信息
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iTaoBao = null;
        }
    }

    private Handler taobaoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // iTaoBao is set just before this call by onServiceConnected; if it is null, the
                // exception is caught below and no logo loads.
                str_icon_uri = iTaoBao.getTaoBaoInfo();
                loadLogo(str_icon_uri);

            } catch (Exception e) {
                Log.e(this.getClass().getName(), "handleMessage ==>" + e.getMessage());
                try {
                    FileUtil.saveToFile(this.getClass().getName() + ".handleMessage ==>" + e.getMessage());
                } catch (IOException ee) {
                    Log.e(this.getClass().getName(), "handleMessage ==>" + ee.getMessage());
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Cancelling the timer discards any pending exit-window reset along with the timer
            // thread.
            tExit.cancel();
            if (isBind) {
                isBind = false;
                unbindService(conn);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "onDestroy===> " + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".onDestroy ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "onDestroy ==>" + ee.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A sign-in result only updates back; the onResume that follows reads it to pick the
        // layout.
        switch (requestCode) {
            case REQUEST_AUTH_TAOBAO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String taobao_user_nick_value = data.getStringExtra("taobao_user_nick");
                    txtLoginTaobao.setText(taobao_user_nick_value);
                }
                break;
            case REQUEST_UI_USER_SIGNIN:
                if (resultCode == Activity.RESULT_OK) {
                    String s = data.getStringExtra("back");
                    // An empty or missing back extra leaves back unchanged; a non-numeric one
                    // throws NumberFormatException, which this method does not catch.
                    if (s != null && !s.equals("")) {
                        back = Integer.parseInt(s);
                    }
                }

        }
    }

    /* 显示价格格式 */
    protected String format_price_value(double fValue) {

        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(3);
        // Formatting with up to three fraction digits and parsing back rounds the value to three
        // decimals before splitting it.
        double parseDouble = Double.parseDouble(nf.format(fValue));
        String str_return;
        // Zero or negative gives "0个". For 0.256 the value below one becomes round(256.0)/10 = 25,
        // then 25 % 100 = 25, giving "25个"; the third decimal is dropped, not rounded.
        if (parseDouble <= 0.0) {
            str_return = "0个";
        } else if (parseDouble < 1.0) {
			/* 小于1时只取分的部分 */
            long part_b = Math.round(parseDouble * 1000) / 10 % 100;
            str_return = "" + part_b + "个";
        } else {
			/* 元换算为分后加上分的部分 */
            long part_a = ((long) parseDouble) * 100;
            // Whole yuan become hundreds and the fraction adds up to 99. For 3.5: part_a = 300 and
            // part_b = round(500.0)/10 % 100 = 50, giving "350个".
            long part_b = Math.round((parseDouble - ((long) parseDouble)) * 1000) / 10 % 100;
            str_return = "" + (part_a + part_b) + "个";
        }
        return str_return;
    }

    /* 加载用户的LOGO信息 */
    private void loadLogo(String str_uri) {
        try {
            // Null or blank URLs are skipped, so imageName keeps its previous value.
            if (str_uri != null && str_uri.trim().length() != 0) {

                // For a URL ending in ".../a/logo.png", imageName becomes "logo.png"; without any
                // slash, index is -1 and the whole string is used.
                int index = str_uri.lastIndexOf("/");
                imageName = str_uri.substring(index + 1);

                // Queues the download as request 50001; the result comes back through
                // asynload_event_update_icon.
                add_task_to_asynload(1, 50001, str_uri, "", true);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "loadLogo===> " + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".loadLogo ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "loadLogo ==>" + ee.getMessage());
            }
        }
    }

    /* 获取图标信息 */
    @Override
    protected boolean asynload_event_update_icon(CNetTaskItem i_task) {
        boolean bReturn = false;
        try {
            // A task without a bitmap changes nothing but still counts as handled.
            if (i_task.m_icon_the != null) {
                imageView.setImageBitmap(i_task.m_icon_the);

                // The bitmap is saved under imageName, which is the name from the latest loadLogo
                // call.
                FileUtil.saveImageLogo(i_task.m_icon_the, imageName);
            }

            bReturn = true;
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon===> " + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".sync_task_update_copy_data_to_ui_item_icon ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon ==>" + ee.getMessage());
            }
        }
        return bReturn;
    }

    public void get_user_infor(int state) {
        try {
            KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
            // The balance request carries the uid as a query string, for example "uid=123",
            // appended to the user.balance address, and its JSON returns through
            // asynload_event_update_json.
            if (app != null && app.uid != null && app.uid.length() > 0) {
                String str_data = String.format("uid=%s", app.uid);
                add_task_to_asynload(-1, 50002, CHelperMisc.getHostCgi("user.balance") + str_data, "", false);
            } else if (state == 1) {
                // With no uid and state 1, the login page opens and reports back through
                // REQUEST_UI_USER_SIGNIN.
                Intent intent = new Intent();
                intent.setClass(this, sundry_login_page.class);
                startActivityForResult(intent, REQUEST_UI_USER_SIGNIN);
            } else if (state == 2) {
                // With no uid and state 2, back is reset, so the following resume shows the home
                // layout; any other state does nothing.
                back = 1;
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "get_user_infor ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(this.getClass().getName() + ".get_user_infor ==>" + e.getMessage());
            } catch (IOException ee) {
                Log.e(this.getClass().getName(), "get_user_infor ==>" + ee.getMessage());
            }
        }

    }

    @Override
    protected boolean asynload_event_update_json(CNetTaskItem i_task) {
        KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
        if (app != null) {
            // The application object takes the user fields from the reply first, and the figures
            // below are read from it.
            app.set_userinfor_by_login_result(i_task);
            if (app.mFanliSumAll != null) {
                // The amount shown as available is the total minus what was paid out and what is
                // awaiting withdrawal; for example 10 - 3 - 2 = 5, shown as "500个". The parses are
                // outside any try block, so a null or non-numeric value throws out of this method.
                double fVol = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianPaid) - Double.parseDouble(app.mTixianWait);
                // Each view is looked up before use because the login layout may be showing, and
                // then these ids are absent.
                if (findViewById(R.id.tvVolValue) != null) {
                    ((TextView) findViewById(R.id.tvVolValue)).setText(format_price_value(fVol));
                }
                if (findViewById(R.id.tvWaitValue) != null) {
                    ((TextView) findViewById(R.id.tvWaitValue)).setText(format_price_value(Double.parseDouble(app.mTixianWait)));
                }
                if (findViewById(R.id.tvTixianPaiedValue) != null) {
                    ((TextView) findViewById(R.id.tvTixianPaiedValue)).setText(format_price_value(Double.parseDouble(app.mTixianPaid)));
                }
                if (findViewById(R.id.tvTixianSumValue) != null) {
                    ((TextView) findViewById(R.id.tvTixianSumValue)).setText(format_price_value(Double.parseDouble(app.mFanliSumAll)));
                }
                if (findViewById(R.id.tvTixianMonthValue) != null) {
                    ((TextView) findViewById(R.id.tvTixianMonthValue)).setText(format_price_value(Double.parseDouble(app.mFanliSumMonth)));
                }
                Log.v("myhomepage", "myhomepage set_userinfor_by_login_result " + app.uid + "," + app.zfbuser + "," + app.zfbname + ","
                        + app.mTixianPaid + "," + app.mTixianWait + "," + app.mFanliSumAll + app.mFanliLeiji);
            }
        }
        // Returns false in every case, including when the figures were shown.
        return false;
    }

    public void alertDialog(String msg) {
        // Both buttons only dismiss the dialog, so the message is informational whichever is
        // pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(main_account_homepage.this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
}
