/*
 * Shows and edits a two-slot schedule for each day of next week, fetched from and saved to a
 * server over HTTP with xUtils. initData starts a GET whose JSON reply replaces seven per-day
 * lists and fills each day's six labels, and it also writes next week's dates into the header
 * labels. Each of the fourteen buttons opens SchedulingDialogActivity with its own request code.
 * onActivityResult turns the returned values into a create (next) or an update (changenext),
 * choosing by the orderdisplay values in that day's list. A successful post triggers a new fetch,
 * so the lists and labels are the shared state that every save decision reads and every refresh
 * replaces.
 */
package qc.ibeacon.com.qc.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.DialogActivity.SchedulingDialogActivity;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseFragment;
import qc.ibeacon.com.qc.model.FridayWeekModel;
import qc.ibeacon.com.qc.model.MondayWeekModel;
import qc.ibeacon.com.qc.model.NextWeekModel;
import qc.ibeacon.com.qc.model.SaturdayWeekModel;
import qc.ibeacon.com.qc.model.SundayWeekModel;
import qc.ibeacon.com.qc.model.ThursdayWeekModel;
import qc.ibeacon.com.qc.model.TuesdayWeekModel;
import qc.ibeacon.com.qc.model.WensdayWeekModel;
import qc.ibeacon.com.qc.utils.CalendarUtil;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.fragment_nextweek)
public class NextWeekFragment extends BaseFragment
{
	/**
	 * Monday's labels. Suffix 1 is the first slot (server orderdisplay "1", up button, request
	 * code 10001) and suffix 2 is the second slot (orderdisplay "2", down button, 10002). Each
	 * slot holds a description and a from/to time pair.
	 */
	@ViewInject(R.id.monday_status_desc1)
	private TextView monday_status_desc1;
	@ViewInject(R.id.monday_status_desc2)
	private TextView monday_status_desc2;
	@ViewInject(R.id.monday_time1_from)
	private TextView monday_time1_from;
	@ViewInject(R.id.monday_time1_to)
	private TextView monday_time1_to;
	@ViewInject(R.id.monday_time2_from)
	private TextView monday_time2_from;
	@ViewInject(R.id.monday_time2_to)
	private TextView monday_time2_to;
	
	/**
	 * Tuesday's labels, written by request codes 10003 and 10004 and by the data2 array of a
	 * fetch.
	 */
	@ViewInject(R.id.tuesday_status_desc1)
	private TextView tuesday_status_desc1;
	@ViewInject(R.id.tuesday_status_desc2)
	private TextView tuesday_status_desc2;
	@ViewInject(R.id.tuesday_time1_from)
	private TextView tuesday_time1_from;
	@ViewInject(R.id.tuesday_time1_to)
	private TextView tuesday_time1_to;
	@ViewInject(R.id.tuesday_time2_from)
	private TextView tuesday_time2_from;
	@ViewInject(R.id.tuesday_time2_to)
	private TextView tuesday_time2_to;
	
	/**
	 * Wednesday's labels, written by request codes 10005 and 10006 and by the data3 array of a
	 * fetch.
	 */
	@ViewInject(R.id.wes_status_desc1)
	private TextView wes_status_desc1;
	@ViewInject(R.id.wes_status_desc2)
	private TextView wes_status_desc2;
	@ViewInject(R.id.wes_time1_from)
	private TextView wes_time1_from;
	@ViewInject(R.id.wes_time1_to)
	private TextView wes_time1_to;
	@ViewInject(R.id.wes_time2_from)
	private TextView wes_time2_from;
	@ViewInject(R.id.wes_time2_to)
	private TextView wes_time2_to;
	
	/**
	 * Thursday's labels, written by request codes 10007 and 10008 and by the data4 array.
	 */
	@ViewInject(R.id.thurs_status_desc1)
	private TextView thurs_status_desc1;
	@ViewInject(R.id.thurs_status_desc2)
	private TextView thurs_status_desc2;
	@ViewInject(R.id.thurs_time1_from)
	private TextView thurs_time1_from;
	@ViewInject(R.id.thurs_time1_to)
	private TextView thurs_time1_to;
	@ViewInject(R.id.thurs_time2_from)
	private TextView thurs_time2_from;
	@ViewInject(R.id.thurs_time2_to)
	private TextView thurs_time2_to;
	
	/**
	 * Friday's labels, written by request codes 10009 and 10010 and by the data5 array.
	 */
	@ViewInject(R.id.fri_status_desc1)
	private TextView fri_status_desc1;
	@ViewInject(R.id.fri_status_desc2)
	private TextView fri_status_desc2;
	@ViewInject(R.id.fri_time1_from)
	private TextView fri_time1_from;
	@ViewInject(R.id.fri_time1_to)
	private TextView fri_time1_to;
	@ViewInject(R.id.fri_time2_from)
	private TextView fri_time2_from;
	@ViewInject(R.id.fri_time2_to)
	private TextView fri_time2_to;
	
	/**
	 * Saturday's labels, written by request codes 10011 and 10012 and by the data6 array.
	 */
	@ViewInject(R.id.satur_status_desc1)
	private TextView satur_status_desc1;
	@ViewInject(R.id.satur_status_desc2)
	private TextView satur_status_desc2;
	@ViewInject(R.id.satur_time1_from)
	private TextView satur_time1_from;
	@ViewInject(R.id.satur_time1_to)
	private TextView satur_time1_to;
	@ViewInject(R.id.satur_time2_from)
	private TextView satur_time2_from;
	@ViewInject(R.id.satur_time2_to)
	private TextView satur_time2_to;
	
	/**
	 * Sunday's labels, written by request codes 10013 and 10014 and by the data7 array.
	 */
	@ViewInject(R.id.sun_status_desc1)
	private TextView sun_status_desc1;
	@ViewInject(R.id.sun_status_desc2)
	private TextView sun_status_desc2;
	@ViewInject(R.id.sun_time1_from)
	private TextView sun_time1_from;
	@ViewInject(R.id.sun_time1_to)
	private TextView sun_time1_to;
	@ViewInject(R.id.sun_time2_from)
	private TextView sun_time2_from;
	@ViewInject(R.id.sun_time2_to)
	private TextView sun_time2_to;
	
	/**
	 * Buttons for the first slot of each day, Monday through Sunday in name order one to seven.
	 * Each opens the dialog with the odd request code of its day.
	 */
	@ViewInject(R.id.up_one_bt)
	private LinearLayout up_one_bt;
	@ViewInject(R.id.up_two_bt)
	private LinearLayout up_two_bt;
	@ViewInject(R.id.up_three_bt)
	private LinearLayout up_three_bt;
	@ViewInject(R.id.up_four_bt)
	private LinearLayout up_four_bt;
	@ViewInject(R.id.up_five_bt)
	private LinearLayout up_five_bt;
	@ViewInject(R.id.up_six_bt)
	private LinearLayout up_six_bt;
	@ViewInject(R.id.up_seven_bt)
	private LinearLayout up_seven_bt;
	
	/**
	 * Buttons for the second slot of each day. Each opens the dialog with the even request code
	 * that follows its up button's code; for example, down_three_bt uses 10006 after up_three_bt's
	 * 10005.
	 */
	@ViewInject(R.id.down_one_bt)
	private LinearLayout down_one_bt;
	@ViewInject(R.id.down_two_bt)
	private LinearLayout down_two_bt;
	@ViewInject(R.id.down_three_bt)
	private LinearLayout down_three_bt;
	@ViewInject(R.id.down_four_bt)
	private LinearLayout down_four_bt;
	@ViewInject(R.id.down_five_bt)
	private LinearLayout down_five_bt;
	@ViewInject(R.id.down_six_bt)
	private LinearLayout down_six_bt;
	@ViewInject(R.id.down_seven_bt)
	private LinearLayout down_seven_bt;

	/**
	 * Receives the reply's "hours" string on each successful fetch and is not changed anywhere
	 * else.
	 */
	@ViewInject(R.id.time)
	private TextView time;

	/**
	 * Header labels for next week's seven dates. initData sets them once from CalendarUtil, and
	 * fetches and saves never touch them.
	 */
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
	 * The day entries from the last successful fetch, one list per day. They start empty, so a
	 * save made before any fetch returns takes the create path with the slot's order. Each fetch
	 * replaces the list object instead of adding to it, and onActivityResult reads these lists to
	 * choose between create and update.
	 */
	private ArrayList<MondayWeekModel> monday_list=new ArrayList<MondayWeekModel>();
	private ArrayList<TuesdayWeekModel> tuesday_list=new ArrayList<TuesdayWeekModel>();
	private ArrayList<WensdayWeekModel> wensday_list=new ArrayList<WensdayWeekModel>();
	private ArrayList<ThursdayWeekModel> thursday_list=new ArrayList<ThursdayWeekModel>();
	private ArrayList<FridayWeekModel> friday_list=new ArrayList<FridayWeekModel>();
	private ArrayList<SaturdayWeekModel> saturday_list=new ArrayList<SaturdayWeekModel>();
	private ArrayList<SundayWeekModel> sunday_list=new ArrayList<SundayWeekModel>();

	private ArrayList<NextWeekModel> week;

	/**
	 * Holds the id of the entry being updated. Each assignment is followed directly by a
	 * changenext call that receives it, so its value between calls has no other use.
	 */
	private String scheduleid;
	/**
	 * These four values are read from shared preferences once, when the fragment instance is
	 * created, and every request here reuses them, so this instance never sees a later change to
	 * the stored values. Each endpoint path is appended to URL directly, with no separator added.
	 */
	private String URL=SharedPreferencesUtil.getString(getActivity(),"url","");
	private String projectid=SharedPreferencesUtil.getString(getActivity(),"ProjectID","");
	private String userid=SharedPreferencesUtil.getString(getActivity(),"ID","");
	private String shopid=SharedPreferencesUtil.getString(getActivity(),"ShopID","");

	/**
	 * Gives all fourteen buttons a listener. Each button gets its own MyClickListener instance,
	 * but the instances share no state, and onClick picks the request code from the clicked view's
	 * id.
	 */
	@Override
	protected void initListener() {
		up_one_bt.setOnClickListener(new MyClickListener());
		up_two_bt.setOnClickListener(new MyClickListener());
		up_three_bt.setOnClickListener(new MyClickListener());
		up_four_bt.setOnClickListener(new MyClickListener());
		up_five_bt.setOnClickListener(new MyClickListener());
		up_six_bt.setOnClickListener(new MyClickListener());
		up_seven_bt.setOnClickListener(new MyClickListener());


		down_one_bt.setOnClickListener(new MyClickListener());
		down_two_bt.setOnClickListener(new MyClickListener());
		down_three_bt.setOnClickListener(new MyClickListener());
		down_four_bt.setOnClickListener(new MyClickListener());
		down_five_bt.setOnClickListener(new MyClickListener());
		down_six_bt.setOnClickListener(new MyClickListener());
		down_seven_bt.setOnClickListener(new MyClickListener());


	}

	/**
	 * Starts the asynchronous fetch first and then fills the date labels. The dates therefore show
	 * at once, while the schedule labels wait for the reply.
	 */
	@Override
	protected void initData() {
		nextWeekSchedule();
		// The labels use the getters ending in 2, while saves send the getters without that suffix
		// as workdate. Changing one set does not change the other.
		CalendarUtil calendarUtil = new CalendarUtil();
		one_data.setText(calendarUtil.getNextMonday2());
		two_data.setText(calendarUtil.getNextTuseday2());
		three_data.setText(calendarUtil.getNextWensday2());
		four_data.setText(calendarUtil.getNextThirsday2());
		five_data.setText(calendarUtil.getNextFriday2());
		six_data.setText(calendarUtil.getNextSaturday2());
		seven_data.setText(calendarUtil.getNextSunday2());

	}




	/**
	 * Receives the dialog's result. Only resultCode 10015 with a non-empty status_desc extra leads
	 * to any change; the request code then picks the day and slot, the labels are updated, and a
	 * create or update request is sent. In every case the call is passed on to the superclass at
	 * the end.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10015 is the only result code acted on. Any other, such as RESULT_CANCELED when the
		// dialog is backed out of, goes straight to the superclass.
		if (resultCode==10015) {
			// An empty description drops the whole result: no label changes and nothing is sent.
			// The four extras read are status_desc, from, to and status.
			if (!data.getStringExtra("status_desc").equals("")){
				String status_desc=data.getStringExtra("status_desc");
				String from =data.getStringExtra("from");
				String to=data.getStringExtra("to");

				// status is sent to the server as status1 but is never shown on a label.
				String status=data.getStringExtra("status");

				// One CalendarUtil serves whichever branch matches; its getNext* methods give the
				// workdate sent for that day.
				CalendarUtil calendarUtil = new CalendarUtil();
				// Request codes run from 10001 to 10014, two per day. (code - 10001) / 2 gives the
				// day index counted from Monday, and an even offset means slot 1 while an odd
				// offset means slot 2. For 10006: offset 5, 5 / 2 = 2, so Wednesday, and 5 is odd,
				// so slot 2. The codes are checked with separate ifs, but each result matches at
				// most one.
				if (requestCode==10001){
					LogUtils.d("===10001===");
					// The labels take the dialog's values before the request goes out. A
					// successful save refetches the week and overwrites them with the server's
					// copy. A failed save leaves the local text in place, and the error callback
					// tells the user.
					monday_status_desc1.setText(status_desc);
					monday_time1_from.setText(from);
					monday_time1_to.setText(to);
					// Log only. It reads the first entry's orderdisplay, so it needs the size
					// check to avoid reading index 0 of an empty list.
					if (monday_list.size()>0) {
						LogUtils.d("======"+monday_list.size()+"====="+monday_list.get(0).getOrderdisplay());
					}
					// Slot 1 rules. An empty day creates order "1". An entry with orderdisplay "1"
					// at index 0, or else at index 1, is updated under its id. A first entry
					// holding slot 2 alone leads to a create. Any other value sends nothing,
					// though the labels were already changed.
					if (monday_list.size()==0){
						LogUtils.d("======创建2======");
						next(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"1");
					}else if (monday_list.size()>0&&monday_list.get(0).getOrderdisplay().equals("1")){
						LogUtils.d("======修改======");
						// The entry's id, not its position in the list, names the record being
						// updated. With [orderdisplay "1", id 7] the update carries scheduleid 7
						// and order "1".
						scheduleid=monday_list.get(0).getId();
						LogUtils.d(scheduleid);
						changenext(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"1",scheduleid);
					}else if (monday_list.size()>1&&monday_list.get(1).getOrderdisplay().equals("1")){
						scheduleid=monday_list.get(1).getId();
						changenext(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"1",scheduleid);
					}else if (monday_list.size()>0&&monday_list.get(0).getOrderdisplay().equals("2")){
						LogUtils.d("======创建1======");
						// Reached when the first entry holds slot 2 and no second entry holds slot
						// 1, for example a single entry with orderdisplay "2". Slot 1 is then
						// created beside it.
						next(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"1");
					}
				}
				// Slot 2 mirrors slot 1 with the orders swapped. An empty day creates order "2".
				// An entry with orderdisplay "2" at index 0, or else at index 1, is updated under
				// its id. A first entry holding slot 1, with no "2" found, leads to a create of
				// order "2". Any other list, such as a single entry with orderdisplay "3", sends
				// nothing after the labels change.
				if (requestCode==10002){
					LogUtils.d("===10002===");
					monday_status_desc2.setText(status_desc);
					monday_time2_from.setText(from);
					monday_time2_to.setText(to);
					if (monday_list.size()>0) {
						LogUtils.d("======"+monday_list.size()+"====="+monday_list.get(0).getOrderdisplay());
					}
					// Example: the list is [entry with orderdisplay "1"]. It is not empty, index 0
					// is not "2", there is no index 1, and index 0 is "1", so the last branch
					// creates order "2" for Monday.
					if (monday_list.size()==0){
						LogUtils.d("======创建2======");
						next(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"2");
					}else if (monday_list.size()>0&&monday_list.get(0).getOrderdisplay().equals("2")){
						LogUtils.d("======修改1======");
						scheduleid=monday_list.get(0).getId();
						LogUtils.d(scheduleid);
						changenext(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"2",scheduleid);
					}else if (monday_list.size()>1&&monday_list.get(1).getOrderdisplay().equals("2")){
						LogUtils.d("======修改2======");
						scheduleid=monday_list.get(1).getId();
						LogUtils.d(scheduleid);
						changenext(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"2",scheduleid);
					}else if (monday_list.size()>0&&monday_list.get(0).getOrderdisplay().equals("1")){
						LogUtils.d("======创建1======");
						next(calendarUtil.getNextMonday(),"周一",status,status_desc,from,to,"2");
					}
				}
				// Tuesday slot 1 follows the Monday slot 1 rules against tuesday_list, sending the
				// name 周二 and getNextTuseday() as workdate.
				if (requestCode==10003){
					LogUtils.d("===10003===");
					tuesday_status_desc1.setText(status_desc);
					tuesday_time1_from.setText(from);
					tuesday_time1_to.setText(to);
					if (tuesday_list.size()>0) {
						LogUtils.d("======"+tuesday_list.size()+"====="+tuesday_list.get(0).getOrderdisplay());
					}
						if (tuesday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"1");
						}else if (tuesday_list.size()>0&&tuesday_list.get(0).getOrderdisplay().equals("1")) {
							LogUtils.d("======修改======");
							scheduleid = tuesday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"1",scheduleid);
						}else if (tuesday_list.size()>1&&tuesday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=tuesday_list.get(1).getId();
							changenext(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"1",scheduleid);
						}else if (tuesday_list.size()>0&&tuesday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"1");
						}

				}
				// Tuesday slot 2, under the slot 2 rules. Like every branch, it decides from the
				// list as last fetched, so a save made before an earlier save's refetch completes
				// is judged against the older list.
				if (requestCode==10004){
					LogUtils.d("===10004===");
					tuesday_status_desc2.setText(status_desc);
					tuesday_time2_from.setText(from);
					tuesday_time2_to.setText(to);
					if (tuesday_list.size()>0) {
						LogUtils.d("======"+tuesday_list.size()+"====="+tuesday_list.get(0).getOrderdisplay());
					}
						if (tuesday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"2");
						}else if (tuesday_list.size()>0&&tuesday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=tuesday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"2",scheduleid);
						}else if (tuesday_list.size()>1&&tuesday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=tuesday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"2",scheduleid);
						}else if (tuesday_list.size()>0&&tuesday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextTuseday(),"周二",status,status_desc,from,to,"2");
						}

				}
				// Wednesday slot 1 writes the wes_ labels, decides from wensday_list and takes its
				// workdate from getNextWensday().
				if (requestCode==10005){
					LogUtils.d("===10005===");
					wes_status_desc1.setText(status_desc);
					wes_time1_from.setText(from);
					wes_time1_to.setText(to);
					if (wensday_list.size()>0) {
						LogUtils.d("======"+wensday_list.size()+"====="+wensday_list.get(0).getOrderdisplay());
					}
						if (wensday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"1");
						}else if (wensday_list.size()>0&&wensday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======修改1======");
							scheduleid=wensday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"1",scheduleid);
						}else if (wensday_list.size()>1&&wensday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=wensday_list.get(1).getId();
							changenext(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"1",scheduleid);
						}else if (wensday_list.size()>0&&wensday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"1");
						}

				}
				// Wednesday slot 2. When wensday_list holds ["2", "1"], index 0 matches "2" first,
				// so that entry's id is updated and the later branches are not tried.
				if (requestCode==10006){
					LogUtils.d("===10006===");
					wes_status_desc2.setText(status_desc);
					wes_time2_from.setText(from);
					wes_time2_to.setText(to);
					if (wensday_list.size()>0) {
						LogUtils.d("======"+wensday_list.size()+"====="+wensday_list.get(0).getOrderdisplay());
					}
						if (wensday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"2");
						}else if (wensday_list.size()>0&&wensday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=wensday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"2",scheduleid);
						}else if (wensday_list.size()>1&&wensday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=wensday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"2",scheduleid);
						}else if (wensday_list.size()>0&&wensday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextWensday(),"周三",status,status_desc,from,to,"2");
						}

				}
				// Thursday slot 1 decides from thursday_list and sends 周四 with getNextThirsday()
				// as workdate.
				if (requestCode==10007){
					LogUtils.d("===10007===");
					thurs_status_desc1.setText(status_desc);
					thurs_time1_from.setText(from);
					thurs_time1_to.setText(to);
					if (thursday_list.size()>0) {
						LogUtils.d("======"+thursday_list.size()+"====="+thursday_list.get(0).getOrderdisplay());
					}
						if (thursday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"1");
						}else if (thursday_list.size()>0&&thursday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======修改======");
							scheduleid=thursday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"1",scheduleid);
						}else if (thursday_list.size()>1&&thursday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=thursday_list.get(1).getId();
							changenext(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"1",scheduleid);
						}else if (thursday_list.size()>0&&thursday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"1");
						}

				}
				// Thursday slot 2. If thursday_list is ["1", "1"], only the last branch matches,
				// and it creates order "2".
				if (requestCode==10008){
					LogUtils.d("===10008===");
					thurs_status_desc2.setText(status_desc);
					thurs_time2_from.setText(from);
					thurs_time2_to.setText(to);
					if (thursday_list.size()>0) {
						LogUtils.d("======"+thursday_list.size()+"====="+thursday_list.get(0).getOrderdisplay());
					}
						if (thursday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"2");
						}else if (thursday_list.size()>0&&thursday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=thursday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"2",scheduleid);
						}else if (thursday_list.size()>1&&thursday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=thursday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"2",scheduleid);
						}else if (thursday_list.size()>0&&thursday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextThirsday(),"周四",status,status_desc,from,to,"2");
						}

				}
				// Friday slot 1 decides from friday_list and sends 周五 with getNextFriday() as
				// workdate.
				if (requestCode==10009){
					LogUtils.d("===10009===");
					fri_status_desc1.setText(status_desc);
					fri_time1_from.setText(from);
					fri_time1_to.setText(to);
					if (friday_list.size()>0) {
						LogUtils.d("======"+friday_list.size()+"====="+friday_list.get(0).getOrderdisplay());
					}
						if (friday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"1");
						}else if (friday_list.size()>0&&friday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======修改======");
							scheduleid=friday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"1",scheduleid);
						}else if (friday_list.size()>1&&friday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=friday_list.get(1).getId();
							changenext(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"1",scheduleid);
						}else if (friday_list.size()>0&&friday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"1");
						}
				}
				// Friday slot 2, under the same slot 2 rules against friday_list.
				if (requestCode==10010){
					LogUtils.d("===10010===");
					fri_status_desc2.setText(status_desc);
					fri_time2_from.setText(from);
					fri_time2_to.setText(to);
					if (friday_list.size()>0) {
						LogUtils.d("======"+friday_list.size()+"====="+friday_list.get(0).getOrderdisplay());
					}
						if (friday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"2");
						}else if (friday_list.size()>0&&friday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=friday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"2",scheduleid);
						}else if (friday_list.size()>1&&friday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=friday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"2",scheduleid);
						}else if (friday_list.size()>0&&friday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextFriday(),"周五",status,status_desc,from,to,"2");
						}

				}
				// Saturday slot 1 decides from saturday_list and sends 周六 with getNextSaturday()
				// as workdate.
				if (requestCode==10011){
					LogUtils.d("===10011===");
					satur_status_desc1.setText(status_desc);
					satur_time1_from.setText(from);
					satur_time1_to.setText(to);
					if (saturday_list.size()>0) {
						LogUtils.d("======"+saturday_list.size()+"====="+saturday_list.get(0).getOrderdisplay());
					}
						if (saturday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"1");
						}else if (saturday_list.size()>0&&saturday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======修改======");
							scheduleid=saturday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"1",scheduleid);
						}else if (saturday_list.size()>1&&saturday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=saturday_list.get(1).getId();
							changenext(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"1",scheduleid);
						}else if (saturday_list.size()>0&&saturday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"1");
						}
				}
				// Saturday slot 2, under the slot 2 rules against saturday_list.
				if (requestCode==10012){
					LogUtils.d("===10012===");
					satur_status_desc2.setText(status_desc);
					satur_time2_from.setText(from);
					satur_time2_to.setText(to);
					if (saturday_list.size()>0) {
						LogUtils.d("======"+saturday_list.size()+"====="+saturday_list.get(0).getOrderdisplay());
					}
						if (saturday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"2");
						}else if (saturday_list.size()>0&&saturday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=saturday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"2",scheduleid);
						}else if (saturday_list.size()>1&&saturday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=saturday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"2",scheduleid);
						}else if (saturday_list.size()>0&&saturday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextSaturday(),"周六",status,status_desc,from,to,"2");
						}

				}
				// Sunday slot 1 decides from sunday_list and sends 周日 with getNextSunday() as
				// workdate.
				if (requestCode==10013){
					LogUtils.d("===10013===");
					sun_status_desc1.setText(status_desc);
					sun_time1_from.setText(from);
					sun_time1_to.setText(to);
					if (sunday_list.size()>0) {
						LogUtils.d("======"+sunday_list.size()+"====="+sunday_list.get(0).getOrderdisplay());
					}
						if (sunday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"1");
						}else if (sunday_list.size()>0&&sunday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======修改======");
							scheduleid=sunday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"1",scheduleid);
						}else if (sunday_list.size()>1&&sunday_list.get(1).getOrderdisplay().equals("1")){
							scheduleid=sunday_list.get(1).getId();
							changenext(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"1",scheduleid);
						}else if (sunday_list.size()>0&&sunday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"1");
						}
				}
				// Sunday slot 2. 10014 is the highest request code any button uses.
				if (requestCode==10014){
					LogUtils.d("===10014===");
					sun_status_desc2.setText(status_desc);
					sun_time2_from.setText(from);
					sun_time2_to.setText(to);
					if (sunday_list.size()>0) {
						LogUtils.d("======"+sunday_list.size()+"====="+sunday_list.get(0).getOrderdisplay());
					}
						if (sunday_list.size()==0){
							LogUtils.d("======创建2======");
							next(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"2");
						}else if (sunday_list.size()>0&&sunday_list.get(0).getOrderdisplay().equals("2")){
							LogUtils.d("======修改1======");
							scheduleid=sunday_list.get(0).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"2",scheduleid);
						}else if (sunday_list.size()>1&&sunday_list.get(1).getOrderdisplay().equals("2")){
							LogUtils.d("======修改2======");
							scheduleid=sunday_list.get(1).getId();
							LogUtils.d(scheduleid);
							changenext(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"2",scheduleid);
						}else if (sunday_list.size()>0&&sunday_list.get(0).getOrderdisplay().equals("1")){
							LogUtils.d("======创建1======");
							next(calendarUtil.getNextSunday(),"周日",status,status_desc,from,to,"2");
						}

				}

			}

		}
		// Runs for every result, including those ignored above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the scheduling dialog for the clicked button, with a request code that
	 * onActivityResult later decodes into a day and slot.
	 */
	class MyClickListener  implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A fresh intent with no extras, so the dialog is not told which day or slot it edits
			// or what the current values are. That link lives only in the request code.
			Intent intent=new Intent();
			intent.setClass(getActivity(), SchedulingDialogActivity.class);
		// up_N_bt gives 10001 + 2(N - 1), and down_N_bt gives one more. For up_four_bt: 10001 + 6
		// = 10007, Thursday slot 1.
		switch (v.getId()){
			case R.id.up_one_bt:
				LogUtils.d("=======click1=====");
				startActivityForResult(intent,10001);
				break;
			case R.id.down_one_bt:
				LogUtils.d("=======click2=====");
				startActivityForResult(intent,10002);
				break;
			case R.id.up_two_bt:
				LogUtils.d("=======click3=====");
				startActivityForResult(intent,10003);
				break;
			case R.id.down_two_bt:
				LogUtils.d("=======click4=====");
				startActivityForResult(intent,10004);
				break;
			case R.id.up_three_bt:
				LogUtils.d("=======click5=====");
				startActivityForResult(intent,10005);
				break;
			case R.id.down_three_bt:
				LogUtils.d("=======click6=====");
				startActivityForResult(intent,10006);
				break;
			case R.id.up_four_bt:
				LogUtils.d("=======click7=====");
				startActivityForResult(intent,10007);
				break;
			case R.id.down_four_bt:
				LogUtils.d("=======click8=====");
				startActivityForResult(intent,10008);
				break;
			case R.id.up_five_bt:
				LogUtils.d("=======click9=====");
				startActivityForResult(intent,10009);
				break;
			case R.id.down_five_bt:
				LogUtils.d("=======click10=====");
				startActivityForResult(intent,10010);
				break;
			case R.id.up_six_bt:
				LogUtils.d("=======click11=====");
				startActivityForResult(intent,10011);
				break;
			case R.id.down_six_bt:
				LogUtils.d("=======click12=====");
				startActivityForResult(intent,10012);
				break;
			case R.id.up_seven_bt:
				LogUtils.d("=======click13=====");
				startActivityForResult(intent,10013);
				break;
			case R.id.down_seven_bt:
				LogUtils.d("=======click14=====");
				startActivityForResult(intent,10014);
				break;

			// A view with any other id opens nothing, although the intent has already been built.
			default:
				break;
		}
		}
	}

	/**
	 * 下周排班查询
	 */
	private void nextWeekSchedule(){
		// Builds the GET for the week's schedule, identified by the project, shop and user ids
		// held in the fields. Each day's labels are then refreshed from the data1 to data7 arrays
		// of the reply.
		RequestParams params = new RequestParams(URL+"Home/Schedule/next_week_schedule");
		params.addHeader("content-type", "application/json");
		params.addBodyParameter("projectid",projectid);
		params.addBodyParameter("shopid",shopid);
		params.addBodyParameter("userid",userid);
		// The call returns at once. onSuccess runs later, and it is where the lists and labels are
		// replaced. Every successful post calls this method again.
		x.http().get(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onSuccess(String s) {
				LogUtils.d("===nextweek==="+s);
				try {
					JSONObject jsonObject=new JSONObject(s);
					// An error value of "0" marks a failed lookup: its msg is shown, and the lists
					// and labels stay as they were.
					if (jsonObject.getString("error").equals("0")){
						Toast.makeText(getActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					}else{
						// Any other error value is treated as success.
						time.setText(jsonObject.getString("hours"));
						Gson gson=new Gson();
						// The seven arrays map in order from Monday (data1) to Sunday (data7).
						// getJSONArray throws if its key is missing. Because the lists are
						// assigned one by one before any day label is written, a missing data4
						// would leave the Monday to Wednesday lists replaced but none of the day
						// labels updated.
						monday_list=gson.fromJson(jsonObject.getJSONArray("data1").toString(), new TypeToken<List<MondayWeekModel>>(){}.getType());
						tuesday_list=gson.fromJson(jsonObject.getJSONArray("data2").toString(), new TypeToken<List<TuesdayWeekModel>>(){}.getType());
						wensday_list=gson.fromJson(jsonObject.getJSONArray("data3").toString(), new TypeToken<List<WensdayWeekModel>>(){}.getType());
						thursday_list=gson.fromJson(jsonObject.getJSONArray("data4").toString(), new TypeToken<List<ThursdayWeekModel>>(){}.getType());
						friday_list=gson.fromJson(jsonObject.getJSONArray("data5").toString(), new TypeToken<List<FridayWeekModel>>(){}.getType());
						saturday_list=gson.fromJson(jsonObject.getJSONArray("data6").toString(), new TypeToken<List<SaturdayWeekModel>>(){}.getType());
						sunday_list=gson.fromJson(jsonObject.getJSONArray("data7").toString(), new TypeToken<List<SundayWeekModel>>(){}.getType());
						LogUtils.d("===data1==="+monday_list.size());
						// Monday is rendered by the first entry's orderdisplay. One entry fills
						// only its own slot. Two entries fill both, with index 0 in the slot it
						// names and index 1 in the other. Only the getters ending in 1 are read,
						// whichever slot the entry fills.
						if(!monday_list.isEmpty()&&monday_list.size() <2&&monday_list.get(0).getOrderdisplay().equals("1")){
							monday_status_desc1.setText(monday_list.get(0).getStatus_desc1());
							monday_time1_from.setText(monday_list.get(0).getTimefrom1());
							monday_time1_to.setText(monday_list.get(0).getTimeto1());
						}else if (!monday_list.isEmpty()&&monday_list.size() <2&&monday_list.get(0).getOrderdisplay().equals("2")){
							monday_status_desc2.setText(monday_list.get(0).getStatus_desc1());
							monday_time2_from.setText(monday_list.get(0).getTimefrom1());
							monday_time2_to.setText(monday_list.get(0).getTimeto1());
						}else if(!monday_list.isEmpty()&&monday_list.size() ==2&&monday_list.get(0).getOrderdisplay().equals("1")){
							monday_status_desc1.setText(monday_list.get(0).getStatus_desc1());
							monday_time1_from.setText(monday_list.get(0).getTimefrom1());
							monday_time1_to.setText(monday_list.get(0).getTimeto1());
							monday_status_desc2.setText(monday_list.get(1).getStatus_desc1());
							monday_time2_from.setText(monday_list.get(1).getTimefrom1());
							monday_time2_to.setText(monday_list.get(1).getTimeto1());
						}else if(!monday_list.isEmpty()&&monday_list.size() ==2&&monday_list.get(0).getOrderdisplay().equals("2")){
							monday_status_desc1.setText(monday_list.get(1).getStatus_desc1());
							monday_time1_from.setText(monday_list.get(1).getTimefrom1());
							monday_time1_to.setText(monday_list.get(1).getTimeto1());
							monday_status_desc2.setText(monday_list.get(0).getStatus_desc1());
							monday_time2_from.setText(monday_list.get(0).getTimefrom1());
							monday_time2_to.setText(monday_list.get(0).getTimeto1());
						}else {
							monday_status_desc1.setText("");
							monday_time1_from.setText("");
							monday_time1_to.setText("");
							monday_status_desc2.setText("");
							monday_time2_from.setText("");
							monday_time2_to.setText("");
						}
						LogUtils.d("===data2==="+tuesday_list.size());
						// Tuesday uses the same four cases and the clearing fallback, reading
						// tuesday_list into the tuesday_ labels.
						if(!tuesday_list.isEmpty()&&tuesday_list.size() <2&&tuesday_list.get(0).getOrderdisplay().equals("1")){
							tuesday_status_desc1.setText(tuesday_list.get(0).getStatus_desc1());
							tuesday_time1_from.setText(tuesday_list.get(0).getTimefrom1());
							tuesday_time1_to.setText(tuesday_list.get(0).getTimeto1());
						}else if (!tuesday_list.isEmpty()&&tuesday_list.size() <2&&tuesday_list.get(0).getOrderdisplay().equals("2")){
							tuesday_status_desc2.setText(tuesday_list.get(0).getStatus_desc1());
							tuesday_time2_from.setText(tuesday_list.get(0).getTimefrom1());
							tuesday_time2_to.setText(tuesday_list.get(0).getTimeto1());
						}else if(!tuesday_list.isEmpty()&&tuesday_list.size() ==2&&tuesday_list.get(0).getOrderdisplay().equals("1")){
							tuesday_status_desc1.setText(tuesday_list.get(0).getStatus_desc1());
							tuesday_time1_from.setText(tuesday_list.get(0).getTimefrom1());
							tuesday_time1_to.setText(tuesday_list.get(0).getTimeto1());
							tuesday_status_desc2.setText(tuesday_list.get(1).getStatus_desc1());
							tuesday_time2_from.setText(tuesday_list.get(1).getTimefrom1());
							tuesday_time2_to.setText(tuesday_list.get(1).getTimeto1());
						}else if(!tuesday_list.isEmpty()&&tuesday_list.size() ==2&&tuesday_list.get(0).getOrderdisplay().equals("2")){
							tuesday_status_desc1.setText(tuesday_list.get(1).getStatus_desc1());
							tuesday_time1_from.setText(tuesday_list.get(1).getTimefrom1());
							tuesday_time1_to.setText(tuesday_list.get(1).getTimeto1());
							tuesday_status_desc2.setText(tuesday_list.get(0).getStatus_desc1());
							tuesday_time2_from.setText(tuesday_list.get(0).getTimefrom1());
							tuesday_time2_to.setText(tuesday_list.get(0).getTimeto1());
						}else {
							tuesday_status_desc1.setText("");
							tuesday_time1_from.setText("");
							tuesday_time1_to.setText("");
							tuesday_status_desc2.setText("");
							tuesday_time2_from.setText("");
							tuesday_time2_to.setText("");
						}
						LogUtils.d("===data3==="+wensday_list.size());
						// Wednesday: for example, ["1"] fills the wes_ slot 1 labels and leaves
						// slot 2 as it was.
						if(!wensday_list.isEmpty()&&wensday_list.size() <2&&wensday_list.get(0).getOrderdisplay().equals("1")){
							wes_status_desc1.setText(wensday_list.get(0).getStatus_desc1());
							wes_time1_from.setText(wensday_list.get(0).getTimefrom1());
							wes_time1_to.setText(wensday_list.get(0).getTimeto1());
						}else if (!wensday_list.isEmpty()&&wensday_list.size() <2&&wensday_list.get(0).getOrderdisplay().equals("2")){
							wes_status_desc2.setText(wensday_list.get(0).getStatus_desc1());
							wes_time2_from.setText(wensday_list.get(0).getTimefrom1());
							wes_time2_to.setText(wensday_list.get(0).getTimeto1());
						}else if(!wensday_list.isEmpty()&&wensday_list.size() ==2&&wensday_list.get(0).getOrderdisplay().equals("1")){
							wes_status_desc1.setText(wensday_list.get(0).getStatus_desc1());
							wes_time1_from.setText(wensday_list.get(0).getTimefrom1());
							wes_time1_to.setText(wensday_list.get(0).getTimeto1());
							wes_status_desc2.setText(wensday_list.get(1).getStatus_desc1());
							wes_time2_from.setText(wensday_list.get(1).getTimefrom1());
							wes_time2_to.setText(wensday_list.get(1).getTimeto1());
						}else if(!wensday_list.isEmpty()&&wensday_list.size() ==2&&wensday_list.get(0).getOrderdisplay().equals("2")){
							wes_status_desc1.setText(wensday_list.get(1).getStatus_desc1());
							wes_time1_from.setText(wensday_list.get(1).getTimefrom1());
							wes_time1_to.setText(wensday_list.get(1).getTimeto1());
							wes_status_desc2.setText(wensday_list.get(0).getStatus_desc1());
							wes_time2_from.setText(wensday_list.get(0).getTimefrom1());
							wes_time2_to.setText(wensday_list.get(0).getTimeto1());
						}else {
							wes_status_desc1.setText("");
							wes_time1_from.setText("");
							wes_time1_to.setText("");
							wes_status_desc2.setText("");
							wes_time2_from.setText("");
							wes_time2_to.setText("");
						}
						LogUtils.d("===data4==="+thursday_list.size());
						// Thursday: three entries fall through to the final else and blank both
						// slots, even though entries exist.
						if(!thursday_list.isEmpty()&&thursday_list.size() <2&&thursday_list.get(0).getOrderdisplay().equals("1")){
							thurs_status_desc1.setText(thursday_list.get(0).getStatus_desc1());
							thurs_time1_from.setText(thursday_list.get(0).getTimefrom1());
							thurs_time1_to.setText(thursday_list.get(0).getTimeto1());
						}else if (!thursday_list.isEmpty()&&thursday_list.size() <2&&thursday_list.get(0).getOrderdisplay().equals("2")){
							thurs_status_desc2.setText(thursday_list.get(0).getStatus_desc1());
							thurs_time2_from.setText(thursday_list.get(0).getTimefrom1());
							thurs_time2_to.setText(thursday_list.get(0).getTimeto1());
						}else if(!thursday_list.isEmpty()&&thursday_list.size() ==2&&thursday_list.get(0).getOrderdisplay().equals("1")){
							thurs_status_desc1.setText(thursday_list.get(0).getStatus_desc1());
							thurs_time1_from.setText(thursday_list.get(0).getTimefrom1());
							thurs_time1_to.setText(thursday_list.get(0).getTimeto1());
							thurs_status_desc2.setText(thursday_list.get(1).getStatus_desc1());
							thurs_time2_from.setText(thursday_list.get(1).getTimefrom1());
							thurs_time2_to.setText(thursday_list.get(1).getTimeto1());
						}else if(!thursday_list.isEmpty()&&thursday_list.size() ==2&&thursday_list.get(0).getOrderdisplay().equals("2")){
							thurs_status_desc1.setText(thursday_list.get(1).getStatus_desc1());
							thurs_time1_from.setText(thursday_list.get(1).getTimefrom1());
							thurs_time1_to.setText(thursday_list.get(1).getTimeto1());
							thurs_status_desc2.setText(thursday_list.get(0).getStatus_desc1());
							thurs_time2_from.setText(thursday_list.get(0).getTimefrom1());
							thurs_time2_to.setText(thursday_list.get(0).getTimeto1());
						}else {
							thurs_status_desc1.setText("");
							thurs_time1_from.setText("");
							thurs_time1_to.setText("");
							thurs_status_desc2.setText("");
							thurs_time2_from.setText("");
							thurs_time2_to.setText("");
						}
						LogUtils.d("===data5==="+friday_list.size());
						// Friday: ["2", "1"] puts index 1 in slot 1 and index 0 in slot 2.
						if(!friday_list.isEmpty()&&friday_list.size() <2&&friday_list.get(0).getOrderdisplay().equals("1")){
							fri_status_desc1.setText(friday_list.get(0).getStatus_desc1());
							fri_time1_from.setText(friday_list.get(0).getTimefrom1());
							fri_time1_to.setText(friday_list.get(0).getTimeto1());
						}else if (!friday_list.isEmpty()&&friday_list.size() <2&&friday_list.get(0).getOrderdisplay().equals("2")){
							fri_status_desc2.setText(friday_list.get(0).getStatus_desc1());
							fri_time2_from.setText(friday_list.get(0).getTimefrom1());
							fri_time2_to.setText(friday_list.get(0).getTimeto1());
						}else if(!friday_list.isEmpty()&&friday_list.size() ==2&&friday_list.get(0).getOrderdisplay().equals("1")){
							fri_status_desc1.setText(friday_list.get(0).getStatus_desc1());
							fri_time1_from.setText(friday_list.get(0).getTimefrom1());
							fri_time1_to.setText(friday_list.get(0).getTimeto1());
							fri_status_desc2.setText(friday_list.get(1).getStatus_desc1());
							fri_time2_from.setText(friday_list.get(1).getTimefrom1());
							fri_time2_to.setText(friday_list.get(1).getTimeto1());
						}else if(!friday_list.isEmpty()&&friday_list.size() ==2&&friday_list.get(0).getOrderdisplay().equals("2")){
							fri_status_desc1.setText(friday_list.get(1).getStatus_desc1());
							fri_time1_from.setText(friday_list.get(1).getTimefrom1());
							fri_time1_to.setText(friday_list.get(1).getTimeto1());
							fri_status_desc2.setText(friday_list.get(0).getStatus_desc1());
							fri_time2_from.setText(friday_list.get(0).getTimefrom1());
							fri_time2_to.setText(friday_list.get(0).getTimeto1());
						}else {
							fri_status_desc1.setText("");
							fri_time1_from.setText("");
							fri_time1_to.setText("");
							fri_status_desc2.setText("");
							fri_time2_from.setText("");
							fri_time2_to.setText("");
						}
						LogUtils.d("===data6==="+saturday_list.size());
						// Saturday: a single entry with orderdisplay "0" matches no case and
						// clears both slots.
						if(!saturday_list.isEmpty()&&saturday_list.size() <2&&saturday_list.get(0).getOrderdisplay().equals("1")){
							satur_status_desc1.setText(saturday_list.get(0).getStatus_desc1());
							satur_time1_from.setText(saturday_list.get(0).getTimefrom1());
							satur_time1_to.setText(saturday_list.get(0).getTimeto1());
						}else if (!saturday_list.isEmpty()&&saturday_list.size() <2&&saturday_list.get(0).getOrderdisplay().equals("2")){
							satur_status_desc2.setText(saturday_list.get(0).getStatus_desc1());
							satur_time2_from.setText(saturday_list.get(0).getTimefrom1());
							satur_time2_to.setText(saturday_list.get(0).getTimeto1());
						}else if(!saturday_list.isEmpty()&&saturday_list.size() ==2&&saturday_list.get(0).getOrderdisplay().equals("1")){
							satur_status_desc1.setText(saturday_list.get(0).getStatus_desc1());
							satur_time1_from.setText(saturday_list.get(0).getTimefrom1());
							satur_time1_to.setText(saturday_list.get(0).getTimeto1());
							satur_status_desc2.setText(saturday_list.get(1).getStatus_desc1());
							satur_time2_from.setText(saturday_list.get(1).getTimefrom1());
							satur_time2_to.setText(saturday_list.get(1).getTimeto1());
						}else if(!saturday_list.isEmpty()&&saturday_list.size() ==2&&saturday_list.get(0).getOrderdisplay().equals("2")){
							satur_status_desc1.setText(saturday_list.get(1).getStatus_desc1());
							satur_time1_from.setText(saturday_list.get(1).getTimefrom1());
							satur_time1_to.setText(saturday_list.get(1).getTimeto1());
							satur_status_desc2.setText(saturday_list.get(0).getStatus_desc1());
							satur_time2_from.setText(saturday_list.get(0).getTimefrom1());
							satur_time2_to.setText(saturday_list.get(0).getTimeto1());
						}else {
							satur_status_desc1.setText("");
							satur_time1_from.setText("");
							satur_time1_to.setText("");
							satur_status_desc2.setText("");
							satur_time2_from.setText("");
							satur_time2_to.setText("");
						}
						LogUtils.d("===data7==="+sunday_list.size());

						// Sunday is the last day rendered; once it is done, the fetch has nothing
						// more to update.
						if(!sunday_list.isEmpty()&&sunday_list.size() <2&&sunday_list.get(0).getOrderdisplay().equals("1")){
							sun_status_desc1.setText(sunday_list.get(0).getStatus_desc1());
							sun_time1_from.setText(sunday_list.get(0).getTimefrom1());
							sun_time1_to.setText(sunday_list.get(0).getTimeto1());
						}else if (!sunday_list.isEmpty()&&sunday_list.size() <2&&sunday_list.get(0).getOrderdisplay().equals("2")){
							sun_status_desc2.setText(sunday_list.get(0).getStatus_desc1());
							sun_time2_from.setText(sunday_list.get(0).getTimefrom1());
							sun_time2_to.setText(sunday_list.get(0).getTimeto1());
						}else if(!sunday_list.isEmpty()&&sunday_list.size() ==2&&sunday_list.get(0).getOrderdisplay().equals("1")){
							sun_status_desc1.setText(sunday_list.get(0).getStatus_desc1());
							sun_time1_from.setText(sunday_list.get(0).getTimefrom1());
							sun_time1_to.setText(sunday_list.get(0).getTimeto1());
							sun_status_desc2.setText(sunday_list.get(1).getStatus_desc1());
							sun_time2_from.setText(sunday_list.get(1).getTimefrom1());
							sun_time2_to.setText(sunday_list.get(1).getTimeto1());
						}else if(!sunday_list.isEmpty()&&sunday_list.size() ==2&&sunday_list.get(0).getOrderdisplay().equals("2")){
							sun_status_desc1.setText(sunday_list.get(1).getStatus_desc1());
							sun_time1_from.setText(sunday_list.get(1).getTimefrom1());
							sun_time1_to.setText(sunday_list.get(1).getTimeto1());
							sun_status_desc2.setText(sunday_list.get(0).getStatus_desc1());
							sun_time2_from.setText(sunday_list.get(0).getTimefrom1());
							sun_time2_to.setText(sunday_list.get(0).getTimeto1());
						}else {
							sun_status_desc1.setText("");
							sun_time1_from.setText("");
							sun_time1_to.setText("");
							sun_status_desc2.setText("");
							sun_time2_from.setText("");
							sun_time2_to.setText("");

						}



					}
				} catch (JSONException e) {
					// A malformed response is told as a network error, and labels already on
					// screen keep their text.
					e.printStackTrace();
					Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
				}
			}

			// Network errors are told; cancellations are ignored. The screen keeps its current
			// contents.
			@Override
			public void onError(Throwable throwable, boolean b) {
				Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException e) {
			}
			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * 下周排版新增、修改
	 */
	private void next(String workdate,String week, String status, String status_desc, String timefrom
	,String timeto,String order){

		// Sends a create for one slot: the day's workdate and name, the status values, the times,
		// and order "1" or "2" for the slot.
		RequestParams params = new RequestParams(URL+"Home/Schedule/next_week_schedule_put");
		params.addHeader("content-type","application/json");
		params.addBodyParameter("projectid",projectid);
		params.addBodyParameter("shopid",shopid);
		params.addBodyParameter("userid",userid);
		params.addBodyParameter("workdate",workdate);
		params.addBodyParameter("week",week);
		// The values are sent under names ending in 1 whichever slot is saved; only order tells
		// which slot it is.
		params.addBodyParameter("status1",status);
		params.addBodyParameter("status_desc1",status_desc);
		params.addBodyParameter("timefrom1",timefrom);
		params.addBodyParameter("timeto1",timeto);
		params.addBodyParameter("order",order);
		// Posts asynchronously. onSuccess refetches without reading the reply body, so any reply
		// that reaches onSuccess, even one whose body reports a failure, leads to a refetch that
		// then shows the server's state.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				LogUtils.d(s);
				nextWeekSchedule();
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// On failure the labels keep the dialog's values and the lists are not refreshed.
				Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Updates an existing entry, using the same endpoint and fields as next plus the scheduleid
	 * taken from the day's list. The parameter shadows the field of the same name, so this method
	 * reads only the value passed in.
	 */
	private void changenext(String workdate,String week, String status, String status_desc, String timefrom
			,String timeto,String order,String scheduleid){

		RequestParams params = new RequestParams(URL+"Home/Schedule/next_week_schedule_put");
		params.addHeader("content-type","application/json");
		params.addBodyParameter("projectid",projectid);
		params.addBodyParameter("shopid",shopid);
		params.addBodyParameter("userid",userid);
		params.addBodyParameter("workdate",workdate);
		params.addBodyParameter("week",week);
		params.addBodyParameter("status1",status);
		params.addBodyParameter("status_desc1",status_desc);
		params.addBodyParameter("timefrom1",timefrom);
		params.addBodyParameter("timeto1",timeto);
		params.addBodyParameter("order",order);
		// This is the only field that separates an update request from a create request.
		params.addBodyParameter("scheduleid",scheduleid);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				LogUtils.d(s);
				// The refetch replaces the lists, so the next save of that day reads ids from the
				// server's reply instead of from the list used for this one.
				nextWeekSchedule();
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

}
