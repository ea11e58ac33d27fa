/*
 * Edits a remark: the text field is filled from the "marks" extra, and the title bar's right
 * button ("保存") returns the edited text under the "second" extra with result code 101, then
 * closes. Leaving any other way sets no result here.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

//设置备注界面
@ContentView(R.layout.activity_remarks)
public class RemarksActivity extends BaseActivity {
    /**
     * Result code the caller checks to read back the "second" extra.
     */
    private final int RESULT_CODE = 101;
    @ViewInject(R.id.marks_et)private EditText marks;
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("备注");
        setRight("保存");
        marks.setText(getIntent().getExtras().getString("marks"));
        marks.setFocusable(true);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the right title button is handled; clicks on other views are ignored.
        switch (v.getId()){
            case R.id.right:
                Intent intent = new Intent();
                intent.putExtra("second",marks.getText().toString());
                setResult(RESULT_CODE, intent);
                finish();
                break;
        }
    }
}
