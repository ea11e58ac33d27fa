/*
 * Base for support fragments. The layout and views are injected in onCreateView, and then
 * initListener and initData run in that order once the view exists.
 */
package qc.ibeacon.com.qc.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named by the fragment's annotation and returns its root as the
        // fragment view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after injection, so both hooks can use injected views; listeners are set before
        // data loads.
        initListener();
        initData();
    }
}
