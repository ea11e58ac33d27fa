/*
 * Lists the shops of the current project sorted by pinyin and lets the user filter them by typing
 * or jump by letter from the side bar. Tapping a shop creates a report for it. shop_list fetches
 * the shops for the project stored under "ProjectID" plus the user id, computes each name's
 * pinyin, sorts them and builds the adapter; filterData later swaps filtered lists into that
 * adapter. A tap records the row in myPosition and sends report_add tagged CREATE, and
 * ObjectMessage reads the same row back to open MarkReportActivity with the new reportid.
 */
package qc.ibeacon.com.qc.activity;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.ChoseShopAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.SortModel;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.PingYinUtil;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;
import qc.ibeacon.com.qc.widget.CharacterParser;
import qc.ibeacon.com.qc.widget.ClearEditText;
import qc.ibeacon.com.qc.widget.PinyinComparator;
import qc.ibeacon.com.qc.widget.SideBar;

@ContentView(R.layout.activity_choseshop)
public class ChoseShopActivity extends BaseActivity {



    @ViewInject(R.id.country_lvcountry)
    private ListView choseListView;
    @ViewInject(R.id.filter_edit)
    private ClearEditText mClearEditText;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;

    private ChoseShopAdapter adapter;
    private CharacterParser characterParser;
    private List<SortModel> mSortList;
    private PinyinComparator pinyinComparator;
    /**
     * What-code that tags the report_add reply, matched in ObjectMessage.
     */
    private final int CREATE = 520;


    private String url = SharedPreferencesUtil.getString(this, "url", "");
    private String userid = SharedPreferencesUtil.getString(this, "ID", "");
    /**
     * This key is built from userid, so userid must be initialised above this line. For user 7 the
     * key read is "ProjectID7", the value checkproject in ChangeProjectActivity writes.
     */
    private String projectid = SharedPreferencesUtil.getString(this, "ProjectID"+userid, "");


    @Override
    protected void init(Bundle savedInstanceState) {
        
        setTitle("门店");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A position of -1 leaves the list where it is, as happens for a letter with no
                // section or before the shops have loaded.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    choseListView.setSelection(position);
                }
            }
        });

        choseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the tapped row for ObjectMessage, because the reply carries no shop. A
                // second tap before the first reply arrives overwrites it.
                myPosition = position;
                Bundle bundle = new Bundle();
                // The item comes from the adapter, which may hold a filtered list, so the position
                // is relative to the rows on screen.
                SortModel shop = (SortModel) adapter.getItem(position);
                bundle.putString("shopsystemname", shop.getShopname());
                bundle.putString("shopaddress", shop.getShopaddress());
                bundle.putString("projectid", shop.getProjectid());
                bundle.putString("userid", userid);
                bundle.putString("shopid", shop.getId());
                LogUtils.d(bundle.toString());

                //网路请求   创建报告
                HttpGet("Home/Qcreport/report_add?projectid=" + shop.getProjectid()
                        + "&userid=" + userid + "&shopid=" + shop.getId(),CREATE);
            }
        });

        // Without a stored project only a prompt is shown. Nothing is fetched, and the adapter
        // stays null.
        if (TextUtils.isEmpty(projectid)) {
            CToast("请先选择门店");
        } else {
            ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
            shop_list(projectid, userid);
        }


        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing before any shops have loaded is ignored, so filterData never runs with a
                // null mSortList.
                if (mSortList == null || mSortList.size() == 0)
                    return;
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private int myPosition = 0;

    @Override
    protected void ObjectMessage(Message msg) {

        switch (msg.what) {
            case CREATE:

                JSONObject jsonRoot = null;
                try {
                    jsonRoot = new JSONObject((String) msg.obj);

                    // Error "0" shows the server's msg, "1" opens MarkReportActivity, and other
                    // values do nothing. Any exception, such as a non-JSON reply or a missing
                    // reportid, shows the data-error toast.
                    if ("0".equals(jsonRoot.getString("error"))) {
                        SToast(jsonRoot.getString("msg"));
                    } else if ("1".equals(jsonRoot.getString("error"))) {
                        Bundle bundle = new Bundle();
                        // The row is looked up again by index in the adapter's current list at the
                        // time the reply arrives.
                        SortModel shop = (SortModel) adapter.getItem(myPosition);
                        bundle.putString("shopsystemname",shop.getShopname());
                        bundle.putString("shopaddress", shop.getShopaddress());
                        bundle.putString("projectid", shop.getProjectid());

                        bundle.putString("reportid", jsonRoot.getString("reportid"));
                        Log.e("reportid",jsonRoot.getString("reportid"));

                        bundle.putString("userid", userid);
                        Util.goActivity(mContext, MarkReportActivity.class, bundle, false);
                    } else {

                    }
                } catch (Exception e) {
                    SToast("返回数据错误");
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // Empty text restores the full list, and that same list object is then sorted in place.
        // Otherwise a shop is kept if its name contains the text or
        // characterParser.getSelling(name) starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mSortList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : mSortList) {
                String name = sortModel.getShopname();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Replaces the adapter's rows, which also changes what item clicks and the side bar
        // resolve to.
        adapter.updateListView(filterDateList);
    }

    private void shop_list(final String projectid, final String userid) {

        RequestParams params = new RequestParams(url + "Home/Qcreport/shop_list");

        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("userid", userid);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("-----shop_list:success-----"+s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only error "1" loads shops. Any other value leaves the list and adapter as
                    // they were, and a JSONException is only logged.
                    if (jsonObject.getString("error").equals("1")) {

                        LogUtils.d("****************");
                        Gson gson = new Gson();
                        mSortList = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<SortModel>>() {
                        }.getType());

                        for (SortModel sortModel : mSortList) {

                            LogUtils.d(sortModel.getShopname());
                            // Pinyin is set on every model before the sort below, which uses
                            // pinyinComparator.
                            sortModel.setPinyin(PingYinUtil.getPingYin(sortModel.getShopname().toString()));

                            LogUtils.d("拼音" + " =>" + "    " + sortModel.getPinyin());
                        }

                        Collections.sort(mSortList, pinyinComparator);
                        // Each load builds a new adapter over the full list, so any filter typed
                        // earlier is no longer applied even though its text stays in the box.
                        adapter = new ChoseShopAdapter(ChoseShopActivity.this, mSortList);
                        choseListView.setAdapter(adapter);


                        adapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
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
                LogUtils.d("-----shop_list:finished-----");
                // Closes the progress dialog opened before the shop_list call.
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }

    @Override
    protected void onStart() {
        LogUtils.d("++++++++");
        // onStart runs after init and again each time the screen returns, so with a project chosen
        // the shop list is reloaded every time. On first launch this follows the call in init, so
        // two requests are made.
        if (!TextUtils.isEmpty(projectid)) {
            ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
            shop_list(projectid, userid);
        }
        super.onStart();
    }
}
