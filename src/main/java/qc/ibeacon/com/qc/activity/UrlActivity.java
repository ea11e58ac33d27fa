/*
 * Binds two checkboxes, one and two, from the change-URL layout. No messages or clicks are
 * handled, so the checkboxes do nothing here beyond their own toggling.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;

@ContentView(R.layout.activity_changeurl)
public class UrlActivity extends BaseActivity {

    @ViewInject(R.id.one)
    private CheckBox one;

    @ViewInject(R.id.two)
    private CheckBox two;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Sets the same layout that @ContentView already names for this activity.
        setContentView(R.layout.activity_changeurl);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
