/*
 * Lists a project's images in a grid, with an optional filter by image type, and opens the upload
 * and edit screens from it. init reads the current project id from shared preferences and, if one
 * is set, requests the type list. Handling that response also requests the unfiltered image list,
 * whose response rebuilds imgList in place and creates the adapter on first use. Choosing a type
 * reloads the list with that type. Pull to refresh and a child result of 520 also reload it, using
 * the type stored in whichType.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.PrePictureAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ImgType;
import qc.ibeacon.com.qc.bean.UploadImgInfo;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;
import qc.ibeacon.com.qc.utils.UtilUpdatePicture;

@ContentView(R.layout.activity_pre_picture)
public class PreviewPictureActivity extends BaseActivity {

    @ViewInject(R.id.gridview)
    private GridView gridView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    PrePictureAdapter adapter = null;

    UtilUpdatePicture updatePicture;

    @ViewInject(R.id.img_type)             //类型选择
    private TextView img_type;

    @ViewInject(R.id.no_img)
    TextView no_img;

    private final int GET_IMG_LIST = 520;  //获取图片资源
    private final int GET_IMG_TYPE_LIST = 521; //照片类型

    String projectid;

    ArrayList<UploadImgInfo> imgList = null;

    ArrayList<ImgType> imgTypeList;

    private String whichType = ""; // 获取图片资源的类型

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("项目图片");
        setRight("上传");
        imgTypeList = new ArrayList<ImgType>();
        updatePicture = new UtilUpdatePicture(this);
        // The project id is stored per user, under "ProjectID" followed by the saved "ID". A value
        // of "-1" means no project is chosen; in that case nothing is loaded and no refresh
        // listener is set.
        projectid = SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "-1");
        if (projectid.equals("-1")) {
            SToast("请先选择项目门店");
        } else {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once rather than when the reload answers; the
                    // request reuses whichType, which stays empty until a type is chosen.
                    swipeRefreshLayout.setRefreshing(false);
                    HttpGet("Home/Photo/photo_list?projectid=" + projectid+ "&typeid=" + whichType, GET_IMG_LIST);
                }
            });
            HttpGet("Home/Photo/photo_type?projectid=" + projectid, GET_IMG_TYPE_LIST);
        }

    }


    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case GET_IMG_LIST:
                Log.e("解析图片", "解析图片");
                try {
                    // The list object is cleared and reused rather than replaced, because the
                    // adapter and the item click listener hold this instance.
                    if (imgList == null) {
                        imgList = new ArrayList<UploadImgInfo>();
                    } else {
                        imgList.clear();
                    }

                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    String error = jsonRoot.getString("error");
                    // An "error" of "1" marks success here; any other value leaves the list empty,
                    // so the check further down also shows the placeholder.
                    if ("1".equals(error)) {
                        JSONArray jsonArray = jsonRoot.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            UploadImgInfo img = new UploadImgInfo();
                            // The server returns relative paths, so the absolute URL is built by
                            // prefixing Constants.IMG_URL.
                            img.setFilelocation(Constants.IMG_URL + jsonObject.getString("filelocation"));
                            img.setFiletype(jsonObject.getString("filetype"));
                            img.setId(jsonObject.getString("id"));
                            img.setFiletypeid(jsonObject.getString("filetypeid"));
                            img.setImg_thumb(jsonObject.getString("img_thumb"));
                            imgList.add(img);

                        }
                    } else {
                        no_img.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                }
                // The adapter and its click listener are created on the first response only; later
                // responses just notify the adapter of the rebuilt list.
                if (adapter == null) {
                    adapter = new PrePictureAdapter(mContext, imgList);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bundle bundle = new Bundle();

                            bundle.putString("filelocation", imgList.get(position).getFilelocation());
                            bundle.putString("filetype", imgList.get(position).getFiletype());
                            bundle.putString("typeid", imgList.get(position).getFiletypeid());
                            bundle.putString("imagesid", imgList.get(position).getId());
                            bundle.putString("projectid", projectid);
                            // The position is passed as text. The child opens with request code 1,
                            // and if it returns result code 520, onActivityResult reloads the
                            // list.
                            bundle.putString("position", "" + position);

                            Util.goActivityForResult(mContext, EditPictureActivity.class, bundle, 1, false);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (imgList.size() == 0) {
                    no_img.setVisibility(View.VISIBLE);
                } else {
                    no_img.setVisibility(View.GONE);
                }

                break;

            case GET_IMG_TYPE_LIST:
                imgTypeList = new ArrayList<ImgType>();
                try {
                    Log.e("解析类型", "解析类型");
                    // The unfiltered list request is sent before this response is parsed, so it
                    // goes out even if parsing fails.
                    HttpGet("Home/Photo/photo_list?projectid=" + projectid, GET_IMG_LIST); //解析图片
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    String error = jsonRoot.getString("error");
                    if ("1".equals(error)) {
                        JSONArray jsonArray = jsonRoot.getJSONArray("data");


                        // A 全部 entry with id "0" is always put first, so it is choice 0 in the
                        // dialog; the server's types follow in their returned order.
                        ImgType imgType = new ImgType();
                        imgType.setFiletype("全部");
                        imgType.setId("0");
                        imgTypeList.add(imgType);


                        for (int i = 0; i < jsonArray.length(); i++) {
                            ImgType imgType1 = new ImgType();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgType1.setFiletype(jsonObject.getString("filetype"));
                            imgType1.setId(jsonObject.getString("id"));
                            imgTypeList.add(imgType1);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                }


                break;
            case 1062:  //选择类型筛选
                // msg.obj is an index into imgTypeList, which has the same order as the typeNames
                // shown in the dialog.
                int which = (Integer) msg.obj;
                img_type.setText(imgTypeList.get(which).getFiletype());
                // The type id is kept so that pull to refresh and reloads after a child result use
                // the same filter.
                whichType = imgTypeList.get(which).getId();
                HttpGet("Home/Photo/photo_list?projectid=" + projectid + "&typeid=" + imgTypeList.get(which).getId(), GET_IMG_LIST);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right: //上传图片
                Util.goActivityForResult(mContext, UploadIMG.class, null, 1, false);
                break;
            case R.id.img_type:
                // Names are copied in list order so a dialog index maps straight back to
                // imgTypeList; if no types have loaded, the count is 0 and the dialog is skipped.
                String[] typeNames = new String[imgTypeList.size()];
                int count = imgTypeList.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        typeNames[i] = imgTypeList.get(i).getFiletype();
                    }
                    showClickDialog(typeNames);
                } else {
                    SToast("无可筛选的类别");
                }

                break;

        }
    }

    private void showClickDialog(String[] typeNames) {
        getMyDialog("照片类型", typeNames);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("resultCode", "resultCode=" + resultCode);
        // A result code of 520 reloads the list with the current filter; any other result leaves
        // the grid as it is.
        if (resultCode == 520) {  //更新图片
            HttpGet("Home/Photo/photo_list?projectid=" + projectid + "&typeid=" + whichType, GET_IMG_LIST);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
