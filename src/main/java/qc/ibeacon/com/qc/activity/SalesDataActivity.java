/*
 * Hosts two fragments declared in the layout, commodity and gift, and shows one at a time like
 * tabs. onCreate injects views through xUtils, then initData looks both fragments up by id and
 * commits a transaction that hides both and shows commodity. Each tab click starts a fresh
 * transaction that again hides both before showing the chosen one. The click then recolours the
 * labels and swaps the indicator images, so exactly one fragment is visible after any tab click.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.utils.LogUtils;

@ContentView(R.layout.activity_salesdata)
public class SalesDataActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.backfinish)
    private LinearLayout back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.gift_iv)
    private ImageView gift_iv;
    @ViewInject(R.id.commodity_iv)
    private ImageView commodity_iv;
    @ViewInject(R.id.commodity_tv)
    private TextView commodity_tv;
    @ViewInject(R.id.gift_tv)
    private TextView gift_tv;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, because title and the other annotated fields stay
        // null until it fills them.
        x.view().inject(this);
        initData();
    }

    protected void initData() {
        title.setText("数据采集");
        mFragments = new Fragment[2];
        fragmentManager = getSupportFragmentManager();
        // Both ids must be fragments declared in activity_salesdata, since the hide calls below
        // use both array slots.
        mFragments[0] = fragmentManager.findFragmentById(R.id.commodity);
        mFragments[1] = fragmentManager.findFragmentById(R.id.gift);

        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1]);
        fragmentTransaction.show(mFragments[0]).commit();
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click. In the backfinish case it is never committed, so
        // the activity finishes without touching the fragments.
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1]);
        switch (v.getId()) {
            //返回
            case R.id.backfinish:
                finish();
                break;
            case R.id.commodity_bt:
                LogUtils.d("====commodity====");
                fragmentTransaction.show(mFragments[0]).commit();
                commodity_iv.setVisibility(View.VISIBLE);
                gift_iv.setVisibility(View.INVISIBLE);
                // The selected tab gets color_00ADEF and the other gets color_333333; the gift
                // case mirrors this.
                commodity_tv.setTextColor(getResources().getColor(R.color.color_00ADEF));
                gift_tv.setTextColor(getResources().getColor(R.color.color_333333));
                break;
            case R.id.gift_bt:
                LogUtils.d("====gift====");
                fragmentTransaction.show(mFragments[1]).commit();
                commodity_iv.setVisibility(View.INVISIBLE);
                gift_iv.setVisibility(View.VISIBLE);
                commodity_tv.setTextColor(getResources().getColor(R.color.color_333333));
                gift_tv.setTextColor(getResources().getColor(R.color.color_00ADEF));
                break;
        }
    }
}
