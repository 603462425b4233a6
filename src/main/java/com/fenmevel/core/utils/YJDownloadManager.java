/*
 * Wraps the system DownloadManager so that one file at a time is downloaded into the app's
 * external Downloads directory, and the outcome is reported through OnDownloadCompletedListener.
 * startDownload may ask before replacing an existing file. download then cancels any earlier task,
 * registers a ContentObserver on the downloads provider and enqueues the request. Observer changes
 * run updateProgress, whose percentage goes through the main-thread handler to a progress listener
 * and the optional dialog. A receiver registered in the constructor catches the completion
 * broadcast for the tracked downloadId and reports the final status, and release unregisters both.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;

/**
 * 下载管理器，简单封装了系统DownloadManager所需的方法。
 * <p>
 * 1.下载完成后通过OnDownloadCompletedListener回调结果，继承DownloadProgressListener可监听下载进度。
 * 2.内置进度框使用布局yj_version_update，布局中对应的ID：
 * ①gr_title            标题（显示进度框时隐藏）
 * ②gr_version_update   版本进度条
 * ③gr_progress_tip     版本进度提示
 * ④yj_progress_percent 进度百分比
 * 3.支持调整消息栏下载条显示策略：VISIBILITY_HIDDEN、VISIBILITY_VISIBLE、VISIBILITY_VISIBLE_NOTIFY_COMPLETED
 */
public class YJDownloadManager {
    /**
     * File name of the current download, set by startDownload. The completion receiver and the
     * redownload dialog buttons build the reported path from this field rather than from a
     * parameter.
     */
    private String apkFileName;

    //通知栏下载条展示策略：VISIBILITY_HIDDEN(2)/VISIBILITY_VISIBLE(0)/VISIBILITY_VISIBLE_NOTIFY_COMPLETED(1)
    public static final int VISIBILITY_VISIBLE = DownloadManager.Request.VISIBILITY_VISIBLE;
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    public static final int VISIBILITY_HIDDEN = DownloadManager.Request.VISIBILITY_HIDDEN;

    /**
     * Reported with the existing file path when the user declines to download again, so the
     * listener can still use the file that is already on disk.
     */
    public static final int STATUS_UNSTART = 1;
    public static final int STATUS_SUCCESSFUL = DownloadManager.STATUS_SUCCESSFUL;
    public static final int STATUS_FAILED = DownloadManager.STATUS_FAILED;

    private DownloadManager mDownloadManager;
    private ContextWrapper mContext;
    private BroadcastReceiver mDownloadCompleteReceiver;
    /**
     * System id of the enqueued task, where 0 means no task is tracked. At 0, cancelDownload does
     * nothing and updateProgress unregisters the observer. Only completion broadcasts carrying
     * this exact id are handled.
     */
    private long downloadId;
    private int notificationVisibility = VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    /**
     * Last status read from the system. It is written by updateProgress on each provider change
     * and by refreshDownloadState on completion, and the receiver hands it to onCompleted.
     */
    private int downloadState = STATUS_UNSTART;  //默认
    private Dialog mDownloadDialog;
    private OnDownloadCompletedListener downloadListener = null;
    private boolean isShowProgress = false;

    private DownLoadContentObserver mDownLoadContentObserver;
    private TextView tvProgress, tvProgressPercent;
    private ProgressBar progressBar;
    /**
     * Runs on the main looper so that progress messages, with the percentage 0 to 100 in arg1 and
     * the size tip in obj, can touch the dialog views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // The progress listener is told first, so it gets updates even when no dialog is shown
            // or the dialog's views were not found.
            if (isProgressListener()) {
                ((DownloadProgressListener) downloadListener).onProgressUpdate(msg.arg1);
            }

            if (mDownloadDialog == null) {
                return;
            }

            if(progressBar == null|| tvProgressPercent == null|| tvProgress == null) {
                return;
            }

            int progress = msg.arg1;
            String tip = (String) msg.obj;

            progressBar.setProgress(progress);
            tvProgressPercent.setText(String.format("%s%%", progress));
            tvProgress.setText(tip);

            // At 100 percent the dialog is dismissed and its view references are cleared. Later
            // messages for the same task then reach only the listener.
            if (progress == 100) {
                reset();
            }
        }
    };

    public YJDownloadManager(ContextWrapper context, OnDownloadCompletedListener downloadListener) {
        mContext = context;
        setOnDownloadCompletedListener(downloadListener);
        init();
    }

    public YJDownloadManager(ContextWrapper context) {
        this(context, null);
    }

    /**
     * reset runs before the receiver is registered, so a fresh instance starts with no dialog.
     * registerReceiver returns early if a receiver is already held.
     */
    private void init() {
        reset();
        registerReceiver();
    }

    private void reset() {
        if (mDownloadDialog != null) {
            try {
                mDownloadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDownloadDialog = null;

        progressBar = null;
        tvProgress = null;
        tvProgressPercent = null;
    }

    private void registerReceiver() {
        if (mDownloadCompleteReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        mDownloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    return;
                }

                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads are ignored by comparing them against the tracked
                // downloadId.
                if (downloadId != id) {
                    return;
                }

                // Progress tracking stops and the dialog closes before the final status is read,
                // so the observer no longer writes downloadState after refreshDownloadState has
                // set it.
                unregisterContentObserver();
                reset();
                refreshDownloadState(id);
                downloadId = 0;   // 已完成的任务不由cancelDownload移除，以免删掉下载好的文件

                // If the owning Activity is gone, the listener is not called at all.
                if (!isContextAlive()) {
                    downloadId = 0;
                    return;
                }

                if (downloadListener != null) {
                    downloadListener.onCompleted(downloadState, getDownloadPath(apkFileName));
                }
            }
        };

        // If registration throws, the field is cleared so release does not try to unregister it.
        // Completion broadcasts are then never received by this instance.
        try {
            mContext.registerReceiver(mDownloadCompleteReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            mDownloadCompleteReceiver = null;
        }
    }

    /**
     * Must name the same file that download writes with setDestinationInExternalFilesDir under
     * DIRECTORY_DOWNLOADS, because the existence check, the deletion and the reported path all
     * rely on it.
     */
    private String getDownloadPath(String apkFileName) {
        return FileUtils.getExternalDownloadPath(mContext) + apkFileName;
    }

    /**
     * Reads the final COLUMN_STATUS for the id into downloadState. A missing row, a missing column
     * or a query exception all count as STATUS_FAILED. If mDownloadManager was never obtained,
     * downloadState keeps whatever updateProgress last set, or STATUS_UNSTART.
     */
    private void refreshDownloadState(long id) {
        if (mDownloadManager == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
            int state = STATUS_FAILED;
            if (cursor != null && cursor.moveToFirst()) {
                int downloadStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                state = downloadStatus >= 0 ? cursor.getInt(downloadStatus) : STATUS_FAILED;
            }
            downloadState = state;
        } catch (Exception e) {
            e.printStackTrace();
            downloadState = STATUS_FAILED;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 启动后台下载：先用全路径包含文件名查询本地是否已有该文件，有则弹框询问是否重新下载，没有则直接调用download方法。
     *
     * @param url         url地址，必填
     * @param apkFileName 外部下载APK存储文件名（包含后缀），选填，默认时间戳秒（`System.currentTimeMillis() / 1000`）
     */
    public void startDownload(final String url, String apkFileName) {
        // Each early exit still calls onCompleted with STATUS_FAILED and a null path, so the
        // caller learns of the failure.
        if (!isContextAlive()) {
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }

        if (TextUtils.isEmpty(url)) {
            //若url为空直接返回失败！
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }

        //apk名称
        if (TextUtils.isEmpty(apkFileName)) {
            // With no name given, the file is named after the current time in whole seconds, with
            // no extension.
            apkFileName = String.valueOf(System.currentTimeMillis() / 1000);
        }

        this.apkFileName = apkFileName;
        LogUtil.d("downloadpath:" + getDownloadPath(apkFileName));

        // An existing file of that name triggers a yes/no prompt. Yes deletes the file and
        // downloads again, and no reports STATUS_UNSTART with the existing path. Without a live
        // Activity, showDialog takes the no branch at once.
        if (FileUtils.isExists(getDownloadPath(apkFileName))) {

            //弹框,是否重新下载
            showDialog(ResLoader.get(mContext).string("yj_download_update_text"), ResLoader.get(mContext).string("yj_redownload_msg_text"), ResLoader.get(mContext).string("yj_yes_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //删除文件，从新下载
                    FileUtils.delFile(getDownloadPath(YJDownloadManager.this.apkFileName));
                    download(url, YJDownloadManager.this.apkFileName);
                }
            }, ResLoader.get(mContext).string("yj_no_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadListener != null) {
                        downloadListener.onCompleted(STATUS_UNSTART, getDownloadPath(YJDownloadManager.this.apkFileName));
                    }
                }
            });

        } else {
            download(url, apkFileName);
        }
    }

    /**
     * 下载任务入列列队。
     *
     * @param url         url地址（必填！）
     * @param apkFileName 此为下载APK的名称，包含后缀
     */
    private void download(String url, String apkFileName) {
        // Checked again because the yes button of the prompt can run after the Activity has
        // changed state.
        if (!isContextAlive()) {
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(apkFileName)) {
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }

        if (isProgressListener()) {
            ((DownloadProgressListener) downloadListener).onPreStart();
        }

        // Removes any task still tracked by downloadId, together with its observer and dialog, so
        // that only one download is followed at a time.
        cancelDownload();//取消下载任务

        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }

        // The title and description appear in the system notification, and the file is stored
        // under apkFileName in the app-specific external Downloads directory that getDownloadPath
        // points to.
        request.setTitle(apkFileName);//显示的标题
        request.setDescription("下载完后请点击打开");

        //存放路径
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, apkFileName);
        request.setAllowedOverRoaming(false);

        // Uses VISIBILITY_VISIBLE_NOTIFY_COMPLETED unless setNotificationVisibility was called
        // before this point.
        request.setNotificationVisibility(notificationVisibility);//消息栏显示策略
        try {
            //注册监听下载进度。
            unregisterContentObserver();
            mDownLoadContentObserver = new DownLoadContentObserver(mHandler);
            // The observer watches the whole downloads URI including descendants, so it fires for
            // changes to any of the app's downloads. updateProgress then filters by downloadId.
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownLoadContentObserver);

            //系统下载管理
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (mDownloadManager == null) {
                if (downloadListener != null) {
                    downloadListener.onCompleted(STATUS_FAILED, null);
                }
                return;
            }
            // The returned id is the value that the receiver and updateProgress match against.
            downloadId = mDownloadManager.enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
            unregisterContentObserver();
            if (downloadListener != null) {
                downloadListener.onCompleted(STATUS_FAILED, null);
            }
            return;
        }
        // The dialog is created only after the request is enqueued, so early progress messages may
        // reach only the listener.
        if (isShowProgress) {
            showProgressDialog();
        }
    }

    /**
     * Removing a task through the system service also deletes that task's file.
     */
    private void cancelDownload() {
        if (mContext == null) {
            downloadId = 0;
            return;
        }

        if (downloadId == 0) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            if (downloadManager != null) {
                downloadManager.remove(downloadId);
            }
            downloadId = 0;

            unregisterContentObserver();
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only when a live Activity is available. The dialog is built once and reused. If the
     * layout lacks any of the three views, the references are cleared and nothing is shown, so the
     * handler skips view updates.
     */
    private void showProgressDialog() {
        if (!isActivityAlive()) {
            return;
        }

        if (mDownloadDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(ResLoader.get(mContext).string("yj_download_update_text"));
            builder.setCancelable(false);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(ResLoader.get(mContext).layout("yj_version_update"), null);
            if (v == null) {
                return;
            }

            //隐藏标题栏
            View title = v.findViewById(ResLoader.get(mContext).id("gr_title"));
            if (title != null) {
                title.setVisibility(View.GONE);
            }

            progressBar = v.findViewById(ResLoader.get(mContext).id("gr_version_update"));
            tvProgress = v.findViewById(ResLoader.get(mContext).id("gr_progress_tip"));
            tvProgressPercent = v.findViewById(ResLoader.get(mContext).id("yj_progress_percent"));
            if (progressBar == null || tvProgress == null || tvProgressPercent == null) {
                progressBar = null;
                tvProgress = null;
                tvProgressPercent = null;
                return;
            }

            // A maximum of 100 matches the percentage computed in updateProgress.
            progressBar.setMax(100);

            builder.setView(v);
            mDownloadDialog = builder.create();
        }

        if (!mDownloadDialog.isShowing()) {
            try {
                mDownloadDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置通知栏条消息显示策略。
     * <p>
     * VISIBILITY_VISIBLE: 下载进行时显示，完成后消失。
     * VISIBILITY_HIDDEN: 隐藏。
     * VISIBILITY_VISIBLE_NOTIFY_COMPLETED: 下载进行时和完成后均显示（默认）。
     *
     * @param visibility
     */
    public void setNotificationVisibility(int visibility) {
        this.notificationVisibility = visibility;
    }

    /**
     * 设置是否显示默认进度条
     *
     * @param showProgress
     */
    public void setShowProgress(boolean showProgress) {
        isShowProgress = showProgress;
    }

    public void setOnDownloadCompletedListener(OnDownloadCompletedListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Delivers onChange through mHandler, so updateProgress runs on the main thread.
     */
    private class DownLoadContentObserver extends ContentObserver {
        public DownLoadContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }

    /**
     * Called for every provider change. Observing stops once the context is dead or no task is
     * tracked.
     */
    private void updateProgress() {

        if (!isContextAlive() || mDownloadManager == null || downloadId == 0) {
            unregisterContentObserver();
            return;
        }

        int downloadSoFarCount = 0;  //已经下载的大小
        int downloadTotalCount = 0;    //文件总大小

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {

            int downloadTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadCurrentSize = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int downloadStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            downloadTotalCount = downloadTotal >= 0 ? cursor.getInt(downloadTotal) : 0;
            downloadSoFarCount = downloadCurrentSize >= 0 ? cursor.getInt(downloadCurrentSize) : 0;
            // A missing status column stores 0 here, whereas refreshDownloadState falls back to
            // STATUS_FAILED.
            downloadState = downloadStatus >= 0 ? cursor.getInt(downloadStatus) : 0;
        }

        if (cursor != null) {
            cursor.close();
        }

        // Takes the floor of the downloaded share: 1,500 of 4,000 bytes gives floor(37.5) = 37. An
        // unknown or zero total gives 0 instead of dividing by zero. The tip shows both sizes as
        // formatted by CommonUtils.byte2MemorySize.
        int progress = (downloadTotalCount > 0 ? (int) Math.floor(downloadSoFarCount * 1f / downloadTotalCount * 100) : 0);
        sendMessage(progress, CommonUtils.byte2MemorySize(downloadSoFarCount) + "/" + CommonUtils.byte2MemorySize(downloadTotalCount));

    }

    private void sendMessage(int progress, String tip) {
        Message msg = new Message();
        msg.obj = tip;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * The int title, message and button parameters are passed to AlertDialog.Builder as resource
     * ids.
     */
    private void showDialog(int title, int message, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener) {
        if (!isActivityAlive()) {
            //无法弹框询问时按"否"处理，回调已存在的文件
            negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setPositiveButton(positiveText, positiveListener);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判定关联页面是否可用。
     *
     * @return true:可用；false:不可用。
     */
    private boolean isActivityAlive() {
        // Only an Activity can host the dialogs, and whether it is alive is decided by YLManager.
        return mContext instanceof Activity && YLManager.getInstance().isActivityAlive((Activity) mContext);
    }

    /**
     * 判定关联上下文是否可用。
     *
     * @return true:可用；false:不可用。
     */
    private boolean isContextAlive() {
        // A non-Activity context counts as alive whenever it is present, while an Activity must
        // also pass isActivityAlive.
        return mContext != null && (!(mContext instanceof Activity) || isActivityAlive());
    }

    private boolean isProgressListener() {
        return downloadListener != null && downloadListener instanceof DownloadProgressListener;
    }

    /**
     * Unregisters the observer and the receiver, drops pending handler messages and dismisses the
     * dialog. The enqueued system task is not removed, so it may finish in the background without
     * any callback.
     */
    public void release() {
        unregisterContentObserver();

        if (mDownloadCompleteReceiver != null) {
            try {
                if (mContext != null) {
                    mContext.unregisterReceiver(mDownloadCompleteReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDownloadCompleteReceiver = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        reset();
    }

    /**
     * The field is cleared even when unregistering throws, so repeated calls do nothing.
     */
    private void unregisterContentObserver() {
        if (mDownLoadContentObserver != null) {
            try {
                if (mContext != null) {
                    mContext.getContentResolver().unregisterContentObserver(mDownLoadContentObserver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDownLoadContentObserver = null;
        }
    }

    /**
     * 下载回调监听。
     * <p>
     * 支持回传结果和下载进度监听。
     */
    public interface OnDownloadCompletedListener {
        /**
         * 下载任务完成回调。
         *
         * @param downloadState 下载任务状态。
         * @param filePath      下载的文件保存路径，其中：
         *                      STATUS_UNSTART:本地已存在文件路径，未重新下载；
         *                      STATUS_SUCCESSFUL：下载成功文件路径；
         *                      STATUS_FAILED：失败时可能为空。
         */
        void onCompleted(int downloadState, String filePath);
    }

    /**
     * 下载进度监听。
     */
    public interface DownloadProgressListener extends OnDownloadCompletedListener {
        /**
         * 下载进度更新回调。
         *
         * @param progress [0,100]
         */
        void onProgressUpdate(int progress);

        /**
         * 开始下载前回调。
         */
        void onPreStart();
    }
}
