/*
 * Runs the attendance punch screen: it loads the day's punch records from the server, rebuilds
 * them into a timeline shown by TimeAxisAdapter, and posts new on-duty, off-duty and rest punches
 * together with the device's location. The punch_list response reaches ObjectMessage under
 * getList, where parseGetList sets state and the list, and refreshTime then starts a one-second
 * tick that reschedules itself and advances the server clock in time and the rest counter in
 * RestTime. Punches go through postStatus, whose success callback calls changState to update
 * state, labels, the rest button and the list locally without a reload. state, isFirstOnduty, list
 * and RestTime are shared by all these paths, so every update must keep the first-row and
 * trailing-placeholder rules in step.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.TimeAxisAdapter;
import qc.ibeacon.com.qc.baidu.LockLocationUtil;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.DutyBean;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

/**
 *考勤打卡
 */
@ContentView(R.layout.activity_duty)
public class DutyActivity extends BaseActivity {
    /**
     * Length of the current rest in milliseconds. It is set from the server's rest-start time,
     * grows by refreshTime on each tick while on rest, and is reset to 0 when a rest ends or
     * off-duty is punched.
     */
    private long RestTime=0;//休息时间
    @ViewInject(R.id.on_off_duty_LO)
    private LinearLayout on_off_duty_LO;
    @ViewInject(R.id.data)
    private TextView data;
    @ViewInject(R.id.week)
    private TextView week;
    @ViewInject(R.id.duty_time_TV)
    private TextView duty_time_TV;
    @ViewInject(R.id.right)
    private TextView right;
    @ViewInject(R.id.rest_time_TV)
    private TextView rest_time_TV;
    /**
     * Tick period in milliseconds. It is both the delay of the timer message and the amount added
     * to RestTime per tick, so the rest counter advances at the same rate as the clock.
     */
    private final int refreshTime=1000;
    /**
     * HH:mm formatter in the device's default time zone, used by getTime for the clock and for new
     * timeline rows.
     */
    SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.rest_LO)
    private LinearLayout rest_LO;
    @ViewInject(R.id.duty_TV)
    private TextView duty_TV;
    @ViewInject(R.id.rest_TV)
    private TextView rest_TV;
    private TimeAxisAdapter timeAxisAdapter;
    /**
     * These four values equal the status codes the server sends in the punch_list data (1 to 4).
     * postStatus also posts them as-is in the status field, so changing them changes what is sent.
     */
    private final int isOnduty=1,isOffDuty=2,isOnRest=3,isNoRest=4;

    /**
     * Starts as off duty so that, with isFirstOnduty true, the first punch goes out as on-duty
     * unless parseGetList finds other records.
     */
    private int state=isOffDuty;
    /**
     * Timeline rows. The types are 0 for the start placeholder, 1 for on-duty, 2 for off-duty, 3
     * for rest start or end, and 5 for the trailing off-duty placeholder.
     */
    private ArrayList<DutyBean> list;
    @ViewInject(R.id.timeaxis_title)
    private TextView timeaxis_title;
    /**
     * Handler what codes. getList and getAddress send punch_list responses to different branches
     * of ObjectMessage.
     */
    private static final int MSG_ERROR = 555, getAddress = 556;
    /**
     * punch and onClick pass the last five through postStatus to changState, which uses them to
     * pick the local update after a successful post.
     */
    private final int timeTask=524,punch=525,getList=526,FIRSH_ONDUTY=527,
            SENCOND_ONDUTY=528,OFF_DUTY=529,REST=530,NOREST=531;
    /**
     * True until an on-duty punch is known. While it is true, row 0 is the start placeholder, and
     * the next on-duty row replaces that row instead of being appended.
     */
    private boolean isFirstOnduty=true;
    /**
     * Server time in seconds. It stays 1 until the punch_list response supplies it, then each tick
     * adds one.
     */
    private long time=1;
    private String projectid, userid, shopid,URL;

    /**
     * The user ID is read first because it is the suffix of the per-user project and shop keys.
     * The base URL stored under "url" is prepended in postStatus.
     */
    public DutyActivity() {
        this.projectid = SharedPreferencesUtil.getString(mContext,
                "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "");
        this.userid = SharedPreferencesUtil.getString(mContext, "ID", "");
        this.shopid = SharedPreferencesUtil.getString(mContext, "ShopID" + this.userid, "");
        URL=SharedPreferencesUtil.getString(DutyActivity.this,"url","");
    }

    /**
     * initData must run before the adapter is built, so the adapter starts with the two
     * placeholder rows. The punch_list request is answered under getList, which ObjectMessage
     * handles.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("考勤打卡");
        setRight("统计");
        right.setOnClickListener(this);
        initData();
        HttpGet("Home/Punch/punch_list?projectid=" + this.projectid + "&shopid=" + this.shopid + "&userid=" + this.userid, getList);
        timeAxisAdapter = new TimeAxisAdapter(list, mContext);
        listview.setAdapter(timeAxisAdapter);
        locationUtil = new LockLocationUtil(myApplication, this);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what){
            case timeTask:
                refreshTime();
                break;
            case getList:
                try {
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    Log.e("jsonRoot", jsonRoot.toString());
                    // The server's error field is "1" on success and "0" on failure. On "0" its
                    // msg is shown, and further down the rest button is disabled instead of the
                    // data being parsed.
                    if ("0".equals(jsonRoot.getString("error")))
                    {
                        SToast(jsonRoot.getString("msg"));
                    }
                    // Location settings are copied only when the address key exists, and each one
                    // only when it is not the literal string "null"; otherwise the previous value
                    // is kept.
                    if (jsonRoot.has("address")) {
                        if (!"null".equals(jsonRoot.getString("address"))) {
                            Log.e("address", jsonRoot.getString("address"));
                            address = jsonRoot.getString("address");
                        }
                        if (!"null".equals(jsonRoot.getString("lng"))) {
                            Longitude = jsonRoot.getDouble("lng");
                        }
                        if (!"null".equals(jsonRoot.getString("lat"))) {
                            Latitude = jsonRoot.getDouble("lat");
                        }
                        if (!"null".equals(jsonRoot.getString("range"))) {
                            range = jsonRoot.getDouble("range");

                        }
                        if (!"null".equals(jsonRoot.getString("position"))) {
                            position = jsonRoot.getString("position");
                        }
                    }
                    week.setText(jsonRoot.getString("week"));
                    data.setText(jsonRoot.getString("today"));
                    timeaxis_title.setText("地址:"+address);

                    // The value is in seconds, because getTime multiplies it by 1000.
                    time=Long.parseLong(jsonRoot.getString("time"));
                    if ("1".equals(jsonRoot.getString("error"))) {
                        parseGetList(jsonRoot.getString("data"));
                    } else {
                        rest_LO.setBackgroundResource(R.mipmap.btn_pre);
                        rest_LO.setClickable(false);
                    }
                    // Every call queues its own timer message through timerTask, which starts the
                    // one-second loop once the list has loaded.
                    refreshTime();
                }catch (Exception e){
                    e.printStackTrace();
                    SToast("返回Json格式错误");
                }
                break;
            case MSG_ERROR:
                // Any value other than "0" starts location behind a progress dialog. When position
                // is not "1", a toast first says the project has no location enabled, but location
                // still starts.
                if ("0".equals(msg.obj.toString())) {
                    SToast("没有网络连接");
                }else {
                    if ("1".equals(position)) {
                        ProgressDialogUtils.showProgressDlg("正在定位...", this);
                        locationUtil.mLocationClient.start();
                    } else {
                        SToast("项目没有开启定位");
                        ProgressDialogUtils.showProgressDlg("正在定位...", this);
                        locationUtil.mLocationClient.start();
                    }
                }
                break;
            // Answers the punch_list request sent after a successful punch while address was
            // empty. Only the address and the title change here, not the list.
            case getAddress:try {
                address=  new JSONObject((String)msg.obj).getString("address");
                timeaxis_title.setText("地址:"+address);
            } catch (JSONException e) {
                e.printStackTrace();
                SToast("返回Json格式错误");
            }
                break;
            // Shows a network toast and closes the current activity through AppManager.
            case 999:
                SToast("请检查网络连接");
                AppManager.getAppManager().finishActivity();
                break;
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                Util.goActivity(mContext,DutyStatisticsActivity.class,null,false);
                break;
            // The network check answers with MSG_ERROR, which either shows a toast or starts
            // location.
            case R.id.on_off_duty_LO:
                validStatusCode("http://www.baidu.com", MSG_ERROR);
                break;
            // On rest, posts end-of-rest (status 4). Otherwise it posts start-of-rest (status 3),
            // unless the user is off duty, in which case it does nothing.
            case R.id.rest_LO:
                if (state==isOnRest){
                    postStatus(isNoRest,NOREST);
                }else if (state!=isOffDuty){
                    postStatus(isOnRest,REST);
                }
                break;
        }
    }
    /**
     * Replays the day's records in order, so state and RestTime end up reflecting the last record.
     * The trailing placeholder is removed first and re-added after the loop when the last row is
     * neither off-duty nor a placeholder. With an empty array, the list shrinks to row 0 and then
     * gets a fresh placeholder. A parse error skips the rest of the records and the label updates,
     * but the adapter is still refreshed.
     */
    private void parseGetList(String dataJson){
        try {
            JSONArray jsonarray = new JSONArray(dataJson);
            // Drops the last row only when there are at least two, so row 0 is never removed here.
            if (list.size()>1){
                list.remove(list.size()-1);
            }

            for(int i = 0; i < jsonarray.length(); i++){
                DutyBean d=new DutyBean();
                JSONObject json = jsonarray.getJSONObject(i);
                switch (Integer.parseInt(json.getString("status"))){
                    case 1:
                        d.setText("上班打卡 "+dataToTime(json.getString("worktime")));
                        d.setType(1);
                        if (isFirstOnduty){
                            isFirstOnduty=false;
                            list.remove(0);
                            list.add(0,d);
                        }else {
                            list.add(d);
                        }
                        state=isOnduty;
                        break;
                    case 2:
                        d.setText("下班打卡 "+dataToTime(json.getString("worktime")));
                        d.setType(2);
                        list.add(d);
                        state=isOffDuty;
                        break;
                    case 3:
                        String worktime=json.getString("worktime");
                        d.setText("开始休息 "+dataToTime(worktime));
                        d.setType(3);
                        list.add(d);
                        // Elapsed rest in milliseconds, taken as server time minus the rest start.
                        // For example, if time is 5,400 seconds past the start, RestTime is
                        // 5,400,000 and shows as "01:30". If worktime fails to parse,
                        // dateTotimeStamp returns 0 and the whole of time*1000 is used.
                        RestTime=time*1000-dateTotimeStamp(worktime);
                        state=isOnRest;
                        break;
                    case 4:
                        d.setText("结束休息 "+dataToTime(json.getString("worktime")));
                        // End of rest shares type 3 with start of rest; only the text tells them
                        // apart.
                        d.setType(3);
                        list.add(d);
                        RestTime=0;
                        state=isNoRest;
                        break;
                }
            }
            // After an on-duty or rest row, the list needs the trailing placeholder, and REST and
            // NOREST in changState insert new rows before it.
            if (list.get(list.size()-1).getType()!=5&&list.get(list.size()-1).getType()!=2){
                DutyBean prompt=new DutyBean();
                prompt.setText("(下班请打卡)");
                prompt.setType(5);
                list.add(prompt);
            }
            // The main button reads off-duty whenever the user is on duty or on rest. Off duty it
            // reads on-duty, and the rest button is greyed and made unclickable.
            if (state!=isOffDuty){
                duty_TV.setText("下班打卡");
            }else {
                duty_TV.setText("上班打卡");
                rest_LO.setBackgroundResource(R.mipmap.btn_pre);
                rest_LO.setClickable(false);
            }
            if (state==isOnRest){
                rest_TV.setText("结束休息");
            }else {
                rest_TV.setText("开始休息");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        timeAxisAdapter.notifyDataSetChanged();
    }
    /**
     * Seeds the start placeholder and the off-duty placeholder. Their times come from time, which
     * is still the initial 1 when init calls this.
     */
    private void initData(){
        list=new ArrayList<>();
        DutyBean d1=new DutyBean();
        d1.setText("(上班请打卡!)");
        d1.setTime(getTime());
        d1.setType(0);
        list.add(d1);
        DutyBean d2=new DutyBean();
        d2.setText("(下班请打卡!)");
        d2.setTime(getTime());
        d2.setType(5);
        list.add(d2);
    }
    private String getTime(){
        return sdf.format(new Date(time*1000));
    }
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" value in the default time zone to epoch milliseconds, and
     * returns 0 when parsing fails.
     */
    private long dateTotimeStamp(String dateTime){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            Date date = sdf1.parse(dateTime);
            timestamp = date.getTime();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }
    /**
     * Drops seconds and zero-pads: 5,400,000 ms is 90 minutes, so hour 1 and minute 30 give
     * "01:30". Hours of 100 or more print as three digits.
     */
    private String getRestTime(){
        String shour,smin;
        int minitue=(int)(RestTime/1000)/60;
        int hour=(minitue/60);
        minitue=minitue%60;
        if (hour < 10)
            shour = "0" + hour;
        else
            shour = "" + hour;
        if (minitue < 10)
            smin = "0" + minitue;
        else
            smin = "" + minitue;
        return shour+":"+smin;
    }
    /**
     * Posts one delayed timeTask message. ObjectMessage calls refreshTime for it, and refreshTime
     * posts the next one.
     */
    private void timerTask(){
        Message msg=handler.obtainMessage();
        msg.what=timeTask;
        handler.sendMessageDelayed(msg,refreshTime);
    }
    private void refreshTime(){
        // Rescheduling comes first, so the next tick is already queued if an update below throws.
        timerTask();
        time+=1;
        duty_time_TV.setText(getTime());
        if (state==isOnRest){
            RestTime+=refreshTime;
            rest_time_TV.setText(getRestTime());
        }
    }
    /**
     * Keeps the hours and minutes of the last space-separated token, so a value ending in "
     * 08:30:15" yields "08:30". A value with no colon throws ArrayIndexOutOfBoundsException, which
     * the catch in parseGetList absorbs.
     */
    private String dataToTime(String data){
        String[] tokens=data.split(" ");
        String[] hms=tokens[tokens.length-1].split(":");
        return hms[0]+":"+hms[1];
    }
    /**
     * Applies a punch the server has accepted to the local state, button labels, rest button and
     * timeline, so no reload of punch_list is needed.
     */
    private void changState(int which){
        DutyBean d=new DutyBean();
        switch (which){
            // Replaces the start placeholder at row 0. The trailing placeholder stays, so later
            // rest rows can be inserted before it.
            case FIRSH_ONDUTY:
                state=isOnduty;
                isFirstOnduty=false;
                list.remove(0);
                d.setText("上班打卡 "+getTime());
                d.setType(1);
                duty_TV.setText("下班打卡");
                list.add(0,d);rest_LO.setBackgroundResource(R.mipmap.button);
                rest_LO.setClickable(true);
                break;
            // A later on-duty follows an off-duty row, which removed the trailing placeholder, so
            // a new placeholder is appended after the on-duty row.
            case SENCOND_ONDUTY:
                state=isOnduty;
                d.setText("上班打卡 "+getTime());
                d.setType(1);
                duty_TV.setText("下班打卡");
                list.add(d);
                DutyBean last=new DutyBean();
                last.setText("(下班请打卡)");
                last.setType(5);
                list.add(last);
                rest_LO.setBackgroundResource(R.mipmap.button);
                rest_LO.setClickable(true);
                break;
            // Drops the trailing placeholder if present so the off-duty row ends the list, and
            // resets the rest display to "00:00".
            case OFF_DUTY:
                rest_LO.setBackgroundResource(R.mipmap.btn_pre);
                rest_LO.setClickable(false);
                RestTime=0;
                rest_time_TV.setText(getRestTime());
                d.setText("下班打卡 "+getTime());
                d.setType(2);
                duty_TV.setText("上班打卡");
                if (list.get(list.size()-1).getType()==5){
                    list.remove(list.size()-1);
                }
                list.add(d);
                state=isOffDuty;
                break;
            // Inserted before the last row, which is the trailing placeholder while on duty.
            case REST:
                d.setType(3);
                state=isOnRest;
                rest_TV.setText("结束休息");
                d.setText("开始休息 "+getTime());
                list.add(list.size()-1,d);
                RestTime=0;
                rest_time_TV.setText(getRestTime());
                break;
            case NOREST:
                d.setType(3);
                state=isNoRest;
                rest_TV.setText("开始休息");
                d.setText("结束休息 "+getTime());
                RestTime=0;
                list.add(list.size()-1,d);
                rest_time_TV.setText(getRestTime());
                break;
        }
        timeAxisAdapter.notifyDataSetChanged();
    }
    /**
     * Posts one punch, using status as the server code and taking the address and coordinates from
     * locationUtil. which matters only after a success, where it picks the changState branch.
     */
    private void postStatus(int status,final int which){
        ProgressDialogUtils.showProgressDlg("正在提交数据...",mContext);
        RequestParams requestParams=new RequestParams(URL+"Home/Punch/punch_card");
        requestParams.addBodyParameter("projectid",projectid);
        requestParams.addBodyParameter("shopid",shopid);
        requestParams.addBodyParameter("userid",userid);
        requestParams.addBodyParameter("status",""+status);
        requestParams.addBodyParameter("address", locationUtil.getAddress());
        requestParams.addBodyParameter("lng", "" + locationUtil.getLongitude());
        requestParams.addBodyParameter("lat", "" + locationUtil.getLatitude());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json=new JSONObject(result);
                    CToast(json.getString("msg"));
                    // "1" means success here, as it does in the punch_list response.
                    if ("1".equals(json.getString("error"))){
                        changState(which);
                        // With no known address, punch_list is requested again under getAddress so
                        // the title can show the address.
                        if (address.isEmpty()) {
                            HttpGet("Home/Punch/punch_list?projectid=" + DutyActivity.this.projectid + "&shopid=" + DutyActivity.this.shopid + "&userid=" + DutyActivity.this.userid, getAddress);
                        }
                    }
                }catch (Exception e){
                    SToast("后台返回数据格式错误");
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SToast("网络错误");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the progress dialog closes either way.
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }
    /**
     * Ends a rest with status 4. The off-duty post is sent only from this success callback, so it
     * goes out only after the end of rest is accepted.
     */
    private void postNorestAndOffDuty(){
        ProgressDialogUtils.showProgressDlg("正在提交数据...",mContext);
        RequestParams requestParams=new RequestParams(URL+"Home/Punch/punch_card");
        requestParams.addBodyParameter("projectid",projectid);
        requestParams.addBodyParameter("shopid",shopid);
        requestParams.addBodyParameter("userid",userid);
        requestParams.addBodyParameter("status","4");
        requestParams.addBodyParameter("address", locationUtil.getAddress());
        requestParams.addBodyParameter("lng", "" + locationUtil.getLongitude());
        requestParams.addBodyParameter("lat", "" + locationUtil.getLatitude());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json=new JSONObject(result);
                    SToast(json.getString("msg"));
                    if ("1".equals(json.getString("error"))){
                        rest_TV.setText("开始休息");
                        // No end-of-rest row is added to the timeline on this path. The rest has
                        // ended, so the user is on duty until the off-duty post succeeds.
                        state=isNoRest;
                        postStatus(isOffDuty,OFF_DUTY);
                    }
                }catch (Exception e){
                    SToast("后台返回数据格式错误");
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SToast("网络错误");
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
    /**
     * 打卡
     */
    public void punch(){
        // Off duty, it sends on-duty: FIRSH_ONDUTY the first time so row 0 is replaced, and
        // SENCOND_ONDUTY after that. On rest, it ends the rest and then goes off duty. On duty or
        // after a rest, it sends off-duty.
        if (state==isOffDuty&&isFirstOnduty){
            postStatus(isOnduty,FIRSH_ONDUTY);
        }else if (state==isOffDuty&&!isFirstOnduty){
            postStatus(isOnduty,SENCOND_ONDUTY);
        }else if(state!=isOffDuty){
            if (state==isOnRest){
                postNorestAndOffDuty();
            }else {
                postStatus(isOffDuty,OFF_DUTY);
            };
        }

    }

    /**
     * 检查网络
     */
    public static boolean is_Network_Available(Context context) {
        // 获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives true only when the active network is available and at least one entry from
        // getAllNetworkInfo is CONNECTED. A null manager or no active network gives false.
        if (cm != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null&&info.isAvailable()) {
                // 判断当前网络是否已经连接
                    NetworkInfo[] infos=cm.getAllNetworkInfo();
                        if (infos!=null){
                            for (int i=0;i<infos.length;i++){
                                if (infos[i].getState()== NetworkInfo.State.CONNECTED)
                                    return true;
                            }
                        }
            }
        }
        return false;
    }

    /**
     * 当前网络已连接，或移动网络类型为 UMTS 时返回 true
     */
    public static boolean is_Wifi_Enabled(Context context) {
        // 网络连接管理对象
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mgrTel = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any connected active network counts here, whatever its transport type.
        return ((mgrConn.getActiveNetworkInfo() != null && mgrConn
                .getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || mgrTel
                .getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
    }
    /**
     * 访问是否连通互联网
     */
    public static final boolean ping() {

        String result = null;
        try {
            String ip = "www.baidu.com";// ping 的地址，可以换成任何一种可靠的外网
            // Sends three echo requests with a 100-second deadline. waitFor below blocks the
            // calling thread until the process ends.
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // 读取ping的内容，可不加。
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            // ping exits with 0 when replies were received. The result string only feeds the log.
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);
        }
        return false;
    }
    /**
     * Created in init. It supplies the address and coordinates posted with each punch, and its
     * location client is started from the MSG_ERROR branch.
     */
    LockLocationUtil locationUtil;
    /**
     * Latitude, Longitude and range are filled from the punch_list response when present and not
     * the literal "null".
     */
    public double Latitude;

    public double Longitude;

    public double range;

    /**
     * A server value of "1" skips the no-location toast in the MSG_ERROR branch.
     */
    public String position = "";
    /**
     * Shown in the timeline title. If it is still empty after a successful punch, punch_list is
     * requested again.
     */
    public String address = "";
}
