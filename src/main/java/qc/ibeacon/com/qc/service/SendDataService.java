/*
 * Runs as a sticky foreground service that tracks whether the phone is near one of the user's
 * bound iBeacons and uploads each enter and leave event. onCreate queues a time message, and its
 * handler fetches the bound beacon list. GET_IB_LIST then saves an initial in-range row and starts
 * a one-second clock, a ten-minute upload timer and a five-minute refresh. BLE scan results
 * collect in iBeaconList through addDevice. refreshBluetoothList matches them against the bound
 * list, saves a row only when the in/out state flips, and clears the list. sendData posts the
 * oldest stored row, and the DELECT_DATA reply deletes it and sends the next.
 */
package qc.ibeacon.com.qc.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseService;
import qc.ibeacon.com.qc.bean.IbeanconInfo;
import qc.ibeacon.com.qc.config.MyApplication;
import qc.ibeacon.com.qc.iBeaconClass;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

public class SendDataService extends BaseService {

	/**
	 * 将数据传送到服务器
	 */
	final int SEND_DATA = 520;

	/**
	 * 刷新蓝牙列表
	 */
	final int REFRESH_BLUETOOTH = 521;

	/**
	 * 异步网络请求返回的结果
	 */
	final int GET_DATA = 522;

	/**
	 * 获取绑定的ibean的信息
	 */
	final int GET_IB_LIST = 523;

	/**
	 * 获取当前时间
	 */
	final int GET_BEIJING_TIME = 524;

	/**
	 * 删除本地对应的数据
	 */
	final int DELECT_DATA = 525;

	/**
	 * 蓝牙列表清除间隔 5分钟
	 */
	final int blue_refresh_time = 5 * 60 * 1000;

	/**
	 * 是否在连接范围内，0-在范围之外 1-范围之内
	 */
	int isConnet = 1;

	/***
	 * 经过测试离设备的距离
	 */
	String txpower="-40";
	/**
	 * The txpower and rssi defaults go into the first saved row, because no refresh has matched a
	 * beacon yet when that row is written.
	 */
	String rssi="-60";

	/**
	 * Holds the beacons scanned since the last refresh, one entry per bluetooth address. It is
	 * cleared at the end of each refresh.
	 */
	private ArrayList<iBeaconClass.iBeacon> iBeaconList;

	/**
	 * 设置绑定的ibean设备
	 */
	private ArrayList<IbeanconInfo> myConnectIbean;

	/**
	 * 进出范围上传数据比起广播延时，也就是说离开设备先传数据再广播 1-范围之外，2-范围之内
	 */
	private int firstConnet = 0,firstUnConnet = 0;

	/**
	 * 当前时间总毫秒数
	 */
	long time = 0;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * db is only opened in onCreate when a project is chosen. Every save path first needs the
	 * bound list to have loaded.
	 */
	DbManager db;
	/**
	 * One shared record is reused for every saved row. After the list loads, only status, txpower,
	 * rssi and time change on it.
	 */
	IbeanconInfo ibeanconInfo;


	/**
	 * 是否第一次启动service
	 */
	boolean isFirstStartService = true;

	/**
	 * 定时器每10分钟向服务器发送一条数据
	 */
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own background thread, not the handler's, so sendData is also called
	 * from there.
	 */
	TimerTask task  = new TimerTask() {
		@Override
		public void run() {
			sendData();
		}
	};

	Timer timerRefreshtime = new Timer();
	/**
	 * Advances time by one second per tick. time/1000 therefore keeps counting seconds from the
	 * value taken at startup.
	 */
	TimerTask taskRefreshtime  = new TimerTask() {
		@Override
		public void run() {
		time = time + 1000;
		}
	};

	/**
	 * 服务销毁时是否自动重启-- 标记位
	 */
	private boolean isStartServiceSuccess = false;

	/**
	 * 自定义广播接收者
	 */
	OffReceiver stateBroadcastReceiver;

    /**
     * addDevice drops a null result, so scan records that fromScanData does not turn into a beacon
     * are ignored.
     */
    private BluetoothAdapter.LeScanCallback myLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {


            iBeaconClass.iBeacon mIB = iBeaconClass.fromScanData(device, rssi, scanRecord);

			addDevice(mIB);



        }
    };

	@Override
	protected void ObjectMessage(Message msg) {
		switch (msg.what) {
			case SEND_DATA:// 将数据传送到服务器
				sendData();
				break;
			case REFRESH_BLUETOOTH://刷新蓝牙列表
				refreshBluetoothList();
				break;
			case GET_DATA:
				if (null!=msg.obj) {
				 Log.e("GET_DATA",(String)msg.obj);
				}
				break;
			case GET_IB_LIST:
				Log.e("返回的数据",msg.obj+"");
				if (msg.obj!=null) {
					try {
						JSONObject jsonroot = new JSONObject((String) msg.obj);
						if (jsonroot.has("error") && "1".equals(jsonroot.getString("error"))) {
							Log.e("(String) msg.obj",(String) msg.obj);
							JSONArray jsonArray = jsonroot.getJSONArray("data");
							// Each pass overwrites the identity fields of ibeanconInfo. With bound
							// beacons A then B, every saved row carries B's uuid, major, minor and
							// name, while range matching still uses both A and B.
							for (int i = 0; i<jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								IbeanconInfo ib = new IbeanconInfo();
								ib.setUuid(json.getString("uuid"));
								ib.setMinor(json.getString("minor"));
								ib.setMajor(json.getString("major"));
								ib.setIbeaconname(json.getString("ibeaconname"));
								ibeanconInfo.setUuid(ib.getUuid());
								ibeanconInfo.setMinor(ib.getMinor());
								ibeanconInfo.setMajor(ib.getMajor());
								ibeanconInfo.setIbeaconname(ib.getIbeaconname());
								ibeanconInfo.setProjectid(SharedPreferencesUtil.getString(mContext, "ProjectID"+SharedPreferencesUtil.getString(mContext, "ID", ""), ""));
								ibeanconInfo.setShopid(SharedPreferencesUtil.getString(mContext, "ShopID"+SharedPreferencesUtil.getString(mContext, "ID", ""), ""));
								ibeanconInfo.setUserid(SharedPreferencesUtil.getString(mContext, "ID", ""));
								ibeanconInfo.setUsername(SharedPreferencesUtil.getString(mContext, "username", ""));

								// 建立连接数组
								myConnectIbean.add(ib);
							}
						} else if (jsonroot.has("error") && "0".equals(jsonroot.getString("error"))) {
							Toast.makeText(mContext, "还没绑定任何设备", Toast.LENGTH_LONG).show();
							stopSelf();// 停止服务
							return;
						} else {
							Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_LONG).show();
							stopSelf();// 停止服务
							return;
						}

						// 发送广播-准备
						broadcastReady();
						// Reached only when the list parsed. The early returns above and the catch
						// below stop the service without saving or starting the timers.
						isFirstStartService = false;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_LONG).show();
						stopSelf();// 停止服务
						return;
					}
					// 当前是开启服务后，是在设备范围之内
					firstConnet = 2;
					firstUnConnet = 1;
					// The service counts as in range from the start: firstConnet 2 and
					// firstUnConnet 1 mark "inside". This first row uses the default txpower and
					// rssi.
					ibeanconInfo.setStatus("1");
					ibeanconInfo.setTxpower(txpower);
					ibeanconInfo.setRssi(rssi);
					// Stored in seconds as text. For example, time 12345 ms becomes "12".
					ibeanconInfo.setTime(time/1000 + "");

					try {
						db.save(ibeanconInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Uploads the oldest stored row right away instead of waiting ten minutes for
					// the timer.
					sendData();
					/****************开启定时器***************/
					// 开启时间计时
					timerRefreshtime.schedule(taskRefreshtime, 1000, 1000);
					// 开启倒计时 10分钟发送一条数据
					timer.schedule(task, 10*60*1000, 10*60*1000);

					// 开启蓝牙刷新计时
					handler.sendEmptyMessageDelayed(REFRESH_BLUETOOTH, blue_refresh_time);
					// Lets onDestroy restart the service. Only off() clears it again.
					isStartServiceSuccess = true;
					// 发送广播-连接上
					broadcastConnect();




				}else {
					Toast.makeText(getApplicationContext(), "网络错误，请重新点击", Toast.LENGTH_LONG).show();
					stopSelf();// 停止服务
				}
                break;
			case GET_BEIJING_TIME:
				// The reply URL carries the user ID and the shop ID saved under "ShopID" plus that
				// user ID.
				time = (long) msg.obj;
				String method = "Home/Project/binding?userid="+SharedPreferencesUtil.getString(mContext, "ID", "")+"&shopid="+SharedPreferencesUtil.getString(mContext, "ShopID"+SharedPreferencesUtil.getString(mContext, "ID", ""), "");
				HttpGet(method, GET_IB_LIST);
				break;
			case DELECT_DATA:// 删除本地对应的数据
				if (msg.obj==null) {
					Log.e("DELECT_DATA","失败");
				}else {
					Log.e("DELECT_DATA",(String)msg.obj);
					try {
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						// Deletes the rows whose count equals the one in the server reply.
						// sendData then posts the next row, and the chain ends when findFirst
						// finds nothing. A reply without "count" throws, and sending waits for the
						// next timer tick.
						db.delete(IbeanconInfo.class,WhereBuilder.b("count","=",jsonObject.getString("count")));
						// 重新检测数据库中是否有数据，如果有，便发送给服务器
						sendData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Only stops the service while isFirstStartService is still true, that is, before the
			// bound list has parsed. Afterwards the timers keep running.
			case 999:
				Toast.makeText(getApplicationContext(), "未连接上网络", Toast.LENGTH_LONG).show();
				if (isFirstStartService) {
					stopSelf();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 定时刷新蓝牙列表 5分钟
	 */
	private void refreshBluetoothList() {
		Log.e("蓝牙准备清空", iBeaconList.size()+"大小");
		// 先归零，有一个能连上就代表连上
		isConnet = 0;
		// isConnet ends as 1 if any scanned beacon matches any bound beacon.
		for (int i = 0; i < iBeaconList.size(); i++) {
			for (int j = 0; j < myConnectIbean.size(); j++) {
				// Major and minor are compared as decimal text. A scanned major of 10 matches "10"
				// but not "010".
				if ( myConnectIbean.get(j).getUuid().equals(iBeaconList.get(i).proximityUuid) &&
						myConnectIbean.get(j).getMajor().equals(iBeaconList.get(i).major + "") &&
						myConnectIbean.get(j).getMinor().equals(iBeaconList.get(i).minor + "")
						) {
					// Only on a change from out of range (firstConnet 1) does this broadcast,
					// toast and save an enter row. The row uses the txpower and rssi from earlier,
					// because they are updated below only after the save.
					if (firstConnet!=2) {
						broadcastConnect();
						Toast.makeText(getApplicationContext(), "进入设备范围", Toast.LENGTH_LONG).show();
						firstConnet = 2;
						firstUnConnet = 1;
						ibeanconInfo.setStatus("1");
						ibeanconInfo.setTxpower(txpower);
						ibeanconInfo.setRssi(rssi);
						ibeanconInfo.setTime(time/1000 + "");
						try {
							db.save(ibeanconInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					isConnet = 1;
					txpower = iBeaconList.get(i).txPower+"";
					rssi = iBeaconList.get(i).rssi+"";
					// Leaves only the inner loop. If several scanned beacons match, the last one's
					// txpower and rssi are kept.
					break;
				}
			}
		}

		// 存在的接收不到，没有的全部接收不到，所以isConnet = 0 表示扫描不到对应的设备
		if (isConnet == 0 && firstUnConnet==1) {
			// firstUnConnet must have been 1 (inside), so a leave row is written once per stay in
			// range, not on every empty refresh.
			firstUnConnet = 2;
			firstConnet = 1;
			ibeanconInfo.setStatus("0");
			ibeanconInfo.setTxpower(txpower);
			ibeanconInfo.setRssi(rssi);
			ibeanconInfo.setTime(time/1000 + "");
			try {
				db.save(ibeanconInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			broadcastUNConnect();
			Toast.makeText(getApplicationContext(), "超出设备范围", Toast.LENGTH_LONG).show();
		}

		// Clearing means a beacon that went silent during the last five minutes no longer counts
		// as in range.
		iBeaconList.clear();
		// Each refresh schedules the next one, so the cycle keeps going until onDestroy removes
		// the pending message.
		handler.sendEmptyMessageDelayed(REFRESH_BLUETOOTH, blue_refresh_time);
	}

	public void addDevice(iBeaconClass.iBeacon device) {
		if (device == null) return;
		// The matching is by bluetooth address. A fresh scan replaces the older reading of the
		// same device.
		for (int i = 0; i < iBeaconList.size(); i++) {
			String btAddress = iBeaconList.get(i).bluetoothAddress;
			if (btAddress.equals(device.bluetoothAddress)) {
				// Inserting after index i and then removing i puts the new reading in the old
				// one's place, so the list order stays the same.
				iBeaconList.add(i + 1, device);
				iBeaconList.remove(i);
				return;
			}
		}
		iBeaconList.add(device);
	}

	public SendDataService() {
	}

	@Override
	public void onCreate() {
		Log.e("sendDataService","onCreate");
		registerBroadcast();

		// "hrf" is returned only when no ProjectID is saved for the current ID. In that case the
		// service stops before the lists, db or scan are set up.
		if (SharedPreferencesUtil.getString(mContext, "ProjectID"+SharedPreferencesUtil.getString(mContext, "ID", ""),"hrf").equals("hrf")) {
			Toast.makeText(mContext, "先选择项目门店", Toast.LENGTH_SHORT).show();
			stopSelf();
		}else {
			// sendMessage only queues GET_BEIJING_TIME. The bound-list request starts after onCreate
			// returns, and only when a project is chosen.
			getBeijingTime(GET_BEIJING_TIME);
			myConnectIbean = new ArrayList<IbeanconInfo>();
			ibeanconInfo = new IbeanconInfo();
			// 初始化数据库
			db = x.getDb(((MyApplication)getApplicationContext()).getDaoConfig());
			iBeaconList = new ArrayList<iBeaconClass.iBeacon>();
			// 获取蓝牙管理者
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			// 获取蓝牙适配器
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// Scanning starts before the bound list arrives. Results just gather until the first
			// refresh five minutes later.
			mBluetoothAdapter.startLeScan(myLeScanCallback);
			setForeground();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes START_STICKY to BaseService in place of the given flags. The return value comes
		// from that implementation.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 *  服务销毁时，若仍在设备范围内则保存一条离开设备的数据
	 *  不是主动关闭时重新启动服务
	 */
	@Override
	public void onDestroy() {

		// firstUnConnet 1 means the service is still inside the range. A final leave row is queued
		// so the stay does not stay open in the database.
		if (firstUnConnet==1) {
			ibeanconInfo.setStatus("0");
			ibeanconInfo.setTxpower(txpower);
			ibeanconInfo.setRssi(rssi);
			ibeanconInfo.setTime(time/1000 + "");
			try {
				db.save(ibeanconInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// The scan, the timers and the queued refresh stop with this instance; a restarted service
		// starts its own in onCreate.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(myLeScanCallback);
		}
		timer.cancel();
		timerRefreshtime.cancel();
		handler.removeCallbacksAndMessages(null);

		// Starts a new instance unless off() ran. The new one repeats the whole startup from
		// onCreate.
		if (isStartServiceSuccess) {
			startService(new Intent(SendDataService.this, SendDataService.class));
		}
		unregisterReceiver(stateBroadcastReceiver);
	}


	/**
	 * 数据库有数据时，将第一条数据发送给服务器
	 *
	 */
	private void sendData() {
		try {
			// Sends one row per call. If the table is empty, nothing is posted.
			IbeanconInfo ibInfo = db.findFirst(IbeanconInfo.class);
			if (ibInfo!=null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("projectid", ibInfo.getProjectid());
				jsonObject.put("shopid", ibInfo.getShopid());
				jsonObject.put("userid", ibInfo.getUserid());
				jsonObject.put("username", ibInfo.getUsername());
				jsonObject.put("uuid", ibInfo.getUuid());
				jsonObject.put("major", ibInfo.getMajor());
				jsonObject.put("minor", ibInfo.getMinor());
				jsonObject.put("txpower", ibInfo.getTxpower());
				jsonObject.put("rssi", ibInfo.getRssi());
				jsonObject.put("status", ibInfo.getStatus());
				jsonObject.put("time", ibInfo.getTime());
				// Sends count so the server reply can name which row DELECT_DATA should delete.
				jsonObject.put("count", ibInfo.getCount());
				jsonObject.put("ibeaconname", ibInfo.getIbeaconname());
				Log.e("提交上去的数据",jsonObject.toString());
				String method = "Home/Project/ibeacon_sign";
				HttpPost(method, jsonObject.toString(), DELECT_DATA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前系统时间 单位毫秒
	 */
	private void getBeijingTime(final int what) {
		Log.e("getBeijingTime", "getBeijingTime");
		try {
			// Despite the method name, the time comes from the device clock. The handler then uses
			// it to start the bound-list request.
			time = System.currentTimeMillis();
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = time;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当连接上设备后发送一条广播
	 *
	 */
	private void broadcastConnect() {
		Intent intent = new Intent();
		intent.putExtra("state", "设备在连接范围");
		intent.setAction("com.action.connect");
		// setPackage keeps the broadcast inside this app's own components.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 当连接失败后发送一条广播
	 *
	 */
	private void broadcastUNConnect() {
		Intent intent = new Intent();
		intent.putExtra("state", "设备超出了连接范围");
		intent.setAction("com.action.connect");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * service准备完毕发送一条广播
	 *
	 */
	private void broadcastReady() {
		Intent intent = new Intent();
		intent.putExtra("state", "准备");
		intent.setAction("com.action.connect");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 设置前台进程
	 */
	private void setForeground() {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.app_logo);
		builder.setTicker("易掌通");
		builder.setContentTitle("易掌通");
		builder.setContentText("易掌通正在运行");
		Notification notification = builder.build();
		// Notification id 1 keeps the service in the foreground while it scans.
		startForeground(1, notification);
	}

	// 注册关闭服务的广播
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.service");
		stateBroadcastReceiver = new OffReceiver();
		// From API 33, RECEIVER_NOT_EXPORTED limits the "com.action.service" broadcast to senders
		// in this app. Below it, the receiver asks for a signature permission that the app declares
		// and holds, so the app's own sender still reaches it and other apps do not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(stateBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stateBroadcastReceiver, intentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// 主动关闭service，不再自动重启
	public void off() {
		// Clearing the flag first keeps onDestroy from restarting the service.
		isStartServiceSuccess = false;
		stopSelf();
	}

	public class OffReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("onReceive","onReceive");
			Log.e("intent",intent.getExtras().getString("state"));
			String state = intent.getExtras().getString("state");
			// Any other "state" value is logged and ignored.
			if ("off".equals(state)) {
				off();
			}
		}
	}

}
