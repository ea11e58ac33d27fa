/*
 * Shows the logged-in user's attendance figures for today and their rank in the current project.
 * init writes the date and weekday into their views, opens a progress dialog and calls
 * showRanking, which queries the rank endpoint with the project id, user id and date. Its callback
 * fills the work hours, colleagues beaten, rank and top user, and onFinished closes the dialog.
 * The base URL and both ids come from preferences. A click on the view with id right opens a share
 * sheet.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.CalendarUtil;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.widget.TasksCompletedView;

/**
 * 考勤统计和项目排名
 */
@ContentView(R.layout.activity_duty_statisics)
public class DutyStatisticsActivity extends BaseActivity {
    @ViewInject(R.id.today_count)
    private TextView today_count;
    @ViewInject(R.id.week)
    private TextView week;
    @ViewInject(R.id.tasks_view)
    private TasksCompletedView task_view;
    @ViewInject(R.id.work_count)// 工作时长
    private TextView work_count;
    @ViewInject(R.id.beyond)// 超越多少位同事
    private TextView beyond;
    @ViewInject(R.id.rank)// 排名第几
    private TextView rank;
    @ViewInject(R.id.champion_name)// 冠军名字
    private TextView champion_name;
    private Date date;
    /**
     * URL and the two ids below are read from preferences once, when the activity object is built,
     * so later preference changes do not reach this instance.
     */
    private String URL= SharedPreferencesUtil.getString(this, "url", "");
    /**
     * The project id is stored under a key made of "ProjectID" followed by the user id; for user
     * id 42 the key read is ProjectID42.
     */
    private String projectid =SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "");
    private String userid =SharedPreferencesUtil.getString(mContext, "ID", "");

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("统计");
        task_view.setProgress(60);
        SimpleDateFormat dateFormat = null;
        date = new Date();// 取时间
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String dates = dateFormat.format(date);// new Date()为获取当前系统时间，也可使用当前时间戳
        ProgressDialogUtils.showProgressDlg("加载中...",this);
        showRanking(dates);
        showXQ();
        setToday_count(dates);

    }

    /**
     * Maps the day number from CalendarUtil, counted from 1 for Sunday up to 7 for Saturday, to
     * its weekday name; any other value leaves the week text unchanged.
     */
    private void showXQ() {
// 判断哪天
        switch (CalendarUtil.getDayOfWeek()) {
            case 1:
                setWeek("星期日");
                break;
            case 2:
                setWeek("星期一");
                break;
            case 3:
                setWeek("星期二");
                break;
            case 4:
                setWeek("星期三");
                break;
            case 5:
                setWeek("星期四");
                break;
            case 6:
                setWeek("星期五");
                break;
            case 7:
                setWeek("星期六");
                break;
        }
    }
//  接口回调方法
    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                showShare();

                break;

            default:
                break;
        }
    }

    /**
     * 设置今天考勤 的date
     *
     * @param date
     */
    private void setToday_count(String date) {
        today_count.setText("今日统计 " + date);
    }

    /**
     * 设置星期几
     *
     * @param weekday
     */
    private void setWeek(String weekday) {
        week.setText(weekday);
    }

    /**
     * 设置考勤统计的 时长
     *
     * @param hours
     */
    private void setWork_count(String hours) {
        // Appends H and styles the number and the letter separately: for hours "8" the text is 8H,
        // with hour_text over index 0 and H_text over index 1.
        SpannableStringBuilder text = new SpannableStringBuilder(hours + "H");
        text.setSpan(new TextAppearanceSpan(mContext, R.style.hour_text), 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(mContext, R.style.H_text), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        work_count.setText(text);
    }

    /**
     * The result reads 超越, then the number, then 位同事 in one TextView, and only the number carries
     * the beyond style; "3" gives 超越3位同事 with just the 3 styled.
     */
    private void setBeyond(String number) {
        SpannableStringBuilder text = new SpannableStringBuilder(number);
        text.setSpan(new TextAppearanceSpan(mContext, R.style.beyond), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beyond.setText("超越");
        beyond.append(text);
        beyond.append("位同事");
    }

    /**
     * 排名
     *
     * @param number
     */
    private void setRank(String number) {
        rank.setText("第" + number + "名");
    }

    private void showShare() {
        // Initialises ShareSDK on every call, then fills a OnekeyShare with a fixed title, text,
        // links and comment before showing its platform picker.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("标题");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我是分享文本");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Sends project id, user id and the given date to URL plus Home/Punch/rank through an xUtils
     * GET; the reply is parsed in the callback below.
     */
    public void showRanking(String dates){
        RequestParams requestParams =new RequestParams(URL+"Home/Punch/rank");
//addHeader
        requestParams.addHeader("content-type", "application/json");
        requestParams.addBodyParameter("projectid",projectid);
        requestParams.addBodyParameter("userid",userid);
        requestParams.addBodyParameter("date",dates);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("showRanking", result.toString());
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    // An error value of "0" shows the server's msg. Any other value is taken as
                    // success, and its data object must hold workhours, number, rank and topuser,
                    // or getString throws and the catch below only prints the trace.
                    String state = jsonRoot.getString("error");
                    if ("0".equals(state)) {
                        SToast(jsonRoot.getString("msg"));
                    }else {
                        JSONObject jsonObject= jsonRoot.getJSONObject("data");
                        setWork_count(jsonObject.getString("workhours"));
                        setBeyond(jsonObject.getString("number"));
                        setRank(jsonObject.getString("rank"));
                        champion_name.setText(jsonObject.getString("topuser"));

                    }}catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure shows the same network-error toast; onFinished still runs
                // afterwards.
                SToast("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened in init after success, error or cancel alike.
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }
}
