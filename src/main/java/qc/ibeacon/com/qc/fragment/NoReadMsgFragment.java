/*
 * Shows the current user's unread messages and fetches them again every time the fragment resumes
 * and on each pull-to-refresh. Tapping a row opens the reader with that message's id. This
 * fragment handles no result from the reader; coming back triggers onResume, and that reloads the
 * list. The swipe spinner is stopped once each request ends.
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
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

/**
 * Lists the unread messages. The list is loaded in onResume, so a message opened and read drops
 * out of it on return.
 */
@ContentView(R.layout.fragment_noread)
public class NoReadMsgFragment extends BaseFragment {

    /**
     * Read once when the fragment object is built.
     */
    private String URL = SharedPreferencesUtil.getString(getActivity(), "url", "");

    @ViewInject(R.id.noread_lv)
    private ListView noread_lv;

    @ViewInject(R.id.noread_refresh)
    private SwipeRefreshLayout refreshLayout;

    private List<MyMessageModel> list;

    @Override
    protected void initListener() {
        noread_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row's id is passed on under the key readid.
                bundle.putString("readid", list.get(position).getId());
                // The request code 1 is not checked in this class, because the refresh comes from
                // onResume instead.
                Util.goActivityForResult(getActivity(), ReadMessageActivity.class, bundle, 1, false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noreadList();
            }
        });
    }

    /**
     * Empty on purpose: loading happens in onResume, which also runs on the first display.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first display and again after returning from the reader.
        noreadList();
    }

    private void noreadList() {
        RequestParams params = new RequestParams(URL + "Home/Message/noread_msg_list");
        // The project id here comes from the plain ProjectID key, with no user id suffix, unlike
        // the shop tabs.
        params.addBodyParameter("projectid", SharedPreferencesUtil.getString(getActivity(), "ProjectID", ""));
        params.addBodyParameter("userid", SharedPreferencesUtil.getString(getActivity(), "ID", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only "0" counts as failure here; any other error value goes on to parse
                    // data.
                    if (jsonObject.getString("error").equals("0")) {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // list is replaced whole, so clicks index the rows of the latest reply.
                    list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<MyMessageModel>>() {
                    }.getType());
                    noread_lv.setAdapter(new MyMessageAdapter(getActivity(), list));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the spinner stops in
                // every case.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
