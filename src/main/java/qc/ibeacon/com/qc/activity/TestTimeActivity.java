/*
 * Opens a date-and-time picker when the textView3 label is tapped. init builds the picker once,
 * and onClick only shows it.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

@ContentView(R.layout.activity_test_time)
public class TestTimeActivity extends BaseActivity {


    @ViewInject(R.id.textView3)
    private TextView tvTime;


    TimePickerView pvTime;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Type.ALL shows date and time wheels. The wheels don't wrap around, and the picker can be
        // cancelled.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        // The starting value is the time at which init ran, not the time of the later tap.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        tvTime.setOnClickListener(this);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.textView3:

                pvTime.show();
                break;
        }
    }
}
