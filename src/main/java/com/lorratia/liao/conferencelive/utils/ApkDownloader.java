/*
 * Downloads an APK from a URL through the system DownloadManager into the public Downloads folder,
 * then opens the package installer once that download finishes. The constructor reads the app's
 * versionName, which fixes the file name "HZB_V" + versionName + ".apk". downloadApk uses that
 * name to remove an old copy and to set the destination, and installApk uses it to find the file
 * again. downloadApk stores the enqueue id and registers the receiver. The receiver matches
 * completion broadcasts against that id and passes them to onDownloadStatus, which unregisters the
 * receiver after a success or a failure.
 */
package com.lorratia.liao.conferencelive.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorratia.liao.conferencelive.R;

import java.io.File;

public class ApkDownloader {

    private Context mContext;

    /**
     * Taken from DOWNLOAD_SERVICE in the constructor and used both to enqueue the request and to
     * query its status afterwards.
     */
    private DownloadManager downloadManager;

    //下载id
    private long downloadId;

    //当前版本信息
    private String versionName;

    //更新文件的接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast is sent for every download on the device, so only the id
            // returned by enqueue triggers a status check; a missing extra yields -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (ApkDownloader.this.downloadId == downloadId) {
                onDownloadStatus(downloadId);
            }
        }
    };

    /**
     * If the package lookup throws, versionName stays null, and string concatenation then puts
     * "null" into the file name used by both downloadApk and installApk.
     */
    public ApkDownloader(Context mContext) {
        this.mContext = mContext;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        PackageManager pm = mContext.getPackageManager();
        //获取当前应用版本信息
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
    }

    //下载更新包
    public void downloadApk(String downloadUrl){
        //显示通知
        ToastUtils.INSTANCE.showToast(mContext, "开始更新" + mContext.getString(R.string.app_name));
        //删除已经下载的文件
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HZB_V" + versionName + ".apk");
        // Every download for this version writes to the same fixed path, so an earlier copy there
        // is removed before the new request is queued.
        if (file != null && file.exists()) {
            file.delete();
        }
        //开始下载新apk
        if (!TextUtils.isEmpty(downloadUrl)) {
            // A null or empty URL skips both the request and the receiver registration, so the
            // user sees only the start toast.
            try {
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                request.setTitle(mContext.getResources().getString(R.string.app_name));
                // The system notification stays visible after completion, so the user can also
                // open the finished download from it.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "HZB_V" + versionName + ".apk");
                // The id is stored before the receiver is registered, and each call overwrites it,
                // so only the most recent request is ever matched.
                downloadId = downloadManager.enqueue(request);
                mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception e) {
                // Any exception from parsing the URL, building the request or enqueueing it ends
                // here with a short failure toast, and nothing is registered.
                Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the row for the id and acts only on STATUS_SUCCESSFUL or STATUS_FAILED. Any other
     * status leaves the receiver registered for a later broadcast. The cursor is closed whether or
     * not a row was found.
     */
    private void onDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // The receiver is unregistered before the installer starts, so no further
                    // broadcasts reach this object.
                    mContext.unregisterReceiver(receiver);
                    installApk();
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    mContext.unregisterReceiver(receiver);
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        c.close();
    }

    //安装包
    public void installApk() {
        // Rebuilds the same path that downloadApk gave to the DownloadManager, so both methods
        // must keep the same naming rule.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HZB_V" + versionName + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Android 7.0之后读包
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            // Without this grant, the installer cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
