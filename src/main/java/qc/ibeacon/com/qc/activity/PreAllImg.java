/*
 * Lets the user pick images from a grid and returns the chosen file paths to the caller. init
 * builds one list and hands that same list to both the adapter and GetAllImgUtil, then starts
 * loading the images. When the handler delivers message 11, the adapter is refreshed. On the
 * ensure button, the selected entries are collected and sent back under the extra "data" with
 * result code 1111.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.PreAllIMGAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.PreAllImgAndSelect;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.GetAllImgUtil;

@ContentView(R.layout.activity_pre_all_img)
public class PreAllImg extends BaseActivity {

    @ViewInject(R.id.gridview)
    private GridView gridView;

    private ArrayList<PreAllImgAndSelect> list;

    private PreAllIMGAdapter preAllIMGAdapter;
    private GetAllImgUtil getAllImgUtil;

    private ArrayList<String> selectList; // 放选中的图片
    private boolean isMultiselect = true;

    public static final int result = 1111; // 1111表示选择相册完成跳转回上一个页面

    @Override
    protected void init(Bundle savedInstanceState) {
        // Multi-select is the default when the extra is absent; PreReportImgActivity passes false
        // to get a single image.
        isMultiselect = getIntent().getExtras().getBoolean("isMultiselect", true);
        setTitle("相册");
        list = new ArrayList<PreAllImgAndSelect>();
        preAllIMGAdapter = new PreAllIMGAdapter(mContext, list);
        preAllIMGAdapter.setMultiselect(isMultiselect);
        // GetAllImgUtil is given the same list instance that the adapter displays, so case 11 only
        // needs notifyDataSetChanged.
        getAllImgUtil = new GetAllImgUtil(mContext, handler, list);
        getAllImgUtil.getImages();
        gridView.setAdapter(preAllIMGAdapter);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {

            case 11:// 获取到全部图片
                preAllIMGAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure:
                selectList = new ArrayList<String>();
                // Paths are collected in grid order; for example, if items 0 and 3 are selected,
                // the result holds those two paths in that order.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectList.add(list.get(i).getFileLocation());
                    }
                }
                if (selectList.size() == 0) {
                    SToast("请选择图片");
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("data", selectList);
                    // The custom result code, not RESULT_OK, marks completion;
                    // PreReportImgActivity matches on PreAllImg.result.
                    setResult(result, intent);
                    AppManager.getAppManager().finishActivity();
                }
                break;
        }
    }
}
