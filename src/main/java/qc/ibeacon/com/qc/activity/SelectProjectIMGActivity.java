/*
 * Browses a project's uploaded images in a grid, filterable by image type, and returns a tapped
 * image's details to the caller. init resolves the project id from preferences keyed by the
 * current user ID. If an id is set, it fires two HttpGet requests whose responses come back
 * through ObjectMessage by message code: the type list for the filter dialog and the image list
 * for the grid. The grid adapter is created on the first image response and afterwards only
 * notified, because later responses refill the same imgList. Pull-to-refresh and the type dialog
 * both reload images, filtered by whichType.
 */
package qc.ibeacon.com.qc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
public class SelectProjectIMGActivity extends BaseActivity {
    @ViewInject(R.id.gridview)
    private GridView gridView;


    PrePictureAdapter adapter=null;
    ArrayList<UploadImgInfo> imgList=null;
    String projectid;
    /**
     * Message codes for HttpGet responses routed to ObjectMessage. GET_IMG_LIST is also used as
     * the result code in goResult.
     */
    private final int GET_IMG_LIST=520;
    private final int GET_IMG_TYPE_LIST=521;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.img_type)
    private TextView img_type;
    private String whichType="";
    ArrayList<ImgType> imgTypeList;
    UtilUpdatePicture updatePicture;
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("项目图片");
        imgTypeList=new ArrayList<>();
        updatePicture=new UtilUpdatePicture(this);
        // The key joins "ProjectID" with the stored user ID, so each user keeps a separate
        // project. "-1" means none is chosen; in that case nothing is loaded and no refresh
        // listener is set.
        projectid= SharedPreferencesUtil.getString(mContext,"ProjectID"+
                SharedPreferencesUtil.getString(mContext,"ID",""),"-1");
        if (projectid.equals("-1")){
            SToast("请先选择项目门店");
        }else {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once, before the reload is even sent, so it never
                    // waits on the response.
                    swipeRefreshLayout.setRefreshing(false);
                    // whichType starts empty, so a refresh before any filter is chosen sends an
                    // empty typeid. After a choice it repeats that type's id, which is "0" for 全部.
                    HttpGet("Home/Photo/photo_list?projectid=" + projectid+"&typeid="+whichType,GET_IMG_LIST);
                }
            });
            // The first load sends no typeid parameter at all.
            HttpGet("Home/Photo/photo_list?projectid=" + projectid,GET_IMG_LIST);
            HttpGet("Home/Photo/photo_type?projectid=" + projectid,GET_IMG_TYPE_LIST);
        }

    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what){
            case GET_IMG_TYPE_LIST:
                // The list is rebuilt on every type response. A response whose error is not "1"
                // therefore leaves an empty list, and the filter click then reports there is
                // nothing to filter.
                imgTypeList=new ArrayList<>();
                try {

                    JSONObject jsonRoot=new JSONObject((String) msg.obj);
                    // For these endpoints "1" in the error field means success.
                    if ("1".equals(jsonRoot.getString("error"))){
                        JSONArray jsonArray=jsonRoot.getJSONArray("data");
                        // A synthetic 全部 entry with id "0" is added first. Dialog index 0 then
                        // means all types and index i+1 maps to the server's i-th type; for three
                        // server types, the dialog offers four items.
                        ImgType imgType=new ImgType();
                        imgType.setFiletype("全部");
                        imgType.setId("0");
                        imgTypeList.add(imgType);
                        for (int i=0;i<jsonArray.length();i++){
                            ImgType type=new ImgType();
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            type.setFiletype(jsonObject.getString("filetype"));
                            type.setId(jsonObject.getString("id"));
                            imgTypeList.add(type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                }
                break;
            case GET_IMG_LIST:
                try {
                    // The list is cleared in place rather than replaced. The adapter was built
                    // once with this list, and the click listener reads it by position, so both
                    // see the new contents.
                    if (imgList==null){
                        imgList=new ArrayList<>();
                    }else {
                        imgList.clear();
                    }
                    JSONObject jsonRoot=new JSONObject((String) msg.obj);
                    if ("1".equals(jsonRoot.getString("error"))){
                        JSONArray jsonArray=jsonRoot.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            UploadImgInfo img=new UploadImgInfo();
                            // Server paths are prefixed with Constants.IMG_URL, and the joined
                            // string is what the grid and the caller receive.
                            img.setFilelocation(Constants.IMG_URL +jsonObject.getString("filelocation"));
                            img.setFiletype(jsonObject.getString("filetype"));
                            img.setId(jsonObject.getString("id"));
                            img.setFiletypeid(jsonObject.getString("filetypeid"));
                            img.setImg_thumb(jsonObject.getString("img_thumb"));
                            imgList.add(img);
                        }
                    }else {
                        // The list is already cleared, so the grid is told before leaving.
                        SToast("该项目门店暂无图片");
                        if (adapter!=null) adapter.notifyDataSetChanged();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                    if (adapter!=null) adapter.notifyDataSetChanged();
                    return;
                }
                // The adapter and click listener are attached only once; each later successful
                // response just calls notifyDataSetChanged.
                if (adapter==null) {
                    adapter = new PrePictureAdapter(mContext,imgList);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle=new Bundle();
                            bundle.putString("filelocation",imgList.get(position).getFilelocation());
                            bundle.putString("filetype",imgList.get(position).getFiletype());
                            bundle.putString("typeid",imgList.get(position).getFiletypeid());
                            bundle.putString("imagesid",imgList.get(position).getId());
                            bundle.putString("projectid",projectid);
                            // The position is passed as a string like the other values, for
                            // example "3" for the fourth grid item.
                            bundle.putString("position",position+"");
                            // Sends the bundle back through Util.goResult with GET_IMG_LIST (520)
                            // as the code.
                            Util.goResult(mContext,bundle,GET_IMG_LIST);
                        }
                    });
                }else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                Util.goActivity(mContext,UploadIMG.class,null,false);
                break;
            case R.id.img_type:
                // The array is sized from the current type list. When that list is empty, the else
                // branch returns before any dialog is built.
                String [] typeNames=new String[imgTypeList.size()];
                int count=imgTypeList.size();
                if (count>0){
                    for (int i=0;i<count;i++){
                        typeNames[i]=imgTypeList.get(i).getFiletype();
                    }
                }else {
                    SToast("无可筛选的类别");
                    return;
                }
                showClickDialog(typeNames);
                break;
        }
    }

        //1.创建对话框
       private void showClickDialog(String[] typeNames){
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setTitle("请选择图片类型")
                .setItems(typeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes typeNames, which was filled in the same order as
                        // imgTypeList, so the same index selects the matching name and id.
                        img_type.setText(imgTypeList.get(which).getFiletype());
                        // The id is kept so that a later pull-to-refresh applies the same filter.
                        whichType=imgTypeList.get(which).getId();
                        HttpGet("Home/Photo/photo_list?projectid=" + projectid+"&typeid="+imgTypeList.get(which).getId(),GET_IMG_LIST);
                    }
                }).create();//创建alertDialog对象
        alertDialog.show();
    }

}
