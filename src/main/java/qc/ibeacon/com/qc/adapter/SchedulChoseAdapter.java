package qc.ibeacon.com.qc.adapter;

import android.content.Context;

import java.util.List;

import qc.ibeacon.com.qc.model.SchedulSettingModel;

/**
 * Shift types to pick from for a next-week slot; rows as in the shift settings.
 */
public class SchedulChoseAdapter extends SchedulSettingAdapter {

    public SchedulChoseAdapter(Context context, List<SchedulSettingModel> list) {
        super(context, list);
    }
}
