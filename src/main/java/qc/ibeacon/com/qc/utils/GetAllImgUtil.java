/*
 * Scans the device's external image store for file paths, newest modified first, and appends one
 * entry per image to the caller's list. It then signals the caller's Handler with message 11. The
 * list is shared with the caller and filled in place, so results are added to whatever it already
 * holds.
 */
package qc.ibeacon.com.qc.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;

import qc.ibeacon.com.qc.bean.PreAllImgAndSelect;

public class GetAllImgUtil {

    private Context context;
    private Handler handler;
    private ArrayList<PreAllImgAndSelect> list;

    public GetAllImgUtil(Context context, Handler handler, ArrayList<PreAllImgAndSelect> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
    }

    public void getImages() {
        // Only the DATA column is requested, which is why getString(0) reads the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PreAllImgAndSelect img = new PreAllImgAndSelect();
                img.setFileLocation(cursor.getString(0));
                list.add(img);
            }
            cursor.close();
        }
        // Sent even when the query returns null, so the handler always hears back, possibly with
        // no new entries.
        handler.sendEmptyMessage(11);
    }
}
