/*
 * Base for fragment activities: it injects the annotated layout and views, then calls initData.
 */
package qc.ibeacon.com.qc.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initData so injected views are ready for it.
        x.view().inject(this);
        initData();
    }
}
