/*
 * Lets the user edit a QC time text and hands it back to the screen that opened this one. The
 * caller must put the starting text under "qctime". Tapping the right-hand title button returns
 * the edited text and closes the screen.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

@ContentView(R.layout.activity_time)
public class TimeActivity extends BaseActivity {

    /**
     * The caller must check for result code 102. This code is separate from RESULT_OK.
     */
    private final int RESULT_CODE = 102;
    @ViewInject(R.id.time_et)
    private EditText time_et;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("QC时间");
        setRight("保存");
        this.time_et.requestFocus();
        // getExtras() is null when the starting Intent has no extras, so opening this screen
        // without a bundle fails here.
        this.time_et.setText(getIntent().getExtras().getString("qctime"));
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                Intent intent = new Intent();
                // The edited text goes back under the key "Thread", and the caller has to read it
                // under that key.
                intent.putExtra("Thread", this.time_et.getText().toString());
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.edit_LO:
                    // Tapping the edit area turns touch focus back on. The log line calls
                    // requestFocus a second time and prints whether focus was taken.
                    this.time_et.setFocusable(true);
                    this.time_et.setFocusableInTouchMode(true);
                    this.time_et.requestFocus();
                Log.e("isOK", "" + this.time_et.requestFocus());
                break;
        }
    }
}
