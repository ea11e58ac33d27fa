/*
 * Shows the projects a user belongs to and lets them switch the current one. init wires the
 * buttons and pull-to-refresh and loads the list through projectList. Tapping a row passes that
 * project's id to checkproject, which on confirmation writes the project, its first shop, status
 * and topic into SharedPreferences and calls Util.goResult with 3002. The add button opens
 * AddpopupWindow. A result with request code 1 either becomes a join request, whose reply
 * ObjectMessage shows as a toast, or is passed on to QRcanActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.ChangeProjectAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.ProjectModel;
import qc.ibeacon.com.qc.utils.AddpopupWindow;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

/**
 * 切换项目
 *
 */
@ContentView(R.layout.activity_project)
public class ChangeProjectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * what-code for mHandler: after a delay it redraws the list and stops the refresh spinner.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    @ViewInject(R.id.lv_project)
    private ListView lv_project;
    private ChangeProjectAdapter adapter;
    /**
     * Filled only by projectList, and the same list is handed to the adapter, so a clicked row
     * position indexes both alike.
     */
    private List<ProjectModel> list;

    private ProjectModel project;
    @ViewInject(R.id.back)
    private LinearLayout back;
    @ViewInject(R.id.add_IB)
    private ImageButton add_IB;
    @ViewInject(R.id.id_swipe_ly)
    private SwipeRefreshLayout mSwipeLayout;//下拉刷新

    /**
     * Read once when the activity object is built: the user id under "ID" and the base URL under
     * "url". A later change to either is not seen by checkproject or the refresh listener.
     */
    private String userid = SharedPreferencesUtil.getString(this,"ID","");
    private String url = SharedPreferencesUtil.getString(mContext,"url","");
    private static final String TAG = ChangeProjectActivity.class.getSimpleName();

    /**
     * Id of the project last tapped, kept for the log line after the request is sent.
     */
    private String projectid;
    @Override
    protected void init(Bundle savedInstanceState) {


        back.setOnClickListener(this);
        add_IB.setOnClickListener(this);



        LogUtils.d("------------" + userid);

        //网络请求
        projectList(userid);


        // Pull-to-refresh refetches from the server. The spinner is cleared in projectList's
        // onFinished rather than here.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                projectList(userid);

            }
        });

        lv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly, so this depends on list and the adapter
                // holding the same order.
                projectid = list.get(position).getId();

                // The choice is stored under the plain and the per-user "ProjectID" keys only in
                // checkproject, once the server confirms it.
                checkproject(userid, projectid);

                LogUtils.d(projectid);
            }
        });
    }

    private void checkproject(final String userid, final String projectid) {

        // Sent as a GET carrying userid and projectid as body parameters, like projectList.
        RequestParams params = new RequestParams(url + "Home/Project/project_checked");

        params.addHeader("content-type", "application/json");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("projectid", projectid);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Error "0" means this user has no shop in the project, and nothing is
                    // stored. Otherwise only the first entry of "data" becomes the
                    // current shop. An empty array throws JSONException, which shows the
                    // network-error toast.
                    if (jsonObject.getString("error").equals("0")) {
                        Toast.makeText(mContext, "当前项目没有当前用户负责的门店", Toast.LENGTH_SHORT).show();
                    } else {
                        String projectname = jsonObject.getString("projectname");
                        String topic = jsonObject.getString("topic");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject firstShop = jsonArray.getJSONObject(0);
                        String id = firstShop.getString("id");
                        String shopname = firstShop.getString("shopname");
                        String status = firstShop.getString("status");

                        // These keys get the user id appended, so user "7" writes "ShopID7" and so
                        // on. The plain "ProjectID", "status" and "topic" are shared by every user
                        // on the device.
                        SharedPreferencesUtil.putString(mContext,"ProjectID",projectid);
                        SharedPreferencesUtil.putString(mContext, "ProjectID"+SharedPreferencesUtil.getString(mContext,"ID",""), projectid);
                        SharedPreferencesUtil.putString(mContext, "ShopID"+SharedPreferencesUtil.getString(mContext,"ID",""), id);
                        SharedPreferencesUtil.putString(mContext, "ShopName"+SharedPreferencesUtil.getString(mContext,"ID",""), shopname);
                        SharedPreferencesUtil.putString(mContext, "status", status);
                        SharedPreferencesUtil.putString(mContext, "projectname" + SharedPreferencesUtil.getString(mContext, "ID", ""), projectname);

                        SharedPreferencesUtil.putString(mContext, "topic", topic);
                        // Reached only after every key above is written. goResult gets code 3002
                        // and no bundle, so the chosen project and shop travel only through
                        // preferences.
                        Util.goResult(mContext,null,3002);

                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A transport failure shows the network-error toast and stores nothing, so the
                // previous project stays current.
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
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
     * Tags the join request sent from onActivityResult, so ObjectMessage can pick out its reply.
     */
    private final int MSG_SAOYISAO = 456 ;
    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what){
            case MSG_SAOYISAO :
                // An empty payload is skipped. Otherwise the server's "msg" is shown, or "error"
                // when "msg" is empty; for example {"msg":"","error":"x"} shows x.
                if(!msg.obj.toString().isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if(jsonObject.getString("msg").isEmpty()){
                            SToast(jsonObject.getString("error"));
                        }else {
                            SToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                LogUtils.d("------onclick------");
                finish();
                break;
            case R.id.add_IB:
                // The popup is created anew on each tap and anchored under the add button.
                AddpopupWindow addPopWindow = new AddpopupWindow(this);
                addPopWindow.showPopupWindow(add_IB);

                break;
        }
    }

    private void projectList(String userid) {

        LogUtils.d("------------");

        // This local url shadows the field and is reread on every call, so a changed base URL
        // takes effect on the next refresh.
        String url = SharedPreferencesUtil.getString(this, "url", "");
        RequestParams params = new RequestParams(url + "Home/Project/project");

        params.addHeader("content-type", "application/json");
        params.addBodyParameter("userid", userid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(result.toString()+"kkkklll");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only error "1" counts as success. Any other value shows the no-project toast
                    // and returns before the adapter is touched, so the previous rows stay. A
                    // JSONException is only logged and still falls through to rebuilding the
                    // adapter with the current list.
                    if(!jsonObject.getString("error").equals("1")){
                        Toast.makeText(mContext,"未添加项目门店",Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<ProjectModel>>() {
                        }.getType());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mSwipeLayout.setColorSchemeResources(R.color.color_00000000);
                // A fresh adapter is built for each load instead of updating the existing one.
                adapter = new ChangeProjectAdapter(ChangeProjectActivity.this, list);
                lv_project.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh spinner started by the refresh listener in init.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     *
     * SwipeRefreshLayout下拉刷新
     */
    @Override
    public void onRefresh() {
        // This method waits 2000 ms and then redraws the current data through mHandler without
        // fetching. The listener installed in init is a separate object that refetches.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);

    }

    /**
     * Runs REFRESH_COMPLETE on the main thread: it redraws the existing adapter and hides the
     * spinner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    adapter.notifyDataSetChanged();
                    mSwipeLayout.setRefreshing(false);
                    break;
            }

        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            // For request code 1 the "result" extra is examined. Text containing the project-join
            // path gets "&userid=" plus the stored id appended, for example "&userid=7" for user
            // 7, and is sent through SaoYiSao tagged MSG_SAOYISAO. Any other text goes unchanged
            // to QRcanActivity under "RcanUrl", started again with request code 1.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    System.out.println(bundle.getString("result"));
                    if(bundle.getString("result").contains("service.example/app.php/Home/Project/project_join")){
                        bundle.putString("RcanUrl",bundle.getString("result")+"&userid="+ SharedPreferencesUtil.getString(this,"ID","") );
                        SaoYiSao(bundle.getString("result")+"&userid="+ SharedPreferencesUtil.getString(this,"ID","") ,MSG_SAOYISAO);

                    }else {
                        bundle.putString("RcanUrl",bundle.getString("result"));
                        Util.goActivityForResult(mContext,QRcanActivity.class,bundle,1,false);
                    }
                }
                break;
        }
    }

}
