/*
 * Shows the raw text passed in the "RcanUrl" extra under a result title.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

/**
 * Shows a scanned text that is not a project join link.
 */
@ContentView(R.layout.activity_qrcan)
public class QRcanActivity extends BaseActivity {
    @ViewInject(R.id.qrcan_tv)
    private TextView qrcan_tv;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("扫描结果");
        // A missing extra gives null, which TextView shows as empty text.
        qrcan_tv.setText(getIntent().getStringExtra("RcanUrl"));
    }

    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }
}
