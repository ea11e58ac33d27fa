/*
 * Shows one quality-check report for a shop and project, lets the user edit its date, time, remark
 * and individual fields, and sends the header values back to the server. init requests report_info
 * with the projectid and reportid from the launching intent. ObjectMessage routes each reply by
 * its what code: it fills the score badge, rebuilds the field list and, on the first load only,
 * fills date, time and remark. Tapping a row, the time row or the remark row opens a child screen,
 * and onActivityResult copies its value back or reloads the report. Saving, from the right button
 * or the leave prompt, sends report_save and closes when the server confirms; isChange decides
 * whether leaving asks first.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.ReportFieldAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ReportField;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

/**
 * 项目报告
 */
@ContentView(R.layout.activity_report)
public class MarkReportActivity extends BaseActivity {

    @ViewInject(R.id.re_address)
    private TextView re_address;
    @ViewInject(R.id.re_shop)
    private TextView re_shop;

    @ViewInject(R.id.data)
    private TextView data;
    @ViewInject(R.id.time)
    private TextView time;

    @ViewInject(R.id.re_report)
    private ListView LV_re_report;
    /**
     * Rows of the current report, cleared and rebuilt from each report_info reply; a tapped row's
     * position indexes straight into it, so it must match the adapter's order.
     */
    private ArrayList<ReportField> list;
    private ReportFieldAdapter reportFiledAdapter;

    @ViewInject(R.id.point)
    private TextView point;
    @ViewInject(R.id.re_remarks)
    private TextView remarks;

    @ViewInject(R.id.re_point)
    private RelativeLayout score_layout;

    @ViewInject(R.id.re_data)
    private LinearLayout re_data;
    @ViewInject(R.id.re_time)
    private LinearLayout re_time;

    /**
     * Result code the remarks screen returns with the edited text in the "second" extra.
     */
    private final int RESULT_CODE = 101;
    private final int REQUEST_CODE = 1;
    /**
     * Request code for TimeActivity; only a reply with RETIME_CODE is accepted.
     */
    private final int TIME_CODE = 2;
    private final int RETIME_CODE = 102;
    /**
     * Used both as a message what code for a create reply and as a child result code that makes
     * this screen reload the report.
     */
    private final int CREATE = 520;
    /**
     * What code for report_info replies. Both init and a CREATE result use it, so one handler
     * serves the first load and every reload.
     */
    private final int report_info = 521;
    private final int Field_RequestCode = 522;
    /**
     * What code for report_save replies; both save paths send it.
     */
    private final int Field_SAVE = 523;

    private String shopsystemname;
    private String shopaddress;
    private String shopid;
    private String userid;
    private String projectid;
    private String reportid;

    private int[] score;
    private int item_mark = 0;
    private TimePickerView pvTime;
    /**
     * Remark text kept apart from its TextView. It is sent URI-encoded on save and handed to the
     * remarks screen so editing starts from the current text.
     */
    private String marks = "";
    /**
     * Time last returned by TimeActivity. It starts empty and is not filled from the server reply
     * (only the time TextView is), so the time screen opens with an empty value until a time has
     * been picked here.
     */
    private String qctime = "";
    //是否是第一次加载数据,如果是不设置全部分值
    private boolean isFirstLoad = true;
    /**
     * Set by any click that onClick handles and by any row tap, and nothing in this class sets it
     * back to false. When true, leaving shows the save prompt.
     */
    private boolean isChange = false;
    /**
     * Result intent shared by both save paths. It carries refresh=1 under result code 1002 and is
     * set before the request, so that result stands whatever the server replies.
     */
    private Intent intent = new Intent();

    /**
     * The launching intent must carry extras; missing keys default to "". The user id comes from
     * shared preferences under "ID". Only the shop name and address appear at once; everything
     * else waits for the report_info reply.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("项目报告");
        setRight("保存");
        list = new ArrayList<ReportField>();
        Bundle bundle = getIntent().getExtras();
        shopsystemname = bundle.getString("shopsystemname", "");
        shopaddress = bundle.getString("shopaddress", "");
        projectid = bundle.getString("projectid", "");
        reportid = bundle.getString("reportid", "");
        userid = SharedPreferencesUtil.getString(mContext, "ID", "");
        re_shop.setText(shopsystemname);
        re_address.setText(shopaddress);
        HttpGet("Home/Qcreport/report_info?projectid=" + projectid + "&reportid=" + reportid, report_info);

    }

    @Override
    protected void ObjectMessage(Message msg) {
        // Logging is wrapped so that a null or non-string reply only logs a notice here. The
        // parsing below catches its own failures separately.
        try {
            Log.e(" msg.obj", (String) msg.obj);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(" (String) msg.obj)", "返回东西为空");
        }
        String error;
        switch (msg.what) {
            case CREATE:
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    error = jsonObject.getString("error");
                    // Error "0" shows the server message and closes. Error "1" adopts the returned
                    // reportid and loads that report. Any other value does nothing.
                    if ("0".equals(error)) {
                        SToast(jsonObject.getString("msg"));
                        AppManager.getAppManager().finishActivity();
                    } else if ("1".equals(error)) {
                        reportid = jsonObject.getString("reportid");
                        HttpGet("Home/Qcreport/report_info?projectid=" + projectid + "&reportid=" + reportid, report_info);
                    }
                } catch (Exception e) {
                    SToast("网络错误");
                    AppManager.getAppManager().finishActivity();
                    e.printStackTrace();
                }
                break;
            case report_info:
                try {
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    error = jsonRoot.getString("error");
                    // Error "0" closes the screen and toasts the server's message. Values other
                    // than "0" and "1" leave the screen as it is.
                    if ("0".equals(error)) {

                        AppManager.getAppManager().finishActivity();
                        SToast(jsonRoot.getString("msg"));
                    } else if ("1".equals(error)) {
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        ReportField reportFiled;
                        JSONObject data;
                        // Cleared first, so a reload replaces the rows rather than appending to
                        // them.
                        list.clear();
                        jsonObject = jsonRoot.getJSONObject("data");

                        // A JSON null comes back from getString as the text "null", so it is
                        // compared as a string. It shows 0 with the lowest badge.
                        if ("null".equals(jsonObject.getString("qc_score"))) {
                            point.setText("0");
                            score_layout.setBackgroundResource(R.mipmap.project_nopoints);
                        } else {
                            // Badge bands: 80 and above uses project_scores, 60 to 79 project_low,
                            // below 60 project_nopoints; for example "75" gives project_low. A
                            // non-integer value throws, and the catch below shows a network error
                            // and closes.
                            if (Integer.valueOf(jsonObject.getString("qc_score")) >= 80) {
                                LogUtils.d(">= 80" + Integer.valueOf(jsonObject.getString("qc_score")));
                                score_layout.setBackgroundResource(R.mipmap.project_scores);
                            } else if (Integer.valueOf(jsonObject.getString("qc_score")) >= 60 && Integer.valueOf(jsonObject.getString("qc_score")) <= 79) {
                                LogUtils.d(">= 60");
                                score_layout.setBackgroundResource(R.mipmap.project_low);
                            } else if (Integer.valueOf(jsonObject.getString("qc_score")) < 60) {
                                score_layout.setBackgroundResource(R.mipmap.project_nopoints);
                            }
                            point.setText(jsonObject.getString("qc_score"));
                        }
                        jsonArray = jsonObject.getJSONArray("content");

                        // Each element of content becomes one ReportField tagged with this
                        // screen's projectid and reportid. Every key read here must be present, or
                        // getString throws and the whole load falls into the catch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            reportFiled = new ReportField();
                            data = jsonArray.getJSONObject(i);
                            reportFiled.setProjectid(projectid);
                            reportFiled.setReportid(reportid);
                            reportFiled.setId(data.getString("id"));
                            reportFiled.setQcid(data.getString("qcid"));
                            reportFiled.setQc_style(data.getString("qc_style"));
                            reportFiled.setQc_item_id(data.getString("qc_item_id"));
                            reportFiled.setQc_item(data.getString("qc_item"));
                            reportFiled.setPr_qc_itme_id(data.getString("pr_qc_itme_id"));
                            reportFiled.setPr_qc_item(data.getString("pr_qc_item"));
                            reportFiled.setQc_score(data.getString("qc_score"));
                            reportFiled.setScore(data.getString("score"));
                            reportFiled.setIs_qcdata(data.getString("is_qcdata"));
                            reportFiled.setDisplayorder(data.getString("displayorder"));
                            reportFiled.setRemark(data.getString("remark"));
                            reportFiled.setPic1(data.getString("pic1"));
                            reportFiled.setPic2(data.getString("pic2"));
                            reportFiled.setPic3(data.getString("pic3"));
                            reportFiled.setPic4(data.getString("pic4"));
                            reportFiled.setPic5(data.getString("pic5"));
                            list.add(reportFiled);
                        }
                        score = new int[list.size()];
                        // A new adapter and listener are attached on every load, so the list
                        // always shows the freshly rebuilt rows.
                        reportFiledAdapter = new ReportFieldAdapter(list, mContext);
                        LV_re_report.setAdapter(reportFiledAdapter);
                        LV_re_report.setOnItemClickListener(onItemClickListener);

                        // The first load takes date, time and remark from the server. Later
                        // reloads keep what the user has edited and instead recompute the total
                        // from the rows.
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            if ("null".equals(jsonObject.getString("qc_time"))) {
                                time.setText("");
                            } else {
                                time.setText(jsonObject.getString("qc_time"));
                            }

                            // "null", "0000-00-00" and "" all show as blank, so an unset date is
                            // sent back as an empty date parameter on save.
                            if ("null".equals(jsonObject.getString("qc_date")) || "0000-00-00".equals(jsonObject.getString("qc_date")) || "".equals(jsonObject.getString("qc_date"))) {
                                this.data.setText("");
                            } else {
                                this.data.setText(jsonObject.getString("qc_date"));
                            }
                            if ("null".equals(jsonObject.getString("remark"))) {
                                marks = "";
                                remarks.setText("");
                            } else {
                                marks = jsonObject.getString("remark");
                                remarks.setText(marks);
                            }
                        } else {
                            // Sums score over rows whose is_qcdata is "1" and whose score is not
                            // "null". For example, rows scoring 30 and 45 with is_qcdata "1" plus
                            // a row scoring 10 with is_qcdata "0" give 75, which shows
                            // project_low. A non-numeric score throws into the catch.
                            int countScore = 0;
                            for (int i = 0; i < list.size(); i++) {
                                //判断是否允许输入数据
                                if ("1".equals(list.get(i).getIs_qcdata()) && !"null".equals(list.get(i).getScore())) {
                                    Log.e("getScore", list.get(i).getScore());
                                    Log.e("Integer", Integer.parseInt(list.get(i).getScore()) + "");
                                    Log.e("countScore", countScore + "");
                                    countScore += Integer.parseInt(list.get(i).getScore());
                                }
                            }
                            if (countScore >= 80) {
                                score_layout.setBackgroundResource(R.mipmap.project_scores);
                            } else if (countScore >= 60 && countScore <= 79) {
                                score_layout.setBackgroundResource(R.mipmap.project_low);
                            } else if (countScore < 60) {
                                score_layout.setBackgroundResource(R.mipmap.project_nopoints);
                            }
                            point.setText(countScore + "");
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure during a load shows a network error and closes
                    // the screen.
                    SToast("网络错误");
                    AppManager.getAppManager().finishActivity();
                    e.printStackTrace();
                }
                break;
            case Field_SAVE:
                try {
                    JSONObject jsono = new JSONObject((String) msg.obj);
                    error = jsono.getString("error");
                    // Only "1" counts as saved and closes the screen. Any other value, or an
                    // unreadable reply, toasts and keeps the screen open so the user can retry.
                    if ("1".equals(error)) {
                        SToast("保存成功");
                        AppManager.getAppManager().finishActivity();

                    } else {
                        SToast("保存失败，请重试");
                    }
                } catch (Exception e) {
                    SToast("返回数据有误");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Passes the tapped ReportField as the serializable "data" extra to ReportFieldActivity. The
     * report reloads afterwards only if that screen returns result code CREATE.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            isChange = true;
            item_mark = position;
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", list.get(position));
            Util.goActivityForResult(mContext, ReportFieldActivity.class, bundle, Field_RequestCode, false);
        }
    };

    @Override
    public void onClick(View v) {
        // Set before the switch, so every handled click, including save and the date picker,
        // counts as a change.
        isChange = true;
        switch (v.getId()) {
            //保存
            case R.id.right:
                intent.putExtra("refresh", "1");
                setResult(1002, intent);

                // Remark and time are URI-encoded. The ids and the date are sent as raw text; the
                // date is whatever the date view shows, either the picker's yyyy-MM-dd or the
                // server's value.
                HttpGet("Home/Qcreport/report_save?reportid=" + reportid + "&projectid=" + projectid + "&userid=" + userid + "&remark=" + Uri.encode(marks) + "&date=" + data.getText().toString() + "&time=" + Uri.encode(time.getText().toString()), Field_SAVE);
                break;
            //选择时间
            case R.id.re_data:
                // A new picker is built on each tap and starts at today's date, not at the date
                // shown, so the listener must be attached after setTime.
                setTime(TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        data.setText(getData(date));
                    }
                });
                pvTime.show();
                break;
            case R.id.re_time:
                Bundle timeBundle = new Bundle();
                timeBundle.putString("qctime", qctime);
                // Passes the last picked qctime. TimeActivity answers with RETIME_CODE and the new
                // time in the "Thread" extra.
                Util.goActivityForResult(mContext, TimeActivity.class, timeBundle, TIME_CODE, false);
                break;
            //备注
            case R.id.mark_LO:
                Bundle marksBundle = new Bundle();
                marksBundle.putString("marks", marks);
                Util.goActivityForResult(mContext, RemarksActivity.class, marksBundle, REQUEST_CODE, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult" + "requestCode" + requestCode + "\n resultCode=" + resultCode);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                marks = data.getStringExtra("second");
                remarks.setText(marks);
                LogUtils.d(marks);
            }
        } else if (requestCode == Field_RequestCode) {

        } else if (requestCode == TIME_CODE) {
            if (resultCode == RETIME_CODE) {
                qctime = data.getStringExtra("Thread");
                time.setText(qctime);
                LogUtils.d(qctime);
            }
        }

        if (resultCode == CREATE) {
            HttpGet("Home/Qcreport/report_info?projectid=" + projectid + "&reportid=" + reportid, report_info);
            if (requestCode == TIME_CODE) {
                if (resultCode == RETIME_CODE) {
                    qctime = data.getStringExtra("Thread");
                    time.setText(qctime);
                    LogUtils.d(qctime);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    //选择时间
    private void setTime(TimePickerView.Type type) {
        pvTime = new TimePickerView(this, type);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

    }

    /**
     * Formats as yyyy-MM-dd in the device's default time zone, the form the date view shows and
     * the save request sends.
     */
    public static String getData(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Formats as 24-hour HH:mm in the device's default time zone.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs the save prompt instead of closing directly and is consumed; other keys go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar back button takes the same save-prompt path as the hardware Back key.
     */
    @Override
    public void backfinish(View view) {
        saveEdit();
    }

    /**
     * Saving from the prompt sets the refresh result and sends report_save; the screen then closes
     * only through the Field_SAVE success branch. Discarding closes at once without a request.
     */
    private void saveEdit() {
        if (isChange) {
            final AlertDialogUtils alertDialog = new AlertDialogUtils(this).builder()
                    .setMsg("是否保存更改?").setPositiveButton("保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.putExtra("refresh", "1");
                            setResult(1002, intent);

                            HttpGet("Home/Qcreport/report_save?reportid=" + reportid + "&projectid=" + projectid + "&userid=" + userid + "&remark=" + Uri.encode(marks) + "&date=" + data.getText().toString() + "&time=" + Uri.encode(time.getText().toString()), Field_SAVE);
                        }
                    }).setNegativeButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppManager.getAppManager().finishActivity();
                        }
                    });
            alertDialog.show();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }
}
