// Stand-in for the QR-code scanner (camera) screen: the "scanned" text is typed in and returned under extra "result".
package qc.stub.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        result = new EditText(this);
        result.setHint("扫描结果");
        root.addView(result);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever was typed, even an empty string, with RESULT_OK; no camera
                // frame is read or decoded.
                setResult(RESULT_OK, new Intent().putExtra("result", result.getText().toString()));
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
