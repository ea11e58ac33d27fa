/*
 * Loads the current shop's goods once when the fragment's data step runs and shows them in a list.
 * The request carries the project and shop ids saved for this user, along with the user id. A
 * reply whose error field is "1" is turned into SalesModel rows through Gson. Any other reply
 * shows its msg, and network errors or cancellation leave the screen unchanged.
 */
package qc.ibeacon.com.qc.fragment;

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
import qc.ibeacon.com.qc.adapter.SalesAdapter;
import qc.ibeacon.com.qc.base.BaseFragment;
import qc.ibeacon.com.qc.model.SalesModel;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * The goods of the current shop (commodity tab of SalesDataActivity).
 */
@ContentView(R.layout.fragment_commodity)
public class CommodityFragment extends BaseFragment {

    /**
     * These are read once when the fragment object is built, so a value saved later only takes
     * effect in a new fragment.
     */
    private String URL = SharedPreferencesUtil.getString(getActivity(), "url", "");
    private String userid = SharedPreferencesUtil.getString(getActivity(), "ID", "");

    @ViewInject(R.id.commodity_lv)
    private ListView commodity_lv;

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams(URL + "Home/Sales/sales_list");
        // The key is the text ProjectID joined to the user id, so user 42 reads ProjectID42 and
        // ShopID42, which keeps each user's project and shop apart.
        params.addBodyParameter("projectid", SharedPreferencesUtil.getString(getActivity(), "ProjectID" + userid, ""));
        params.addBodyParameter("shopid", SharedPreferencesUtil.getString(getActivity(), "ShopID" + userid, ""));
        params.addBodyParameter("userid", userid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // In this reply "1" marks success, and any other value shows msg and leaves
                    // the list as it was.
                    if (!jsonObject.getString("error").equals("1")) {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // data holds a JSON array as text, and Gson needs the TypeToken to build a
                    // List of SalesModel instead of raw maps.
                    List<SalesModel> list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<SalesModel>>() {
                    }.getType());
                    // A new adapter replaces the old one on each successful load.
                    commodity_lv.setAdapter(new SalesAdapter(getActivity(), list));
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
            }
        });
    }
}
