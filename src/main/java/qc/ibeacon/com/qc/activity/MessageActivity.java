/*
 * Shows a messages screen with two fragments declared in the layout and switches between them when
 * the tab buttons are clicked, or closes on the back button. onCreate injects the annotated views
 * through xUtils and then calls initData, which looks up both fragments and leaves only the first
 * one visible. onClick repeats the same hide-both-then-show-one transaction and recolours the tab
 * labels and indicator images to match the chosen tab.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;

@ContentView(R.layout.activity_message)
public class MessageActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.noread_tv)
    private TextView noread_tv;
    @ViewInject(R.id.read_tv)
    private TextView read_tv;
    @ViewInject(R.id.noread_iv)
    private ImageView noread_iv;
    @ViewInject(R.id.read_iv)
    private ImageView read_iv;

    /**
     * Index 0 holds the frag_noread fragment and index 1 the frag_read fragment; onClick relies on
     * this order when choosing which one to show.
     */
    private Fragment[] mFragments;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection also applies the layout named by @ContentView, so it has to run before
        // initData, which writes to the injected title and looks up fragments in that layout.
        x.view().inject(this);
        initData();
    }

    // init views
    protected void initData() {
        title.setText("我的消息");

        mFragments = new Fragment[2];
        fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager
                .findFragmentById(R.id.frag_noread);
        mFragments[1] = fragmentManager
                .findFragmentById(R.id.frag_read);
        // Both fragments are hidden and only the first is shown, so the screen opens on the unread
        // tab.
        fragmentTransaction = fragmentManager
                .beginTransaction().hide(mFragments[0])
                .hide(mFragments[1]);
        fragmentTransaction.show(mFragments[0])
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Each click starts a fresh transaction that hides both fragments first, so whichever tab
        // is chosen ends up as the only visible fragment.
        fragmentTransaction = fragmentManager
                .beginTransaction().hide(mFragments[0])
                .hide(mFragments[1]);
        switch (v.getId()) {
            case R.id.noread_bt:
                fragmentTransaction.show(mFragments[0]).commit();
                noread_iv.setVisibility(View.VISIBLE);
                read_iv.setVisibility(View.INVISIBLE);
                // The selected tab gets color_00ADEF text and a visible indicator, while the other
                // tab gets color_333333 text and an invisible indicator.
                noread_tv.setTextColor(getResources().getColor(R.color.color_00ADEF));
                read_tv.setTextColor(getResources().getColor(R.color.color_333333));
                break;
            case R.id.read_bt:
                fragmentTransaction.show(mFragments[1]).commit();
                noread_iv.setVisibility(View.INVISIBLE);
                read_iv.setVisibility(View.VISIBLE);
                noread_tv.setTextColor(getResources().getColor(R.color.color_333333));
                read_tv.setTextColor(getResources().getColor(R.color.color_00ADEF));
                break;

            case R.id.backfinish:
                finish();
                break;
        }

    }
}
