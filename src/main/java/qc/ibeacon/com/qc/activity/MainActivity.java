/*
 * Home screen that turns the signed-in user's server-side menu flags into visible tiles, shows the
 * current project and shop, and manages the beacon data service. onCreate starts the SelreRix
 * manager, asks the server for menu flags (PostData), registers the connection receiver, handles a
 * customer-service notification launch, and checks the stored project and shop (checkproject).
 * When the beacon flag is on, getDevices asks whether the shop has a device bound, then either
 * marks the connection as open or starts SendDataService. The project and shop pickers return
 * through onActivityResult, which refreshes the header and subscribes to the stored MQTT topic.
 * Per-user preferences use the user ID as a key suffix, so user "42" reads "ProjectID42" and
 * "ShopID42".
 */
package qc.ibeacon.com.qc.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import io.selrerix.android.manager.SelreRixManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.BroadcastReceiver.StateBroadcastReceiver;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.model.MenuModel;
import qc.ibeacon.com.qc.service.SendDataService;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;
import qc.ibeacon.com.qc.widget.MytAutoBreakLayout;
import qc.ibeacon.com.qc.selrerix.DemoUtil;
import qc.ibeacon.com.qc.selrerix.SharePrefsHelper;
import qc.ibeacon.com.qc.selrerix.SelreRixTabActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it stays true for 2000 ms after the first back
     * press, and a second press in that window exits the app.
     */
    private static Boolean isExit = false;
    @ViewInject(R.id.main_tp_p)
    private LinearLayout main_tp_p;
    @ViewInject(R.id.main_dafen_p)
    private LinearLayout main_dafen_p;
    @ViewInject(R.id.main_sales_p)
    private LinearLayout main_sales_p;
    @ViewInject(R.id.main_punch_p)
    private LinearLayout main_punch_p;
    @ViewInject(R.id.main_scheduling_p)
    private LinearLayout main_scheduling_p;
    @ViewInject(R.id.main_leave_p)
    private LinearLayout main_leave_p;
    @ViewInject(R.id.main_p)
    private MytAutoBreakLayout main_p;
    @ViewInject(R.id.titleImage_IV)
    private ImageView titleImage_IV;
    @ViewInject(R.id.titleImage_ME)
    private ImageView titleImage_ME;
    @ViewInject(R.id.main_lj_p)
    private LinearLayout main_lj_p;
    @ViewInject(R.id.main_kf_p)
    private LinearLayout main_kf_p;
    /**********************
     * 连接
     ******************/
    @ViewInject(R.id.main_lj)
    public TextView lj;
    @ViewInject(R.id.main_time)
    public TextView time;
    @ViewInject(R.id.main_kf)
    public TextView kf;
    /********************
     * 图片
     ***************/
    @ViewInject(R.id.main_tp)
    public TextView tp;
    /******************************
     * 打分
     *********************/
    @ViewInject(R.id.main_dafen)
    public TextView df;
    @ViewInject(R.id.main_sales)
    private TextView sales;
    @ViewInject(R.id.main_punch)
    private TextView punch;
    @ViewInject(R.id.shop_LO)
    private LinearLayout shop_LO;
    @ViewInject(R.id.main_shop)
    private TextView shop;
    @ViewInject(R.id.project_LO)
    private LinearLayout project_LO;
    @ViewInject(R.id.main_user)
    private TextView user;

    /**
     * onCreate reads this adapter's enabled state, and PostData turns Bluetooth on when the beacon
     * menu flag is "1".
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True once SendDataService is known to be running or the connection has been reported;
     * connectDevice does nothing while it is true.
     */
    boolean isConnect = false;
    private StateBroadcastReceiver stateBroadcastReceiver;
    /**
     * Stays null until connectDevice starts the service; onDestroy, destroyService and
     * stopSendDataService all pass it to stopService.
     */
    private Intent intentService;
    /**
     * These preference values are read once, when the activity object is built; only project is
     * read again, after a project change in onActivityResult.
     */
    private String isCheck_TB = SharedPreferencesUtil.getString(MainActivity.this, "isCheck_TB","");
    private String url = SharedPreferencesUtil.getString(MainActivity.this,"url","");
    /**
     * The key is "ProjectID" followed by the stored user ID, so each user keeps a separate project
     * selection.
     */
    private String project = SharedPreferencesUtil.getString(MainActivity.this,"ProjectID"+ SharedPreferencesUtil.getString(MainActivity.this,"ID",""),"");
    private String userid = SharedPreferencesUtil.getString(MainActivity.this,"ID","");
    private Boolean isOpen = false;
    @Override
    @TargetApi(18)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        x.view().inject(this);
        AppManager.getAppManager().addActivity(this);
        SelreRixManager.start(getApplicationContext());
        // The running-service check only happens when Bluetooth is already on; otherwise isConnect
        // stays false until getDevices or setConnectStgate sets it.
        if (mBluetoothAdapter.isEnabled()) {
            isConnect = isServiceRun();
        }
        // The menu request and the project check run in parallel; each callback updates a
        // different set of views.
        PostData();
        registerBroadcast();
        // Must run in onCreate so that a launch from a customer-service notification opens the
        // chat straight away.
        goIntent();

        checkproject(userid,project);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through exitBy2Click; the method returns false for every key and does
        // not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast toast = Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The Timer runs the reset on its own background thread after 2000 ms; it only clears
            // the static flag and touches no views.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            AppManager.getAppManager().AppExit(this);
        }
    }

    /**
     * Starts SendDataService with action "com.hrf" and an empty bundle, and keeps the intent so
     * the same service can be stopped later.
     */
    private void connectDevice() {
        if (!isConnect) {
            intentService = new Intent(MainActivity.this, SendDataService.class);
            Bundle bundle = new Bundle();
            intentService.putExtras(bundle);
            intentService.setAction("com.hrf");
            startService(intentService);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_LO:
                // Request code 3001 is matched in onActivityResult together with result code 3002
                // from the project picker.
                Util.goActivityForResult(this, ChangeProjectActivity.class, null, 3001, false);
                break;
            case R.id.shop_LO:
                Bundle bundle = new Bundle();
                bundle.putString("shop", "shop");
                // Request code 2001 is matched together with result code 2002; the "shop" extra
                // tells the picker what to choose.
                Util.goActivityForResult(this, MainChoseShopActivity.class, bundle, 2001, false);
                break;
            case R.id.main_lj:
                // The running-service list is checked again so a tap never starts a second copy
                // while the service is already up.
                if (!isServiceRun()) {
                    connectDevice();
                    Toast.makeText(MainActivity.this, "设备正在连接...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_kf:
                goResult();
                break;
            case R.id.main_tp:
                Util.goActivity(this, PreviewPictureActivity.class, null, false);
                break;
            case R.id.main_dafen:
                Util.goActivity(this, MarkActivity.class, null, false);
                break;
            case R.id.main_sales:
                Util.goActivity(this, SalesDataActivity.class, null, false);
                break;
            case R.id.main_punch:
                // The project ID is read from preferences at tap time instead of the field, so a
                // project picked since onCreate counts; both the project and the shop must be set
                // for this user before the duty screen opens.
                String projectid = SharedPreferencesUtil.getString(this, "ProjectID"+ SharedPreferencesUtil.getString(this,"ID",""),"");
                String shopid = SharedPreferencesUtil.getString(MainActivity.this, "ShopID"+userid, "");
                if("".equals(projectid)){
                    Toast.makeText(MainActivity.this,"先选择项目",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(shopid)){
                    Toast.makeText(MainActivity.this,"先选择门店",Toast.LENGTH_SHORT).show();
                    return;
                }
                Util.goActivity(this, DutyActivity.class, null, false);
                break;
            case R.id.main_scheduling:
                Util.goActivity(this, SchedulingActivity.class, null, false);
                break;
            case R.id.main_leave:
                Util.goActivity(this, LeavePaperActivity.class, null, false);
                break;
            case R.id.main_train:
                LogUtils.d("======培训=====");
                Toast.makeText(MainActivity.this,"暂未开放",Toast.LENGTH_SHORT).show();
                break;
            case R.id.titleImage_IV:
                Util.goActivity(this, SettingActivity.class, null, false);
                break;
            case R.id.titleImage_ME:
                LogUtils.d("---onClick-");
                Util.goActivity(this, MessageActivity.class, null, false);
                break;
        }
    }

    /**
     * Fetches the user's menu flags; the user ID is passed as a body parameter, although the
     * request is sent as a GET.
     */
    private void PostData() {
        Log.i(TAG, "+++++++++++");
        RequestParams params = new RequestParams(url + "home/menu/menu_getall");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("userid", SharedPreferencesUtil.getString(MainActivity.this,"ID",""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, s.toString() + "kkkkkkkkkkkkkklllll");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String error = jsonObject.getString("error");
                    // In this response an "error" value of "1" means success; any other value
                    // leaves every tile visible.
                    if ("1".equals(error)) {
                        Gson gson = new Gson();
                        MenuModel menuModel = gson.fromJson(jsonObject.getJSONObject("data").toString(), MenuModel.class);
                        // Each flag must be exactly "1" to keep its tile; a null or any other
                        // value hides it, for example MUN_SALE "0" hides the sales tile.
                        if (!"1".equals(menuModel.getMUN_IBEACON())) {
                            main_lj_p.setVisibility(View.GONE);
                        }else{
                            // Only the beacon flag triggers extra work: the device-binding check
                            // runs and Bluetooth is switched on.
                            getDevices();
                            mBluetoothAdapter.enable();
                        }
                        if (!"1".equals(menuModel.getMUN_SERVICE())) {
                            main_kf_p.setVisibility(View.GONE);
                            Log.e("2","2");
                        }
                        if (!"1".equals(menuModel.getMUN_QC_PIC())) {
                            main_tp_p.setVisibility(View.GONE);
                            Log.e("3","3");
                        }
                        if (!"1".equals(menuModel.getMUN_QC())) {
                            main_dafen_p.setVisibility(View.GONE);
                            Log.e("4","4");
                        }
                        if (!"1".equals(menuModel.getMUN_SALE())) {
                            main_sales_p.setVisibility(View.GONE);
                            Log.e("5","5");
                        }
                        if (!"1".equals(menuModel.getMUN_PUNCH())) {
                            main_punch_p.setVisibility(View.GONE);
                            Log.e("6","6");
                        }
                        if (!"1".equals(menuModel.getMUN_SCHEDULE())) {
                            main_scheduling_p.setVisibility(View.GONE);
                            Log.e("7","7");
                        }
                        if (!"1".equals(menuModel.getMUN_LEAVE())) {
                            main_leave_p.setVisibility(View.GONE);
                            Log.e("8","8");
                        }
                        invalidateOptionsMenu();
                        // Called after the tiles are hidden, so the wrapping layout can recompute
                        // its height from the tiles that are still visible.
                        main_p.setHeight();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void goResult() {
        String title = "机器人客服";
        // The consult source carries no URI and no title, only a fixed custom-information string.
        ConsultSource source = new ConsultSource(null, null, "custom information string");
        Unicorn.openServiceActivity(this, title, source);
    }

    /**
     * Listens for the "com.action.connect" broadcast; the receiver gets a reference to this
     * activity, and onDestroy unregisters it.
     */
    private void registerBroadcast() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.connect");
        stateBroadcastReceiver = new StateBroadcastReceiver(MainActivity.this);
        registerReceiver(stateBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Both calls share one try, so if unregistering throws, stopService is skipped; any
        // exception, for example from a null intentService, is ignored before super.onDestroy
        // runs.
        try {
            unregisterReceiver(stateBroadcastReceiver);
            stopService(intentService);

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Marks the connection as open and switches the connect tile to the connected icon and text;
     * called from getDevices when the service is already running.
     */
    public void setConnectStgate() {
        isConnect = true;
        Drawable drawable = getResources().getDrawable(R.mipmap.main_connection);
        lj.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        lj.setText("已打开");
        time.setText("设备在连接范围");
    }

    public void destroyService() {
        stopService(intentService);
    }

    private void goIntent() {
        String title = "机器人客服";
        ConsultSource source = new ConsultSource(null, null, "custom information string");
        // When launched from a customer-service notification, the chat opens and the intent is
        // replaced with an empty one, so a later getIntent does not open it again.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            Unicorn.openServiceActivity(this, title, source);
            setIntent(new Intent());
        }

    }


    /**
     * Looks through at most 100 running services for SendDataService by its fully qualified class
     * name, so the string must be updated if that class is moved or renamed.
     */
    public boolean isServiceRun() {
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On Android 8.0 and later, getRunningServices returns only this app's own services, which
        // is enough for this check.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals("qc.ibeacon.com.qc.service.SendDataService")) {
                return true;
            }
        }
        return false;
    }



    public void stopSendDataService() {
        stopService(intentService);
    }

    /**
     * Sends the user, the project and, if one is stored, the shop ID to the server, then fills in
     * the project and shop labels from the reply.
     */
    private void checkproject(String userid,String projectid) {
        Log.e("checkproject", "checkproject");
        // The progress dialog is dismissed in onFinished, which runs after success, error or
        // cancellation alike.
        ProgressDialogUtils.showProgressDlg("请稍后...", this);
        RequestParams params = new RequestParams(url + "Home/Project/project_checked");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("projectid", projectid);
        String shopid = SharedPreferencesUtil.getString(MainActivity.this,"ShopID"+userid,"");
        if (!shopid.isEmpty()){
            params.addBodyParameter("shopid", shopid);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("=============主界面==========" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Unlike the menu response, here any "error" value other than "0" counts as
                    // success and must carry "projectname" and "shopname".
                    if (!jsonObject.getString("error").equals("0")) {
                        String projectname = jsonObject.getString("projectname");
                        user.setText(projectname);
                        // An empty shop name means no shop is selected yet, so the user is
                        // prompted and the label shows the prompt.
                        if (jsonObject.getString("shopname").isEmpty()) {
                            Toast.makeText(MainActivity.this, "请选择门店", Toast.LENGTH_SHORT).show();
                            shop.setText("请选择门店");
                        } else {
                            shop.setText(jsonObject.getString("shopname"));
                        }
                        LogUtils.d(projectname);
                    }
                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }

    private void getDevices() {
        // The user ID and that user's shop ID are placed directly into the query string; with no
        // stored shop, shopid is sent empty.
        RequestParams requestParams = new RequestParams(url + "Home/Project/binding" + "?userid=" +SharedPreferencesUtil.getString(MainActivity.this,"ID","") + "&shopid=" + SharedPreferencesUtil.getString(MainActivity.this,"ShopID"+SharedPreferencesUtil.getString(MainActivity.this, "ID", ""), ""));
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    try {
                        JSONObject jsonroot = new JSONObject(s);
                        if (jsonroot.has("error")) {
                            // An "error" value of "1" means a device is bound to the shop: either
                            // the running service is reported as connected, or the service is
                            // started.
                            if ("1".equals(jsonroot.getString("error"))) {
                                if (isServiceRun()){
                                    isConnect = true;
                                    setConnectStgate();
                                }else {
                                    connectDevice();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shop picker returns the chosen shop's name in the "shop" extra, and the label is
        // updated without asking the server.
        if (requestCode == 2001){
            if (resultCode == 2002){
                shop.setText(data.getStringExtra("shop"));
            }
        }else if (requestCode == 3001){
            if (resultCode == 3002){
                    // After a project change, the project is read again from preferences, the
                    // header is refreshed from the server, and the stored "topic" is subscribed.
                    project = SharedPreferencesUtil.getString(MainActivity.this, "ProjectID" + SharedPreferencesUtil.getString(MainActivity.this, "ID", ""), "");
                    checkproject(userid, project);
                    subscribe(SharedPreferencesUtil.getString(this, "topic", ""));
                    Log.e("onActivityResult","onActivityResult");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Topics subscribed from this activity instance; the list is kept in memory only, and addTopic
     * prevents duplicates.
     */
    private List<String> topics = new ArrayList<>();
    private void subscribe(final String topic) {
        LogUtils.d("topic======"+topic);
        // An empty or null topic only shows a toast; nothing is subscribed or saved.
        if (TextUtils.isEmpty(topic)) {
            Toast.makeText(getApplicationContext(), "String should not be null", Toast.LENGTH_SHORT).show();
        } else {
            addTopic(topic);
            setCostomMsg("Subscribe topic = " + topic);
            SelreRixManager.subscribe(getApplicationContext(), topic, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    DemoUtil.showToast("Subscribe succeed : " + topic, getApplicationContext());
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("[Demo] subscribe ").append(SelreRixManager.MQTT_TOPIC).append(" = ").append(topic).append(" succeed");
                    setCostomMsg(showMsg.toString());
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    String msg = "[Demo] Subscribe topic = " + topic + " failed : " + throwable.getMessage();
                    setCostomMsg(msg);
                    DemoUtil.showToast(msg, getApplicationContext());
                }
            });
            // The topic is saved as the last subscription right away, before the asynchronous
            // result arrives, so it is recorded even if subscribing fails.
            SharePrefsHelper.setString(getApplicationContext(), SelreRixManager.LAST_SUB, topic);
        }
    }

    /**
     * Forwards status text to SelreRixTabActivity's static helper, with this activity as the
     * context.
     */
    public void setCostomMsg(String msg) {
        SelreRixTabActivity.setCostomMsg(MainActivity.this, msg);
    }

    /**
     * Skips empty topics and does a linear scan for duplicates, so the same topic picked again is
     * added only once.
     */
    private void addTopic(String t) {
        if (!DemoUtil.isEmpty(t)) {
            for (int i = 0; i < topics.size(); i++) {
                if (t.equals(topics.get(i))) {
                    return;
                }
            }

            topics.add(t);
            LogUtils.d("Topic size = " + topics.size());
        }
    }
}
