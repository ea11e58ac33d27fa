/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the new APK
 * and installs it only if it matches this app. UploadVersion or MyUploadVersion fetch JSON from
 * the stored base URL, parse it with Gson and keep the version, description and download URL in
 * fields that the dialogs and the download read later. Choosing "现在更新" opens the progress dialog,
 * which starts downloadAPK on a worker thread. That thread reports to mHandler. On DOWNLOADED the
 * handler calls installAPK, which checks package name and signatures before starting the
 * installer.
 */
package qc.ibeacon.com.qc.httpTools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.model.VersionModel;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

public class UpdateManager {


    private Context mContext;
    private ProgressBar mProgress;
    /**
     * Percentage from 0 to 100. The download thread writes it and mHandler reads it when a
     * DOWNLOADING message arrives.
     */
    private int progress;
    /**
     * Message codes that the download thread sends to mHandler.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;

    /**
     * The download always goes to this one fixed file, so each download overwrites the previous
     * one. It lies in the app's private files folder, where no other app can replace it between
     * the signature check and the install.
     */
    private final String savePath;
    private final String saveFileName;
    private AlertDialog alertDialog;
    /**
     * Read after each chunk is written: the loop in downloadAPK keeps going only while this is
     * false.
     */
    private boolean cancelFlag = false;
    /**
     * When true, neither notice dialog gets a "待会更新" button and the progress dialog gets no cancel
     * button. Nothing in this class changes its initial value.
     */
    private boolean forceUpdate = true;//是否要强制升级
    private double serverVersion;
    /**
     * Comes from the integer versionCode widened to double, so that it compares directly with
     * serverVersion.
     */
    private double clientVersion;
    private String updateDescription;//更新的提示
    private String apkUrl;//下载的地址


    public UpdateManager(Context context) {

        this.mContext = context;
        // Lies under getFilesDir(), which already exists, so creating this one extra level is
        // enough.
        savePath = context.getFilesDir() + "/updateAPK/";
        saveFileName = savePath + "apkName.apk";
    }

    //获得本地的版本号
    private double getVersionCode() throws Exception {
        // Flags 0 asks for no extra package data. The result is the installed versionCode, for
        // example 12 becomes 12.0.
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        return packInfo.versionCode;
    }


    /**
     * Runs the automatic check. GET on the base URL stored under the preference key "url" plus
     * "Home/Version/version". If that key is unset, the base is empty and only the relative path
     * is requested. Error and cancel callbacks do nothing, so a failed check shows no message.
     */
    public void UploadVersion() {
        String url = SharedPreferencesUtil.getString(mContext, "url", "");
        RequestParams params = new RequestParams(url + "Home/Version/version");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                    LogUtils.d("++++++++++" + s.toString());
                    Gson gson = new Gson();
                    VersionModel versionModle = gson.fromJson(s,VersionModel.class);
                    // The version string must be numeric, for example "13" gives 13.0.
                    serverVersion = Double.valueOf(versionModle.getVersion());
                    LogUtils.d("更新版本号+++" + serverVersion);
                    updateDescription = versionModle.getDescription();
                    apkUrl = versionModle.getUrl();

                // Called only after the three fields above are set, because the dialog and the
                // later download read them.
                showNoticeDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //我的手动点击检查更新
    public void MyUploadVersion() {
        // Runs the manual check: the same request and parsing as UploadVersion, but it ends in
        // MyshowNoticeDialog, which also reports when no update exists.
        String url = SharedPreferencesUtil.getString(mContext, "url", "");
        RequestParams params = new RequestParams(url + "Home/Version/version");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("++++++++++" + s.toString());
                Gson gson = new Gson();
                VersionModel versionModle = gson.fromJson(s,VersionModel.class);
                serverVersion = Double.valueOf(versionModle.getVersion());
                LogUtils.d("更新版本号+++" + serverVersion);
                updateDescription = versionModle.getDescription();
                apkUrl = versionModle.getUrl();

                MyshowNoticeDialog();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void showNoticeDialog() {
        try {
            // If this throws, clientVersion keeps its earlier value, which is 0.0 on the first
            // call. Then any positive server version counts as newer.
            clientVersion = getVersionCode();

            LogUtils.d("当前版本号+++" + getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog appears only when the server version is strictly higher. Server 12 against
        // client 12 returns quietly, and 13 against 12 shows the dialog.
        if(serverVersion <= clientVersion) return;

        AlertDialogUtils dialog = new AlertDialogUtils(mContext);
        dialog.builder();
        dialog.setTitle("发现新版本 ：" + serverVersion);
        dialog.setMsg(updateDescription);
        dialog.setPositiveButton("现在更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.d("----下载地址----"+ apkUrl  + "----版本号----" + serverVersion + "----更新提示----" + updateDescription);
                showDownloadDialog();
            }
        });
        if(forceUpdate != true) {
            dialog.setNegativeButton("待会更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        dialog.show();
    }

    //我的手动点击检查更新
    public void MyshowNoticeDialog() {
        try {
            clientVersion = getVersionCode();

            LogUtils.d("当前版本号+++" + getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialogUtils dialog = new AlertDialogUtils(mContext);
        dialog.builder();
        // Unlike showNoticeDialog, this always shows a dialog, with a plain confirmation button
        // when the server version is not higher.
        if(serverVersion <= clientVersion){
            dialog.setTitle("未发现新版本 ：");
            dialog.setMsg("已经是最新版本，无需更新。");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else {
            dialog.setTitle("发现新版本 ：" + serverVersion);
            dialog.setMsg(updateDescription);
            dialog.setPositiveButton("现在更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("----下载地址----"+ apkUrl  + "----版本号----" + serverVersion + "----更新提示----" + updateDescription);
                    showDownloadDialog();
                }
            });
        }

        if(forceUpdate != true) {
            dialog.setNegativeButton("待会更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        dialog.show();
    }


    // 显示下载APK的提示框
    public void showDownloadDialog() {
        // Assigns mProgress and alertDialog before downloadAPK starts, because mHandler uses both
        // as soon as the first progress message arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        if(forceUpdate != true) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 设置取消状态
                    cancelFlag = false;
                }
            });
        }
        alertDialog = builder.create();
        // The back key cannot close the dialog. It closes only through a button or through
        // mHandler.
        alertDialog.setCancelable(false);
        alertDialog.show();
        downloadAPK();
    }

    public void downloadAPK() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection and both streams are declared outside the try block so that the
                // finally block can close whichever ones were opened.
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(apkUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. The percentage
                    // below divides by this value.
                    int length = conn.getContentLength();


                    is = conn.getInputStream();

                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The installer runs as another app: it may enter the folder and read the
                    // file, but write neither.
                    file.setExecutable(true, false);
                    File ApkFile = new File(saveFileName);
                    // Opening the stream truncates any earlier download at this path.
                    fos = new FileOutputStream(ApkFile);
                    ApkFile.setReadable(true, false);

                    int count = 0;
                    byte[] buf = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        // Worked before adding the current chunk: count 512000 of length 1024000
                        // gives 50. One DOWNLOADING message is sent per 1024-byte read.
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOADING);
                        // read returns -1 at end of stream. That is the only way to send
                        // DOWNLOADED, which leads to the install.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOADED);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        count += numread;
                    } while (!cancelFlag); // 点击取消就停止下载.
                } catch (Exception e) {
                    // Any failure on this thread, from a bad URL to a write error, becomes one
                    // DOWNLOAD_FAILED message. The user sees a toast and the dialog closes.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();
                } finally {
                    // Closed on every path, also when the network drops or a write fails.
                    try {
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    // 安装APK内容
    public void installAPK() {
        // Steps in order: the file must exist, pass the signature check, and only then go to the
        // system installer.
        File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedLikeInstalledApp(apkFile)) {
            // A rejected file is removed, so a later call does not offer the same archive again.
            apkFile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    // 校验下载的APK与当前应用的包名和签名一致
    private boolean isSignedLikeInstalledApp(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // Reads the package name and signatures from the downloaded archive without installing
            // it. The result is null if the file cannot be parsed as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares the two sets, so order and repeats do not matter. One identical signature
            // on each side passes, and any extra or different signature fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as an unknown package name, counts as a mismatch, so the install
            // does not start.
            return false;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object.
     * UpdateManager must therefore be created on the UI thread so that handleMessage can touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING: //此时是下载状态
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOADED://此时下载完成
                    // Messages arrive in the order they were sent, so the last progress update is
                    // applied before the dialog closes and the install starts.
                    if(alertDialog != null)
                        alertDialog.dismiss();
                    installAPK();
                    break;
                case DOWNLOAD_FAILED://此时下载失败
                    Toast.makeText(mContext, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
