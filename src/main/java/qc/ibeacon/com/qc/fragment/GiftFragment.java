/*
 * Loads the current shop's gifts and shows them in a list, reusing the same per-user project and
 * shop keys as the commodity tab. Tapping a row sends that gift's id and its in and out counts to
 * the editing screen as extras and waits for its result. The list is reloaded only when that
 * screen returns result 1008. On a reply, error "1" means success, and any other value shows msg
 * and keeps the current rows.
 */
package qc.ibeacon.com.qc.fragment;

import android.content.Intent;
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
import qc.ibeacon.com.qc.activity.MaterialGiftActivity;
import qc.ibeacon.com.qc.adapter.GiftAdapter;
import qc.ibeacon.com.qc.base.BaseFragment;
import qc.ibeacon.com.qc.model.GiftModel;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * The gifts and materials of the current shop (gift tab of SalesDataActivity). A row opens
 * MaterialGiftActivity, whose result 1008 reloads the list.
 */
@ContentView(R.layout.fragment_gift)
public class GiftFragment extends BaseFragment {

    /**
     * This request code lets onActivityResult tell the edit screen's reply apart from any other
     * result that reaches this fragment.
     */
    private static final int EDIT_GIFT = 1;
    private String URL = SharedPreferencesUtil.getString(getActivity(), "url", "");
    /**
     * Read once when the object is built; its value is also appended to the ProjectID and ShopID
     * keys.
     */
    private String userid = SharedPreferencesUtil.getString(getActivity(), "ID", "");

    @ViewInject(R.id.gift_lv)
    private ListView gift_lv;

    /**
     * This field is set only by a successful reply, and the same list goes to the adapter, so
     * click positions index exactly the rows on screen.
     */
    private List<GiftModel> list;

    @Override
    protected void initListener() {
        gift_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row position to pick the gift, so this relies on list being the
                // adapter's current data.
                GiftModel gift = list.get(position);
                Intent intent = new Intent(getActivity(), MaterialGiftActivity.class);
                intent.putExtra("id", gift.getId());
                intent.putExtra("goods_in", gift.getGoods_in());
                intent.putExtra("goods_out", gift.getGoods_out());
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, EDIT_GIFT);
            }
        });
    }

    @Override
    protected void initData() {
        giftList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass. A back press returns RESULT_CANCELED (0), so it keeps the current
        // list without a reload.
        if (requestCode == EDIT_GIFT && resultCode == 1008) {
            giftList();
        }
    }

    /**
     * Called both on first load and after an edit, so a reload sends the same parameters as the
     * first request.
     */
    private void giftList() {
        RequestParams params = new RequestParams(URL + "Home/Gift/gift_list");
        params.addBodyParameter("projectid", SharedPreferencesUtil.getString(getActivity(), "ProjectID" + userid, ""));
        params.addBodyParameter("shopid", SharedPreferencesUtil.getString(getActivity(), "ShopID" + userid, ""));
        params.addBodyParameter("userid", userid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only "1" counts as success, and any other value shows msg and returns before
                    // list is touched.
                    if (!jsonObject.getString("error").equals("1")) {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // list is replaced, not updated in place, and the adapter below is then built
                    // from the new list.
                    list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<GiftModel>>() {
                    }.getType());
                    gift_lv.setAdapter(new GiftAdapter(getActivity(), list));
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
