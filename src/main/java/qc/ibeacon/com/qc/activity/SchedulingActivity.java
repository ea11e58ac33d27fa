/*
 * Switches between this-week and next-week schedule fragments from a drop-down menu. initData,
 * called by the base class, finds both fragments declared in the layout, shows this week first and
 * builds the popup once through showPop. Tapping the popwindow view toggles the popup and dims the
 * activity window to half opacity. Each menu button swaps the visible fragment, retitles the bar
 * and hides or shows the "设置" action, which opens SchedulingSettingActivity and is visible only
 * for next week. However the popup closes, its dismiss listener restores full opacity.
 */
package qc.ibeacon.com.qc.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseFragmentActivity;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_scheduling)
public class SchedulingActivity extends BaseFragmentActivity {
    @ViewInject(R.id.popwindow)
    private LinearLayout popuwindow;
    @ViewInject(R.id.backfinish)
    private LinearLayout backfinish;
    @ViewInject(R.id.right)
    private TextView right;
    @ViewInject(R.id.title)
    private TextView titlebar;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Fragment[] mFragments;


    @Override
    protected void initData() {
        right.setText("设置");
        // Starts hidden because this week is shown first; only the next-week button makes it
        // visible.
        right.setVisibility(View.INVISIBLE);
        mFragments = new Fragment[2];
        fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.thisweek);
        mFragments[1] = fragmentManager.findFragmentById(R.id.nextweek);
        //对FragmentTransaction进行管理。隐藏全部的Fragment
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1]);
        fragmentTransaction.show(mFragments[0]).commit();
        // showPop must run after mFragments is filled, because its button handlers hide and show
        // both array slots.
        showPop();

        //返回
        backfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.goActivity(SchedulingActivity.this, SchedulingSettingActivity.class, null, false);
            }
        });
    }

    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_popuwindow, null);
        Button thisweek_btn = (Button) view.findViewById(R.id.thisweek_btn);//本周排班
        Button nextweek_btn = (Button) view.findViewById(R.id.nextweek_btn);//下周排班
        // Built once and captured by all the listeners below, so the same window is reused for
        // every open.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup can dismiss it. That dismissal fires the dismiss listener, which undoes the
        // dimming.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        popuwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // Anchored below the tapped view, shifted 30 px left and 20 px down.
                    pop.showAsDropDown(view, -30, 20);
                    backgroundAlpha(0.5f);
                }
            }
        });

        //本周排班
        thisweek_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fragments are hidden before one is shown, so the result does not depend on
                // which was visible before.
                fragmentTransaction = fragmentManager.beginTransaction()
                        .hide(mFragments[0])
                        .hide(mFragments[1]);
                fragmentTransaction.show(mFragments[0]).commit();
                right.setVisibility(View.INVISIBLE);
                titlebar.setText("本周排班");
                pop.dismiss();
                backgroundAlpha(1f);
                LogUtils.d("=======thisweek=====");
            }
        });

        //下周排班
        nextweek_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentTransaction = fragmentManager.beginTransaction()
                        .hide(mFragments[0])
                        .hide(mFragments[1]);
                fragmentTransaction.show(mFragments[1]).commit();
                titlebar.setText("下周排班");
                right.setText("设置");
                right.setVisibility(View.VISIBLE);
                pop.dismiss();
                backgroundAlpha(1f);
                LogUtils.d("=======nextweek=====");
            }
        });
        pop.setOnDismissListener(new poponDismissListener());
    }

    /**
     * Sets the alpha of the whole activity window, from 0.0 transparent to 1.0 opaque. Opening the
     * popup passes 0.5f and every close path passes 1f.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Registered once in showPop. It covers closes that no button handler sees, such as a tap
     * outside the popup, so the window is never left dimmed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        //在dismiss中恢复透明度
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
