/*
 * Fills a screen with this week's schedule, one section per day. initData writes each day's date
 * from CalendarUtil into the next_*_data labels, and initListener sends one GET for the schedule.
 * The reply carries an "hours" string for the time label and seven arrays, "data1" to "data7",
 * which fill the monday_ to sun_ views in that order. Each day has two rows, each showing a
 * description and a "from -- to" range, taken from entries 0 and 1 of that day's array. The
 * request ids are read once from SharedPreferencesUtil when the fragment is constructed.
 */
package qc.ibeacon.com.qc.fragment;

import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseFragment;
import qc.ibeacon.com.qc.model.MondayWeekModel;
import qc.ibeacon.com.qc.utils.CalendarUtil;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.fragment_thisweek)
public class ThisWeekFragment extends BaseFragment {

    /**
     * These four values are set in field initializers at construction, so the request uses them as
     * they were then, not as currently stored.
     */
    String URL = SharedPreferencesUtil.getString(getActivity(),"url","");
    String projectid = SharedPreferencesUtil.getString(getActivity(),"ProjectID","");
    String userid = SharedPreferencesUtil.getString(getActivity(),"ID","");
    String shopid = SharedPreferencesUtil.getString(getActivity(),"ShopID","");

    @ViewInject(R.id.next_one_data)
    private TextView one_data;
    @ViewInject(R.id.next_two_data)
    private TextView two_data;
    @ViewInject(R.id.next_three_data)
    private TextView three_data;
    @ViewInject(R.id.next_four_data)
    private TextView four_data;
    @ViewInject(R.id.next_five_data)
    private TextView five_data;
    @ViewInject(R.id.next_six_data)
    private TextView six_data;
    @ViewInject(R.id.next_seven_data)
    private TextView seven_data;
    /**
     * Shows the reply's "hours" value exactly as sent.
     */
    @ViewInject(R.id.time)
    private TextView time;

    /**
     * Every day has the same four views: time1 and status_desc1 for the first row, time2 and
     * status_desc2 for the second.
     */
    @ViewInject(R.id.monday_time1)
    private TextView monday_time1;
    @ViewInject(R.id.monday_time2)
    private TextView monday_time2;
    @ViewInject(R.id.monday_status_desc1)
    private TextView monday_status_desc1;
    @ViewInject(R.id.monday_status_desc2)
    private TextView monday_status_desc2;

    @ViewInject(R.id.tuesday_time1)
    private TextView tuesday_time1;
    @ViewInject(R.id.tuesday_time2)
    private TextView tuesday_time2;
    @ViewInject(R.id.tuesday_status_desc1)
    private TextView tuesday_status_desc1;
    @ViewInject(R.id.tuesday_status_desc2)
    private TextView tuesday_status_desc2;

    @ViewInject(R.id.wes_time1)
    private TextView wes_time1;
    @ViewInject(R.id.wes_time2)
    private TextView wes_time2;
    @ViewInject(R.id.wes_status_desc1)
    private TextView wes_status_desc1;
    @ViewInject(R.id.wes_status_desc2)
    private TextView wes_status_desc2;

    @ViewInject(R.id.thurs_time1)
    private TextView thurs_time1;
    @ViewInject(R.id.thurs_time2)
    private TextView thurs_time2;
    @ViewInject(R.id.thurs_status_desc1)
    private TextView thurs_status_desc1;
    @ViewInject(R.id.thurs_status_desc2)
    private TextView thurs_status_desc2;

    @ViewInject(R.id.fri_time1)
    private TextView fri_time1;
    @ViewInject(R.id.fri_time2)
    private TextView fri_time2;
    @ViewInject(R.id.fri_status_desc1)
    private TextView fri_status_desc1;
    @ViewInject(R.id.fri_status_desc2)
    private TextView fri_status_desc2;

    @ViewInject(R.id.satur_time1)
    private TextView satur_time1;
    @ViewInject(R.id.satur_time2)
    private TextView satur_time2;
    @ViewInject(R.id.satur_status_desc1)
    private TextView satur_status_desc1;
    @ViewInject(R.id.satur_status_desc2)
    private TextView satur_status_desc2;

    @ViewInject(R.id.sun_time1)
    private TextView sun_time1;
    @ViewInject(R.id.sun_time2)
    private TextView sun_time2;
    @ViewInject(R.id.sun_status_desc1)
    private TextView sun_status_desc1;
    @ViewInject(R.id.sun_status_desc2)
    private TextView sun_status_desc2;

    @Override
    protected void initListener() {
        // The schedule request is sent from this hook; no listener is attached here.
        thisWeekSchedule();
    }

    @Override
    protected void initData() {
        // Each CalendarUtil getter gives the date of one day of the current week. Only these seven
        // labels are set here; the schedule rows keep their layout text until the reply arrives.
        CalendarUtil calendarUtil = new CalendarUtil();
        one_data.setText(calendarUtil.getMondayOFWeek());//周一
        two_data.setText(calendarUtil.getTusedayOFWeek());//周二
        three_data.setText(calendarUtil.getWednsdayOFWeek());//周三
        four_data.setText(calendarUtil.getThursdayOFWeek());//周四
        five_data.setText(calendarUtil.getFridayOFWeek());//周五
        six_data.setText(calendarUtil.getSaturdayOFWeek());//周六
        seven_data.setText(calendarUtil.getSundayOFWeek());//周日
    }

    private void thisWeekSchedule() {
        RequestParams params = new RequestParams(URL + "Home/Schedule/this_week_schedule");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        params.addBodyParameter("userid", userid);
        // Only onSuccess and onError act on the outcome; a cancelled request changes nothing on
        // screen.
        x.http().get(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("===thisweek==="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // As in the message list, an "error" of "0" is the failure case: the server's
                    // "msg" is shown and no schedule view changes.
                    if (jsonObject.getString("error").equals("0")){
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        // Set before any day is parsed, so a later parse failure still leaves the
                        // new hours shown.
                        time.setText(jsonObject.getString("hours"));
                        Gson gson = new Gson();
                        // getJSONArray throws JSONException if "data1" is missing or is not an
                        // array, which jumps to the catch and skips every later day. An empty
                        // array leaves both Monday rows with their old text.
                        List<MondayWeekModel> monday = gson.fromJson(jsonObject.getJSONArray("data1").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!monday.isEmpty()){
                            // Row one changes only when entry 0 has a non-empty description;
                            // otherwise the row keeps whatever it showed before. Only
                            // status_desc1, timefrom1 and timeto1 are read from any entry.
                            if (!monday.get(0).getStatus_desc1().isEmpty()){
                                monday_status_desc1.setText(monday.get(0).getStatus_desc1());
                                // Joins the two ends with " -- ", so a timefrom1 of "08:00" and a
                                // timeto1 of "12:00" show as "08:00 -- 12:00".
                                monday_time1.setText(monday.get(0).getTimefrom1()+" -- "+monday.get(0).getTimeto1());
                            }
                            // Unlike row one, an empty description here, or no entry 1 at all,
                            // clears row two's time, but its status text is left as it was.
                            if (monday.size() < 2 || monday.get(1).getStatus_desc1().isEmpty()){
                                monday_time2.setText("");
                            }else {
                                // Row two takes entry 1's status_desc1, the same field row one
                                // reads from entry 0. Entries past index 1 are ignored.
                                monday_status_desc2.setText(monday.get(1).getStatus_desc1());
                                monday_time2.setText(monday.get(1).getTimefrom1() + " -- " + monday.get(1).getTimeto1());
                            }
                        }

                        // Tuesday repeats Monday's steps with "data2", and each following block
                        // does the same for the next key. A change to one day's rules must be
                        // copied into all seven blocks.
                        List<MondayWeekModel> tuesday = gson.fromJson(jsonObject.getJSONArray("data2").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!tuesday.isEmpty()) {
                            if (!tuesday.get(0).getStatus_desc1().isEmpty()){
                                tuesday_status_desc1.setText(tuesday.get(0).getStatus_desc1());
                                tuesday_time1.setText(tuesday.get(0).getTimefrom1() + " -- " + tuesday.get(0).getTimeto1());
                            }
                            if (tuesday.size() < 2 || tuesday.get(1).getStatus_desc1().isEmpty()){
                                tuesday_time2.setText("");
                            }else {
                                tuesday_status_desc2.setText(tuesday.get(1).getStatus_desc1());
                                tuesday_time2.setText(tuesday.get(1).getTimefrom1() + " -- " + tuesday.get(1).getTimeto1());
                            }
                        }

                        // "data3" fills the wes_ views.
                        List<MondayWeekModel> wes = gson.fromJson(jsonObject.getJSONArray("data3").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!wes.isEmpty()) {
                            if (!wes.get(0).getStatus_desc1().isEmpty()){
                                wes_status_desc1.setText(wes.get(0).getStatus_desc1());
                                wes_time1.setText(wes.get(0).getTimefrom1() + " -- " + wes.get(0).getTimeto1());
                            }
                            if (wes.size() < 2 || wes.get(1).getStatus_desc1().isEmpty()){
                                wes_time2.setText("");
                            }else {
                                wes_status_desc2.setText(wes.get(1).getStatus_desc1());
                                wes_time2.setText(wes.get(1).getTimefrom1() + " -- " + wes.get(1).getTimeto1());
                            }
                        }

                        // "data4" fills the thurs_ views.
                        List<MondayWeekModel> thurs = gson.fromJson(jsonObject.getJSONArray("data4").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!thurs.isEmpty()) {
                            if (!thurs.get(0).getStatus_desc1().isEmpty()) {
                                thurs_status_desc1.setText(thurs.get(0).getStatus_desc1());
                                thurs_time1.setText(thurs.get(0).getTimefrom1() + " -- " + thurs.get(0).getTimeto1());
                            }
                            if (thurs.size() < 2 || thurs.get(1).getStatus_desc1().isEmpty()){
                                thurs_time2.setText("");
                            }else {
                                thurs_status_desc2.setText(thurs.get(1).getStatus_desc1());
                                thurs_time2.setText(thurs.get(1).getTimefrom1() + " -- " + thurs.get(1).getTimeto1());
                            }
                        }

                        // "data5" fills the fri_ views.
                        List<MondayWeekModel> fri = gson.fromJson(jsonObject.getJSONArray("data5").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!fri.isEmpty()) {
                            if (!fri.get(0).getStatus_desc1().isEmpty()) {
                                fri_status_desc1.setText(fri.get(0).getStatus_desc1());
                                fri_time1.setText(fri.get(0).getTimefrom1() + " -- " + fri.get(0).getTimeto1());
                            }
                            if (fri.size() < 2 || fri.get(1).getStatus_desc1().isEmpty()){
                                fri_time2.setText("");
                            }else {
                                fri_status_desc2.setText(fri.get(1).getStatus_desc1());
                                fri_time2.setText(fri.get(1).getTimefrom1() + " -- " + fri.get(1).getTimeto1());
                            }
                        }

                        // "data6" fills the satur_ views.
                        List<MondayWeekModel> satur = gson.fromJson(jsonObject.getJSONArray("data6").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!satur.isEmpty()) {
                            if (!satur.get(0).getStatus_desc1().isEmpty()) {
                                satur_status_desc1.setText(satur.get(0).getStatus_desc1());
                                satur_time1.setText(satur.get(0).getTimefrom1() + " -- " + satur.get(0).getTimeto1());
                            }
                            if (satur.size() < 2 || satur.get(1).getStatus_desc1().isEmpty()){
                                satur_time2.setText("");
                            }else {
                                satur_status_desc2.setText(satur.get(1).getStatus_desc1());
                                satur_time2.setText(satur.get(1).getTimefrom1() + " -- " + satur.get(1).getTimeto1());
                            }
                        }

                        // "data7" fills the sun_ views and is the last key read.
                        List<MondayWeekModel> sun = gson.fromJson(jsonObject.getJSONArray("data7").toString(), new TypeToken<List<MondayWeekModel>>() {
                        }.getType());
                        if (!sun.isEmpty()) {
                            if (!sun.get(0).getStatus_desc1().isEmpty()) {
                                sun_status_desc1.setText(sun.get(0).getStatus_desc1());
                                sun_time1.setText(sun.get(0).getTimefrom1() + " -- " + sun.get(0).getTimeto1());
                            }
                            if (sun.size() < 2 || sun.get(1).getStatus_desc1().isEmpty()){
                                sun_time2.setText("");
                            }else {
                                sun_status_desc2.setText(sun.get(1).getStatus_desc1());
                                sun_time2.setText(sun.get(1).getTimefrom1() + " -- " + sun.get(1).getTimeto1());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is told as a network error. Any days set before the
                    // failure keep their new text, and the rest keep their old text.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request leaves every schedule view as it was and shows the same message
                // as a malformed reply.
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            // Nothing runs after the request ends, since this screen has no refresh spinner to
            // stop.
            @Override
            public void onFinished() {

            }
        });
    }


}
