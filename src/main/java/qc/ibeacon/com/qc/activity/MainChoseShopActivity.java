/*
 * Shows the shop list for the stored user and project, lets the user filter it by typing, and on a
 * confirmed pick records the chosen shop and returns it to the caller. init shows a progress
 * dialog and starts shoptList, whose reply fills list and builds the adapter; the search watcher
 * and filterData only act once list holds rows. Tapping a row opens a confirm dialog whose
 * positive button starts checkshop, writes the shop to preferences, sets result 2002 with the shop
 * name and finishes. Both requests read URL and the other preference-backed fields.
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
import android.widget.ListView;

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
import qc.ibeacon.com.qc.adapter.MainChoseShopAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.MainChoseShopModel;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.widget.CharacterParser;
import qc.ibeacon.com.qc.widget.ClearEditText;
import qc.ibeacon.com.qc.widget.SliderView;

@ContentView(R.layout.activity_mainchoseshop)
public class MainChoseShopActivity extends BaseActivity {

    @ViewInject(R.id.mainchoseshop_lv)
    private ListView shop_lv;
    @ViewInject(R.id.filter_edit)
    private ClearEditText search;

    /**
     * Server base address; each request path below is appended to it, so it needs a trailing
     * separator.
     */
    private String URL = SharedPreferencesUtil.getString(this, "url", "");
    private String userid = SharedPreferencesUtil.getString(this, "ID", "");
    /**
     * The project key is stored per user, so it is read with userid appended to "ProjectID".
     */
    private String projectid = SharedPreferencesUtil.getString(this, "ProjectID" + userid, "");

    private String username= SharedPreferencesUtil.getString(mContext, "username", "");

    /**
     * These beacon values fall back to "1" when nothing is stored and are only sent as parameters
     * by checkshop.
     */
    private String uuid = SharedPreferencesUtil.getString(mContext, "uuid", "1");
    private String major = SharedPreferencesUtil.getString(mContext, "major", "1");
    private String minor = SharedPreferencesUtil.getString(mContext, "minor", "1");
    private String txpower = SharedPreferencesUtil.getString(mContext, "txpower", "1");
    private String rssi = SharedPreferencesUtil.getString(mContext, "rssi", "1");

    private String ibeaconname= SharedPreferencesUtil.getString(mContext, "ibeaconname", "1");
    private String status= SharedPreferencesUtil.getString(mContext, "status", "1");
    public List<MainChoseShopModel> list;
    private MainChoseShopAdapter adapter;
    private CharacterParser characterParser;
    private SliderView mLastSlideViewWithStatusOn;
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("选择门店");
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        characterParser = CharacterParser.getInstance();
        ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
             // Runs asynchronously; list and adapter stay null until its reply succeeds.
             shoptList(userid, projectid);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipping while list is null or empty keeps filterData from walking a list that
                // has not loaded.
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


        shop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The item comes from the adapter rather than list, so after filtering the
                // position maps to the row actually shown.
                final MainChoseShopModel shop = (MainChoseShopModel) adapter.getItem(position);
                final AlertDialogUtils builder = new AlertDialogUtils(MainChoseShopActivity.this).builder();
                builder.setTitle("是否切换门店")
                        .setMsg(shop.getShopname())
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String shopid = shop.getId();
                                String shopname = shop.getShopname();
                                LogUtils.d("+++++++onclick++++++++"+shop.getId());
                                // The switch request is sent without waiting for its reply;
                                // preferences, result and finish happen right away.
                                checkshop(projectid,shopid,uuid,major,minor,txpower,rssi,status,ibeaconname, username,  userid);

                                // Stored both per user and under a plain key; MarkActivity reads
                                // the per-user "ShopID"+userid form.
                                SharedPreferencesUtil.putString(mContext, "ShopID"+userid, shop.getId());
                                SharedPreferencesUtil.putString(mContext, "shopname", shopname);
                                SharedPreferencesUtil.putString(mContext, "ShopID", shopid);
                                Intent intent = new Intent();
                                intent.putExtra("shop",shopname);
                                // The caller receives result code 2002 with the shop name under
                                // "shop".
                                MainChoseShopActivity.this.setResult(2002,intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel closes this screen too, with no result set.
                                finish();
                            }
                        }).show();

            }
        });
    }

    @Override protected void ObjectMessage(Message msg) {

    }

    @Override public void onClick(View v) {
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Rows whose shop name contains the text, or whose CharacterParser.getSelling form starts
        // with it, are kept; an empty text restores the full list.
        List<MainChoseShopModel> filterDateList = new ArrayList<MainChoseShopModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // The full list itself is handed to the adapter, not a copy.
            filterDateList = list;
        } else {
            filterDateList.clear();
            for (MainChoseShopModel sortModel : list) {
                String name = sortModel.getShopname();

                // For example, with names "North" and "South", typing "No" keeps only "North" by
                // the substring test.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }


    // 门店列表
    private void shoptList(String userid, String projectid) {
        LogUtils.d("------------");
        // Sends userid and projectid as body parameters on a GET and expects JSON with an "error"
        // field and a "data" array.
        RequestParams params = new RequestParams(URL + "Home/Project/project_checked");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("projectid", projectid);

        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d(s.toString()+"kkkklll");

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // In this protocol "1" marks success; any other value shows a toast and leaves
                    // the list unbuilt.
                    if (jsonObject.getString("error").equals("1")) {
                        Gson gson = new Gson();
                        // Gson maps each element of "data" to a MainChoseShopModel.
                        list = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<MainChoseShopModel>>() {
                        }.getType());

                        if (list != null && !list.isEmpty()) {
                            LogUtils.d(list.get(0).getShopaddress());
                        }
                    } else {
                        CToast("请先选择项目");
                        return;
                    }
                } catch (JSONException e) {
                    // A reply that is no JSON or lacks a key builds no adapter.
                    e.printStackTrace();
                    CToast("连接失败");
                    return;
                }


                // Built only on success, so adapter stays null when the reply fails or is
                // rejected.
                adapter = new MainChoseShopAdapter(MainChoseShopActivity.this,list);
                shop_lv.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

                // Closes the dialog opened in init whichever way the request ends.
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }


    // 切换门店
    private void checkshop(String projectid,String shopid,String uuid,String major,String minor,String txpower,String rssi,
                           String status,String ibeaconname,String username, String userid) {
        // Reports the chosen shop together with the stored beacon values, user name and user ID.
        RequestParams params = new RequestParams(URL + "Home/Project/shop_checked");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        params.addBodyParameter("uuid",uuid);
        params.addBodyParameter("major",major);
        params.addBodyParameter("minor",minor);
        params.addBodyParameter("txpower",txpower);
        params.addBodyParameter("rssi",rssi);
        params.addBodyParameter("status",status);
        params.addBodyParameter("ibeaconname",ibeaconname);
        params.addBodyParameter("username",username);

        params.addBodyParameter("userid", userid);


        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("点击连接后返回的数据",s);
                Gson gson = new Gson();
                  // The whole reply is mapped onto the Error model to read its "error" and "msg"
                  // fields.
                  qc.ibeacon.com.qc.model.Error errorbean  = gson.fromJson(s, qc.ibeacon.com.qc.model.Error.class);

                // Both "0" and "1" show the server's message; any other value shows a generic
                // failure toast.
                if ("0".equals(errorbean .getError())){
                    SToast(errorbean .getMsg());
                } else if("1".equals(errorbean .getError())){
                    SToast(errorbean .getMsg());
                }else {
                    CToast("连接失败");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are only logged; the screen has usually finished by the time this runs.
                LogUtils.d(throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
