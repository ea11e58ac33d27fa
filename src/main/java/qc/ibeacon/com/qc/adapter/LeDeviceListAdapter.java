/*
 * Shows scanned iBeacons in a list and lets the user bind one to the project and shop stored in
 * shared preferences. Scan results come in through addDevice, which keeps one entry per Bluetooth
 * address, and getView draws each entry. At construction a background thread fetches the beacons
 * already bound for the stored user and shop. The handler on the constructing thread parses that
 * reply into myConnectIbean, which getView matches by UUID, major and minor to mark a row as
 * connected. Tapping an unbound row's button saves the beacon's fields to preferences and sends
 * them to the server. A success reply shows a dialog whose confirm button closes the activity.
 */
package qc.ibeacon.com.qc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.IbeanconInfo;
import qc.ibeacon.com.qc.httpTools.HttpTools;
import qc.ibeacon.com.qc.iBeaconClass;
import qc.ibeacon.com.qc.model.Error;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

public class LeDeviceListAdapter extends BaseAdapter {
    /**
     * Beacons in display order, at most one per Bluetooth address when added through addDevice.
     * getView, getItem and getCount all index into this list.
     */
    private ArrayList<iBeaconClass.iBeacon> mLeDevices;
    private LayoutInflater mInflator;
    private Activity mContext;
    /**
     * Beacons the server reports as already bound, filled by the handler from the fetch started in
     * the constructor. It stays empty until that reply arrives and is parsed.
     */
    private ArrayList<IbeanconInfo> myConnectIbean;
    private String projectid, shopid, username, status;
    /**
     * Message code that ties the fetch thread's message to its case in handler.
     */
    private final int GET_MY_CONNECT_DEVICE = 520;
    /**
     * Loaded once in the constructor and shared by every row, green for the connected button look
     * and blue for the unconnected one.
     */
    Drawable drawableGreen, drawableBlue;

    public LeDeviceListAdapter(Activity context) {
        // Project and shop keys are suffixed with the stored "ID", so each user keeps their own
        // selection. The link button reads them again, as the user may choose them later.
        projectid = SharedPreferencesUtil.getString(context, "ProjectID" + SharedPreferencesUtil.getString(context, "ID", ""), "");
        shopid = SharedPreferencesUtil.getString(context, "ShopID" + SharedPreferencesUtil.getString(context, "ID", ""), "");
        username = SharedPreferencesUtil.getString(context, "username", "");
        status = SharedPreferencesUtil.getString(context, "status", "1");
        mContext = context;
        this.mLeDevices = new ArrayList<>();
        mInflator = mContext.getLayoutInflater();
        myConnectIbean = new ArrayList<>();
        // Field initialisers run before the constructor body, so handler already exists when the
        // fetch thread posts its result to it.
        getConnectDevice();
        drawableGreen = mContext.getResources().getDrawable(R.drawable.button_solid_round_green);
        drawableBlue = mContext.getResources().getDrawable(R.drawable.button_round_blue);
    }

    /**
     * A null device is ignored. If an entry at index i has the same Bluetooth address, the new
     * reading is inserted at i+1 and the old one at i removed, so the fresh data takes the old
     * slot and the order is kept; for example [A,B,C] with a new B becomes [A,B',C]. Any other
     * device is appended.
     */
    public void addDevice(iBeaconClass.iBeacon device) {
        if(device!=null){
            for(int i=0;i<mLeDevices.size();i++){
                final iBeaconClass.iBeacon itemDto = mLeDevices.get(i);
                String btAddress = itemDto.bluetoothAddress;
                if(btAddress.equals(device.bluetoothAddress)){
                    mLeDevices.add(i+1,device);
                    mLeDevices.remove(i);
                    return ;
                }
            }
            mLeDevices.add(device);
        }
    }

    /**
     * Returns the field itself, not a copy, so the caller's changes show in the adapter.
     */
    public ArrayList<iBeaconClass.iBeacon> getmLeDevices() {
        return mLeDevices;
    }

    public iBeaconClass.iBeacon getDevice(int position) {
        return mLeDevices.get(position);
    }

    /**
     * Empties the list without calling notifyDataSetChanged; the caller must do that for the list
     * view to update.
     */
    public void clear() {
        mLeDevices.clear();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.item_list, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceUUID = (TextView) view.findViewById(R.id.device_beacon_uuid);
            viewHolder.deviceMajor_Minor = (TextView) view.findViewById(R.id.device_major_minor);
            viewHolder.devicetxPower_RSSI = (TextView) view.findViewById(R.id.device_txPower_rssi);
            viewHolder.devicelink = (Button) view.findViewById(R.id.device_link);
            viewHolder.ibceaconName = (TextView) view.findViewById(R.id.ibeaconname);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The labels read name, UUID, major and minor ids, then txPower under 电量 and RSSI under
        // 信号.
        final iBeaconClass.iBeacon device = mLeDevices.get(i);
        viewHolder.ibceaconName.setText("名字:" + device.name);
        viewHolder.deviceUUID.setText("UUID:" + device.proximityUuid);
        viewHolder.deviceMajor_Minor.setText("主ID:" + device.major + "   次ID:" + device.minor);
        viewHolder.devicetxPower_RSSI.setText("电量:" + device.txPower + "   信号:" + device.rssi);
        // Each bound beacon is compared by UUID, and by major and minor as strings, so an int
        // major of 10 matches a stored "10". The first match sets the connected look and a
        // listener that only shows a toast, then returns early, so the link listener below is
        // never installed. A non-match resets the button to the blue 连接 look, which recycled rows
        // need.
        for (int k = 0; k < myConnectIbean.size(); k++) {
            if (myConnectIbean.get(k).getUuid().equals(device.proximityUuid)
                    && myConnectIbean.get(k).getMajor().equals(device.major+"")
                    && myConnectIbean.get(k).getMinor().equals(device.minor+"")){
                viewHolder.devicelink.setText("已连接");
                viewHolder.devicelink.setTextColor(Color.WHITE);
                viewHolder.devicelink.setBackgroundDrawable(drawableGreen);
                viewHolder.devicelink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "请勿重复连接", Toast.LENGTH_SHORT).show();
                    }
                });
                return view;
            }else {
                viewHolder.devicelink.setTextColor(Color.BLACK);
                viewHolder.devicelink.setText("连接");
                viewHolder.devicelink.setBackgroundDrawable(drawableBlue);

            }
        }

        // Reached only when no bound beacon matched this row.
        viewHolder.devicelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing ProjectID key yields the "hrf" default, which means no project has
                // been chosen. The ids sent are read here too, not kept from construction.
                if (SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "hrf").equals("hrf")){
                    Toast.makeText(mContext,"请先选择项目门店再绑定蓝牙",Toast.LENGTH_SHORT).show();
                }else {
                    projectid = SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "");
                    shopid = SharedPreferencesUtil.getString(mContext, "ShopID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "");
                    username = SharedPreferencesUtil.getString(mContext, "username", "");
                    status = SharedPreferencesUtil.getString(mContext, "status", "1");
                    String major = String.valueOf(device.major);
                    String minor = String.valueOf(device.minor);
                    String rssi = String.valueOf(device.rssi);
                    String txPower = String.valueOf(device.txPower);
                    Log.e("点击连接提交的数据", major + "-----" + minor + " " + rssi
                            + "  " + txPower + "  " + projectid + "  " + device.proximityUuid
                            + "  " + status + "  " + shopid + "  " + username );
                    link(projectid, shopid, device.proximityUuid,
                            major, minor , txPower, rssi, status, username, device.name);
                }
            }
        });

        return view;
    }

    /**
     * ListView中各item对应的界面组件
     */
    class ViewHolder {
        TextView deviceUUID, deviceMajor_Minor, devicetxPower_RSSI, ibceaconName;
        Button devicelink;
    }

    /**
     * Saves the chosen beacon's fields under fixed preference keys, each pick overwriting the
     * last. It then sends them, together with project, shop, user name, status and the stored ID,
     * to the shop_checked endpoint appended to the stored base url, as parameters of a GET
     * request.
     */
    private void link(String projectid, String shopid, String uuid, String major, String minor,
                      String txpower, String rssi, String status, String username, final String ibeaconname) {
        SharedPreferencesUtil.putString(mContext, "uuid", uuid);
        SharedPreferencesUtil.putString(mContext, "major", major);
        SharedPreferencesUtil.putString(mContext, "minor", minor);
        SharedPreferencesUtil.putString(mContext, "txpower", txpower);
        SharedPreferencesUtil.putString(mContext, "rssi", rssi);
        SharedPreferencesUtil.putString(mContext, "ibeaconname", ibeaconname);
        String url = SharedPreferencesUtil.getString(mContext, "url", "") + "Home/Project/shop_checked";
        RequestParams params = new RequestParams(url);
        // 使用json字符串提交
        params.addHeader("content-type", "application/json");
        // 或者键值对
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        params.addBodyParameter("uuid", uuid);
        params.addBodyParameter("major", major);
        params.addBodyParameter("minor", minor);
        params.addBodyParameter("txpower", txpower);
        params.addBodyParameter("rssi", rssi);
        params.addBodyParameter("status", status);
        params.addBodyParameter("ibeaconname", ibeaconname);
        params.addBodyParameter("username", username);
        params.addBodyParameter("userid", SharedPreferencesUtil.getString(mContext, "ID", ""));
        Toast.makeText(mContext, "正在连接...", Toast.LENGTH_SHORT).show();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Log.e("点击连接后返回的数据", s);
                Gson gson = new Gson();
                Error error = gson.fromJson(s, Error.class);
                // The reply's error field decides the outcome: "1" shows the success dialog, while
                // "0" and any other value show the same failure toast.
                if (error.getError().equals("0")){
                    Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                }
                else if ("1".equals(error.getError())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("连接成功" );
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mContext.finish();
                        }
                    });
                    builder.create().show();
                }else {
                    Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request shows only the literal text onError.
                Toast.makeText(mContext, "onError", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the adapter. When a non-null reply has error "1", the uuid, minor and major strings
     * of each data item are appended to myConnectIbean. A null reply shows a network error toast.
     * A parse exception is printed, and any items added before it stay. The list is not redrawn
     * here, so rows show the bound state at their next getView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MY_CONNECT_DEVICE:
                    if(msg.obj==null){
                        Toast.makeText(mContext, "网络错误,稍后再试", Toast.LENGTH_SHORT).show();
                    }else {
                        try {
                            JSONObject jsonroot = new JSONObject((String)msg.obj);
                            if (jsonroot.has("error") && "1".equals(jsonroot
                                    .getString("error"))) {
                                JSONArray jsonArray = jsonroot.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    IbeanconInfo ib = new IbeanconInfo();
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    ib.setUuid(json.getString("uuid"));
                                    ib.setMinor(json.getString("minor"));
                                    ib.setMajor(json.getString("major"));
                                    myConnectIbean.add(ib);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        super.handleMessage(msg);
                    }
                    break ;
            }
        }
    };

    /**
     * Runs the blocking HTTP call off the calling thread. It asks the binding endpoint for the
     * stored user ID and that user's stored shop ID, then hands the raw reply string to handler
     * under GET_MY_CONNECT_DEVICE.
     */
    private void getConnectDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg=handler.obtainMessage();
                String url = SharedPreferencesUtil.getString(mContext,"url","");
                String result = HttpTools.GetContent(url + "Home/Project/binding?userid="
                        + SharedPreferencesUtil.getString(mContext, "ID", "")
                        + "&shopid="+ SharedPreferencesUtil.getString(mContext,"ShopID"+
                        SharedPreferencesUtil.getString(mContext,"ID",""),""));
                System.out.println("getConnectDeviceurl"+result);
                msg.what = GET_MY_CONNECT_DEVICE;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
