/*
 * First password-recovery screen: its next button, wired in init, opens ForgetPWSecondActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_forgetpw)
public class ForgetPWActivity extends BaseActivity {


    @ViewInject(R.id.forgetPW_next_BT)
    private Button forgetPW_next_BT;

    @Override
    protected void init(Bundle savedInstanceState) {

        forgetPW_next_BT.setOnClickListener(this);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

        Util.goActivity(mContext,ForgetPWSecondActivity.class,new Bundle(),true);

    }
}
