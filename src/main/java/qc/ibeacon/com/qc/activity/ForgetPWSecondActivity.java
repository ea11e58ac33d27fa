/*
 * Second password-recovery screen, whose confirm button closes it.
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
import qc.ibeacon.com.qc.config.AppManager;

@ContentView(R.layout.activity_forgetpwsecond)
public class ForgetPWSecondActivity extends BaseActivity {

    @ViewInject(R.id.forgetPW_confirm_BT)
    private Button forgetPW_confirm_BT;

    @Override
    protected void init(Bundle savedInstanceState) {

        forgetPW_confirm_BT.setOnClickListener(this);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

        AppManager.getAppManager().finishActivity();
    }
}
