/*
 * Message home screen activity whose layout and two title views are declared for injection through
 * xUtils annotations; the init, message and click hooks it overrides from BaseActivity have empty
 * bodies, so it adds no behaviour beyond showing the layout.
 */
package qc.ibeacon.com.qc.selrerix;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

/**
 * 页面作用：消息主页
 *
 */
@ContentView(R.layout.activity_message)
public class MessageAvtivity extends BaseActivity {
    /**
     * Typed as a TextView, so the view with this id must be one.
     */
    @ViewInject(R.id.titleImage_IV )
    private TextView titleImage_IV;

    @ViewInject(R.id.titleImage_ME )
    private ImageView titleImage_ME;
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {

    }

}
