/*
 * Lists the stored user's project reports, filters them by shop name as the user types, and opens
 * a report's detail screen on tap. init shows a progress dialog and calls report_list, whose reply
 * fills list, builds the adapter and attaches the item click handler. Tapping a row only navigates
 * when no row is slid sideways, and it starts MarkReportActivity with request code 1001;
 * onActivityResult reloads the list when that screen returns 1002 with refresh "1". The right-hand
 * "添加" action opens ChoseShopActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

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

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.MarkAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.MarkModel;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;
import qc.ibeacon.com.qc.widget.CharacterParser;
import qc.ibeacon.com.qc.widget.ClearEditText;
import qc.ibeacon.com.qc.widget.SilderListView;
import qc.ibeacon.com.qc.widget.SliderView;

@ContentView(R.layout.activity_mark)
public class MarkActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    @ViewInject(R.id.mark_lv)
    private SilderListView mark_lv;
    @ViewInject(R.id.mark_back)
    private TextView mark_back;
    private String URL= SharedPreferencesUtil.getString(this,"url","");
    private String userid=SharedPreferencesUtil.getString(this,"ID","");
    /**
     * Project and shop keys are stored per user, so userid is appended to each key.
     */
    private String projectid= SharedPreferencesUtil.getString(this,"ProjectID"+userid,"");
    private String shopid=SharedPreferencesUtil.getString(this,"ShopID"+userid,"");
    private MarkAdapter adapter;
    public List<MarkModel> list;
    @ViewInject(R.id.filter_edit)
    private ClearEditText search;
    private CharacterParser characterParser;
    private SliderView mLastSlideViewWithStatusOn;


    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("项目报告");
        setRight("添加");
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        characterParser = CharacterParser.getInstance();
        LogUtils.d("----"+projectid+"----"+userid+"----"+shopid+"----");
           ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
        report_list(projectid,userid);



        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering waits until report_list has filled list with at least one row.
                if (list == null||list.size()==0){
                    return;
                }
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
  

    }
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Same rule as the shop screen: substring of the shop name or a prefix of its
        // CharacterParser.getSelling form; empty text restores the full list.
        List<MarkModel> filterDateList = new ArrayList<MarkModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (MarkModel sortModel : list) {
                String name = sortModel.getShopname();

                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }


    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles only the id of the title bar's right action.
            case R.id.right:
                Util.goActivity(this,ChoseShopActivity.class,null,false);
                break;
        }

    }
    //项目报告列表
    private void report_list(String projectid,String userid) {
        // Sends projectid and userid and expects JSON with "error" and a "data" array of reports.
        RequestParams params=new RequestParams(URL+"Home/Qcreport/report_list");
        Log.e("获取门店url",URL+"Home/Qcreport/report_list");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("userid", userid);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("-----report_list-----"+s.toString());
                JSONObject jsonObject=null;
                try {
                    jsonObject = new JSONObject(s);
                    // On success the placeholder view is hidden and the list shown; otherwise only
                    // the list is hidden and the load stops there.
                    if (jsonObject.getString("error").equals("1")) {
                        mark_back.setVisibility(View.GONE);
                        mark_lv.setVisibility(View.VISIBLE);
                    } else {
                        mark_lv.setVisibility(View.GONE);
                        return;
                    }
                        Gson gson = new Gson();
                        // Any exception while parsing, including a missing "data" array, lands in
                        // the catch below and leaves the old adapter in place.
                        list=gson.fromJson(jsonObject.getJSONArray("data").toString(),new TypeToken<List<MarkModel>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                    return;
                }
                    // A new adapter replaces the old one on every successful load, which is how a
                    // refresh reaches the screen.
                    adapter=new MarkAdapter(MarkActivity.this,list);
                mark_lv.setAdapter(adapter);
                mark_lv.setOnItemClickListener(MarkActivity.this);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog shown before each call, both from init and from
                // onActivityResult.
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }
    //点击item跳转下一页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int offx = 0;
        // Adds up the horizontal scroll of every visible row; a slid-open row makes the total
        // non-zero.
        for (int i = 0; i < mark_lv.getChildCount(); i++) {
            offx += mark_lv.getChildAt(i).getScrollX();
        }
        // For example, one row slid 120 pixels gives offx 120, so the tap is ignored instead of
        // opening the report.
        if (offx == 0){
            Bundle bundle = new Bundle();
            // Read through the adapter so the position matches the filtered rows shown.
            MarkModel report = (MarkModel) adapter.getItem(position);
            bundle.putString("shopsystemname",report.getShopname());
            bundle.putString("shopaddress",report.getAddress());
            bundle.putString("projectid",report.getProjectid());
            bundle.putString("reportid",report.getId());
            bundle.putString("userid",userid);
            Util.goActivityForResult(mContext,MarkReportActivity.class,bundle,1001,false);
        }


    }

    /**
     *是否需要更新列表
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1001:
                switch (resultCode){
                    case 1002:
                        LogUtils.d(data.getStringExtra("refresh"));
                        // Reloads only for request 1001, result 1002 and a "refresh" extra of "1";
                        // the dialog is reopened because report_list's finish step closes it.
                        if (data.getStringExtra("refresh").equals("1")){
                            ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
                            report_list(projectid,userid);
                        }
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
