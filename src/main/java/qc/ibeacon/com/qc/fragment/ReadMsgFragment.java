/*
 * Fetches the user's messages from the server, shows them in a list, and opens the tapped one in
 * ReadMessageActivity. readList sends the project and user ids, parses the reply's "data" array
 * into the list field with Gson, and binds a new MyMessageAdapter over it on each reply. The list
 * field is shared between that callback and the item-click handler, which reads it by row
 * position. Swipe-to-refresh runs readList again.
 */
package qc.ibeacon.com.qc.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import qc.ibeacon.com.qc.activity.ReadMessageActivity;
import qc.ibeacon.com.qc.adapter.MyMessageAdapter;
import qc.ibeacon.com.qc.base.BaseFragment;
import qc.ibeacon.com.qc.model.MyMessageModel;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.fragment_readmsg)
public class ReadMsgFragment extends BaseFragment {

    /**
     * Read once in a field initializer when the fragment object is constructed, so every request
     * path is appended to that value and later changes to the stored "url" are not seen by this
     * instance.
     */
    private String URL = SharedPreferencesUtil.getString(getActivity(),"url","");

    @ViewInject(R.id.readmsg_lv)
    private ListView readmsg_lv;

    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stays null until the first "data" array is parsed. The click handler indexes it by row, so
     * it must be the same list the current adapter shows.
     */
    private List<MyMessageModel> list;
    private MyMessageAdapter myMessageAdapter;
    @Override
    protected void initListener() {
        readmsg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                // The row position works as a list index because the adapter is built over this
                // same list; the id goes to ReadMessageActivity under "readid" with request code
                // 1.
                bundle.putString("readid",list.get(position).getId());
                LogUtils.d("===1==="+list.get(position).getId());
                Util.goActivityForResult(getActivity(), ReadMessageActivity.class, bundle,1,false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                readList();
            }
        });
    }

    @Override
    protected void initData() {
        readList();
    }

    private void readList() {
        RequestParams params = new RequestParams(URL + "Home/Message/read_msg_list");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", SharedPreferencesUtil.getString(getActivity(),"ProjectID",""));
        params.addBodyParameter("userid",SharedPreferencesUtil.getString(getActivity(),"ID",""));
        x.http().get(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("===readlist==="+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // An "error" of "0" is the failure case: the server's "msg" is shown and list
                    // keeps its old contents, which are still handed to a new adapter below. Any
                    // other value leads to parsing "data".
                    if(jsonObject.getString("error").equals("0")){
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonObject.getString("data"),new TypeToken<List<MyMessageModel>>() {}.getType());
                    }
                    if (list != null && !list.isEmpty()) {
                        LogUtils.d(list.get(0).getId());
                    }
                    myMessageAdapter = new MyMessageAdapter(getActivity(),list);
                    readmsg_lv.setAdapter(myMessageAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "返回数据错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Stops the refresh spinner once the request has ended, so a failed pull still
                // clears it.
                refreshLayout.setRefreshing(false);
            }
        });
    }


}
