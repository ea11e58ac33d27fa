/*
 * Login screen that sends the trimmed phone number and password as JSON to "Home/User/login" and
 * handles the reply when it comes back as message Login_MSG. init restores saved credentials,
 * writes default preferences on first run, warns on very old Android versions and starts the
 * version check through UpdateManager. On success the credentials, user id and username are stored
 * in SharedPreferencesUtil and MainActivity opens. Seven quick taps on the version label open
 * VersionActivity, and Back exits the whole app.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.httpTools.UpdateManager;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.password_ET)
    private EditText password_ET;
    @ViewInject(R.id.login_BT)
    private Button login_BT;
    @ViewInject(R.id.username_ET)
    private EditText username_ET;
    @ViewInject(R.id.version)
    private TextView version;
    private UpdateManager mUpdateManager;
    @ViewInject(R.id.remeberPW_ckb)
    private CheckBox remeberPW_ckb;
    @ViewInject(R.id.forgetPW_TV)
    private TextView forgetPW_TV;
    @ViewInject(R.id.register_TV)
    private TextView register_TV;

    /**
     * Message codes passed to HttpPost and getMyDialog; ObjectMessage switches on them when the
     * result returns.
     */
    private final int Login_MSG = 520;
    private final int FINISH_APP = 521;

    /**
     * Tap state for the hidden version gesture; clear resets all three together.
     */
    private int count = 0;
    private long firstClick = 0;
    private long lastClick = 0;


    @Override
    protected void init(Bundle savedInstanceState) {

        // Runs before the preference defaults below, so it reads only credentials saved by an
        // earlier successful login.
        getUserAndPD();
        String isCheckTB = SharedPreferencesUtil.getString(this, "isCheck_TB", "");
        if (isCheckTB.isEmpty()) {

            SharedPreferencesUtil.putString(this, "isCheck_TB", "1");
        }

        // The dialog carries FINISH_APP, which ObjectMessage handles by exiting the app.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            getMyDialog("您的系统版本为:" + android.os.Build.VERSION.RELEASE
                    + " \n\n需升级到4.3.3以上系统才能完美支持此软件"
                    + "\n点击下面按钮退出", FINISH_APP);
        }

        String isCheck = SharedPreferencesUtil.getString(this, "isCheck", "");
        // Stores the default base "url" only while "isCheck" is still empty.
        if (isCheck.isEmpty()) {

            SharedPreferencesUtil.putString(this, "url", "http://api.example/app.php/");
        }
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.UploadVersion();
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case 999:
                SToast("请检查网络连接");
                break;

            case Login_MSG:
                // A null or empty reply shows the maintenance toast; a reply that is not JSON or
                // lacks "error" falls into the catch and shows the network toast.
                if (msg.obj != null && !((String) msg.obj).isEmpty()) {
                    try {
                        Log.e("返回来的", (String) msg.obj);
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String error = jsonObject.getString("error");
                        // "1" means success, "0" means wrong credentials, and any other value
                        // means the request failed.
                        if ("1".equals(error)) {

                            // Reads the text fields now, when the reply arrives, not when the
                            // request was sent, so edits made in between are what get saved.
                            saveUserAndPD();
                            SharedPreferencesUtil.putString(mContext, "ID", jsonObject.getString("id"));
                            SharedPreferencesUtil.putString(mContext, "username", jsonObject.getString("username"));
                            Util.goActivity(mContext, MainActivity.class, null, true);

                        } else if ("0".equals(error)) {

                            SToast("账号或密码错误");
                        } else {
                            SToast("请求失败");
                        }
                    } catch (Exception e) {

                        SToast("网络错误");
                    }
                } else SToast("服务器正在维护");
                break;
            case FINISH_APP:
                // Exits through AppManager, the same way the Back key does.
                AppManager.getAppManager().AppExit(mContext);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.register_TV:
                Util.goActivity(mContext, RegisterActivity.class,new Bundle(),false);

                break;
            case R.id.login_BT:

                login();
                break;

            case R.id.forgetPW_TV:
                Util.goActivity(mContext, ForgetPWActivity.class,new Bundle(),false);

                break;

            case R.id.version:

                // Only the 1st and 7th taps are timed. For example, taps at 0 ms and 2500 ms open
                // VersionActivity, while a 7th tap at 3500 ms only resets the counter.
                count++;
                if (count == 1) {

                    firstClick = System.currentTimeMillis();

                } else if (count == 7) {
                    lastClick = System.currentTimeMillis();
                    if (lastClick - firstClick < 3000) {

                        SToast("点这么多下干嘛，想召唤神龙啊！！！！！");
                        startActivity(new Intent(this, VersionActivity.class));
                    }
                    // Resets after every 7th tap, even when the taps were too slow, so the count
                    // never goes past 7.
                    clear();
                }
                break;
        }
    }

    private void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    private void login() {

        String tel = username_ET.getText().toString().trim();
        String password = password_ET.getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise nothing is sent and a prompt is
        // shown.
        if (tel.length() > 0 && password.length() > 0) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tel", "" + tel);
                jsonObject.put("password", password);
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("system", "Android:" + android.os.Build.VERSION.RELEASE);
                // If getVersionName fails and returns null, this sends "Android:null".
                jsonObject.put("appversion", "Android:" + getVersionName());
                // The reply comes back through ObjectMessage with what set to Login_MSG.
                HttpPost("Home/User/login", jsonObject.toString(), Login_MSG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SToast("请填写登录信息");
        }
    }

    private void saveUserAndPD() {

        SharedPreferencesUtil.putString(mContext, "userphone", username_ET.getText().toString().trim());
        // The phone number is always saved; the password is saved only when the checkbox is
        // ticked, and is otherwise overwritten with an empty string.
        if (remeberPW_ckb.isChecked()) {

            SharedPreferencesUtil.putString(mContext, "login_password", password_ET.getText().toString().trim());
        } else {
            SharedPreferencesUtil.putString(mContext, "login_password",  "");
        }
    }

    private void getUserAndPD() {
        // Fills both fields only when a phone number was saved; the password field may be set to
        // an empty string.
        if (!SharedPreferencesUtil.getString(mContext, "userphone", "").equals("")) {

            username_ET.setText(SharedPreferencesUtil.getString(mContext, "userphone", ""));
            password_ET.setText(SharedPreferencesUtil.getString(mContext, "login_password", ""));

        }
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        String versionName = null;
        try {

            String pkName = getPackageName();
            // Any failure is swallowed, leaving versionName null.
            versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back exits the whole app instead of only this screen, and super.onKeyDown still runs
            // afterwards.
            AppManager.getAppManager().AppExit(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
