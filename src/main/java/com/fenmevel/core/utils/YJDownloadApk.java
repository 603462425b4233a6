/*
 * Downloads an APK over HTTP into an app-specific folder, resumes partial downloads, and then
 * installs or launches the package, all through one shared instance. initDown must run first. It
 * derives the target file from the URL, then on a single worker thread fetches the server's size
 * and restores progress from disk and SharedPreferences. startDown queues downApk on that same
 * thread, so it runs after any initialisation already queued. downApk sends a Range request when a
 * partial file exists and reports progress and status codes to the registered listener. When the
 * file length matches the expected total, downloadComplete reads the package name and checkInstall
 * chooses between installing and launching.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenmevel.core.listener.DownProcessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YJDownloadApk {
    // 状态初始化
    public static final int DOWN_START = 0;
    // 暂停下载
    public static final int DOWN_PAUSE = 1;
    // 下载中
    public static final int DOWN_ING = 2;
    // 下载完成
    public static final int DOWN_FINISH = 3;
    // 安装apk
    public static final int DOWN_INSTALL = 4;

    // 按钮不可用
    public static final int BTN_DISABLE = 100;
    // 按钮可用
    public static final int BTN_ABLE = 101;

    /**
     * Created eagerly and shared by all callers, so a later initDown with another URL replaces the
     * URL, file and preference keys in place.
     */
    private static final YJDownloadApk instance = new YJDownloadApk();

    private Context context;
    private int isTransfer = -1;
    // 是否强制更新
    private int isForce = -1;

    private DownProcessListener processListener;
    private ExecutorService executorService;
    private File downFile;
    // 下载的地址
    private String downUrl;
    /**
     * Set only by initProcess. During a transfer, downApk reports progress through the listener
     * instead of updating this field.
     */
    private volatile long processValue;
    private volatile boolean isInit = false;
    /**
     * Gates both copy loops in downApk, and nothing in this class sets it to true. A caller must
     * call setDownload(true) before startDown, and clearing it from another thread stops the copy
     * after the current chunk.
     */
    private volatile boolean isDownload;
    /**
     * Set to true once installApk has passed the file to CommonUtils.install without an exception.
     */
    private boolean isJumpInstall;

    /**
     * Preference keys built from the file name in initDown; they stay empty until then.
     */
    private String totalSizeKeyName = "";
    private String downCompleteSizeKeyName = "";

    /**
     * Holds one of the DOWN_* codes. It is volatile because the worker thread writes it while
     * other threads read it through getStatue.
     */
    private volatile int currentStatus = DOWN_START; // 证明没有初始化
    private volatile long totalSize = 0;
    private String updatePackageName = ""; // 更新时的包名称

    private final String UPDATE_SP = "jl_update_sp";

    public static YJDownloadApk getInstance() {
        return instance;
    }

    private YJDownloadApk() {
    }

    /**
     * A null context or empty URL leaves isInit false and the status DOWN_PAUSE. The single-thread
     * executor is created once and reused by later calls and by startDown.
     */
    public void initDown(Context context, String downUrl) {
        if (context == null || TextUtils.isEmpty(downUrl)) {
            isInit = false;
            currentStatus = DOWN_PAUSE;
            return;
        }
        this.context = context;
        this.downUrl = downUrl;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // The fixed prefix gives names like "1.0_<32 hex digits>.apk", so the same URL always maps
        // to the same file and progress survives restarts.
        downFile = getDownApkFile(context, downUrl, "1.0");
        if (downFile == null) {
            isInit = false;
            currentStatus = DOWN_PAUSE;
            return;
        }
        // "<name>_total_size" stores the size the server announced, and "<name>" stores the file
        // length recorded at completion.
        totalSizeKeyName = downFile.getName() + "_total_size";
        downCompleteSizeKeyName = downFile.getName();
        try {
            // The network size lookup must stay off the caller's thread. isInit becomes true after
            // both steps even if the lookup failed and left totalSize unchanged.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    getDownUrlSize();
                    initProcess();
                    isInit = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isInit = false;
            currentStatus = DOWN_PAUSE;
        }
    }

    // 初始化进度
    private void initProcess() {
        // If the package named by updatePackageName is reported as installed, the state jumps
        // straight to DOWN_INSTALL with full progress and the file is not inspected.
        if (Utils.isInstallPackageName2(context, updatePackageName)) {
            this.currentStatus = DOWN_INSTALL;
            this.processValue = totalSize;
        } else if (downFile.exists()) {
            // This local shadows the field: the local is the size stored earlier, while
            // this.totalSize is the size just fetched from the server.
            long totalSize = readKeyLength(context, totalSizeKeyName);
            // The partial file is discarded only when both sizes are known and differ. For
            // example, a stored 5000 and a fetched 6000 deletes it, while a failed lookup (field
            // 0) keeps the stored value.
            if (totalSize != 0 && (this.totalSize != 0 && totalSize != this.totalSize)) {
                if (downFile.exists()) {
                    downFile.delete();
                }
                this.processValue = 0;
            } else {
                this.totalSize = totalSize;
                this.processValue = downFile.length();
                // A stored completion length equal to the current length means an earlier download
                // finished. downloadComplete(false) then marks it finished without starting an
                // install; any other length leaves it resumable as DOWN_PAUSE.
                long readTotalSize = readKeyLength(context, downCompleteSizeKeyName);
                if (readTotalSize == downFile.length()) {
                    this.totalSize = downFile.length();
                    downloadComplete(false);
                } else {
                    this.currentStatus = DOWN_PAUSE;
                }
            }
        } else {
            // With no file on disk, progress restarts at zero and the status is left unchanged.
            this.processValue = 0;
        }
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public int getStatue() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getProcessValue() {
        return processValue;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    // 是否跳转了安装
    public boolean isJumpInstall() {
        return isJumpInstall;
    }

    public void setJumpInstall(boolean jumpInstall) {
        isJumpInstall = jumpInstall;
    }

    public void setUpdatePackageName(String updatePackageName) {
        this.updatePackageName = updatePackageName;
    }

    public String getUpdatePackageName() {
        return updatePackageName;
    }

    public void setProcessListener(DownProcessListener processListener) {
        this.processListener = processListener;
    }

    public void startDown() {
        // Every value checked here is set by initDown, so calling startDown first fails with
        // DOWN_PAUSE followed by BTN_ABLE.
        if (executorService == null || context == null || TextUtils.isEmpty(downUrl) || downFile == null) {
            downException("下载参数异常，请稍后重试");
            updateStatus(BTN_ABLE, "");
            return;
        }
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    downApk();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            downException("下载启动失败，请稍后重试");
            updateStatus(BTN_ABLE, "");
        }
    }

    /**
     * Runs on the worker thread; every exit path sends BTN_ABLE so the listener can re-enable its
     * control.
     */
    private void downApk() {
        if (context == null || TextUtils.isEmpty(downUrl) || downFile == null) {
            downException("下载参数异常，请稍后重试");
            updateStatus(BTN_ABLE, "");
            return;
        }
        // DOWN_ING and BTN_DISABLE are sent before connecting, so the listener reflects the
        // attempt even if the connection fails.
        this.currentStatus = DOWN_ING;
        this.updateStatus(BTN_DISABLE, ""); // 正在下载当中
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(downUrl);
        } catch (Exception e) {
            downException("连接下载链接失败，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
            return;
        }
        // 已下载的数据量
        long downLoadLength = 0;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            // Resumes from the bytes already on disk. For example, a 3,000,000-byte file sends
            // "bytes=3000000-".
            if (downFile.exists()) {
                downLoadLength = downFile.length();
                //设置RANGE（请求信息中的一个字段，用于向服务器请求部分实体数据，设置下载好的长度）
                //格式"bytes=length-"
                conn.setRequestProperty("Range", "bytes=" + downLoadLength + "-");
            }

        } catch (Exception e) {
            downException("连接下载链接失败，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
            return;
        }
        //设置http连接属性
        // 设置这个连接是否可以写入数据
        conn.setDoOutput(false);

        // 设置这个连接是否可以输入数据
        conn.setDoInput(true);

        // 是否支持缓存
        conn.setUseCaches(false);

        conn.setRequestProperty("Charset", Charset.forName("UTF-8").name());

        RandomAccessFile threadfile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        //每次读取流的长度
        int len;
        //读取缓冲区
        byte[] b = new byte[1024];
        //返回码200为完整数据，206为部分数据
        try {
            int code = conn.getResponseCode();
            // 200 means a full body and 206 means the requested range; any other code is reported
            // as a connection failure.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
                // For a fresh file the total is the Content-Length, which HttpURLConnection gives
                // as -1 when unknown. It is saved before copying so initProcess can later detect a
                // changed server file.
                if (!downFile.exists()) {
                    //如果该文件不存在，则将流写入指定文件，从0的位置开始
                    fos = new FileOutputStream(downFile);
                    //总大小
                    totalSize = conn.getContentLength();
                    updateStatus(BTN_ABLE, "");
                    saveKeyLength(context, totalSizeKeyName, totalSize);
                    // The read happens before the isDownload test, so a stop request discards the
                    // chunk just read. Each write reports the running byte count.
                    while ((len = is.read(b)) > 0 && isDownload) {
                        fos.write(b, 0, len);
                        downLoadLength += len;
                        updateProcess(totalSize, downLoadLength);
                    }
                    fos.flush();
                } else {
                    //如果该文件存在，则将流写入指定文件，从文件的未尾开始；服务器忽略Range返回200整包时从头写入
                    if (code == HttpURLConnection.HTTP_OK) downLoadLength = 0;
                    // 设置要下载的值
                    totalSize = conn.getContentLength() + downLoadLength;
                    saveKeyLength(context, totalSizeKeyName, totalSize);
                    // "rwd" mode writes file content through to storage on every write.
                    threadfile = new RandomAccessFile(downFile, "rwd");
                    //文件写入的开始位置
                    threadfile.seek(downLoadLength);
                    updateStatus(BTN_ABLE, "");
                    while ((len = is.read(b)) > 0 && isDownload) {
                        threadfile.write(b, 0, len);
                        downLoadLength += len;
                        updateProcess(totalSize, downLoadLength);
                    }
                }
            }else {
                downException("无法连接，请检查网络后重试");
                updateStatus(BTN_ABLE, "");
            }
        } catch (IOException e) {
            downException("下载apk出错，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
        } finally {
            // Streams and the connection are closed whether the copy finished, was stopped or
            // threw. Completion is then decided only by comparing lengths, so a stopped transfer
            // completes only if the file is already full.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (threadfile != null) {
                    threadfile.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
            updateStatus(BTN_ABLE, "");
            if (totalSize == downFile.length()) {
                downloadComplete(true);
            }
        }
    }

    /**
     * Reports DOWN_PAUSE through the same status callback used for button codes and also stores it
     * as the current status.
     */
    private void downException(String errStr) {
        currentStatus = DOWN_PAUSE;
        updateStatus(DOWN_PAUSE, errStr);
    }

    private void downloadComplete(boolean isCheckInstall) {
        // Returns silently while the size is unknown or the file is shorter than expected. For
        // example, totalSize 5000 with 4800 bytes on disk leaves the state unchanged.
        if (context == null || downFile == null || totalSize == 0 || !downFile.exists() || downFile.length() < totalSize) {
            return;
        }
        // The listener receives DOWN_FINISH even when the status then moves on to DOWN_INSTALL
        // because the archive's package is reported as installed.
        String packageName = getPackageNameOnFile(context, downFile);
        currentStatus = DOWN_FINISH;
        updateStatus(DOWN_FINISH, "");
        if (!TextUtils.isEmpty(packageName)) {
            this.updatePackageName = packageName;
            if (Utils.isInstallPackageName2(context, packageName)) {
                currentStatus = DOWN_INSTALL;
            }
        }
        // 记录下载完成时的文件大小
        saveKeyLength(context, downCompleteSizeKeyName, downFile.length());
        if (isCheckInstall) {
            // 直接检查并安装
            checkInstall();
        }
    }

    private void updateProcess(long totalSize, long downLoadLength) {
        if (this.processListener != null) {
            this.processListener.process(totalSize, downLoadLength);
        }
    }

    private void updateStatus(final int downStatus, String errStr) {
        // Download codes (0–4) and button codes (100, 101) travel through the same status
        // callback, so the listener must tell them apart by value.
        if (this.processListener != null) {
            this.processListener.status(downStatus);
        }
        if (!TextUtils.isEmpty(errStr)) {

        }
    }

    public void checkInstall() {
        // Files from getDownApkFile always end in ".apk"; the check matters only when no file has
        // been chosen.
        if (context == null || downFile == null || !downFile.getName().endsWith(".apk")) {
            return;
        }
        // Launches the app if updatePackageName is reported as installed and otherwise starts
        // installing the downloaded file.
        boolean isExists = Utils.isInstallPackageName2(context, updatePackageName);
        if (isExists) {
            launchApk();
        } else {
            installApk();
        }
    }

    private void installApk() {
        if (context == null || downFile == null || !downFile.exists()) {
            return;
        }
        try {
            CommonUtils.install(downFile, context);
            isJumpInstall = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void launchApk() {
        if (context == null || TextUtils.isEmpty(updatePackageName)) {
            return;
        }
        try {
            // A null launch intent, such as for a package without a launcher activity, just
            // returns. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
            // Activity.
            Intent RunIntent = context.getPackageManager() == null ? null : context.getPackageManager().getLaunchIntentForPackage(updatePackageName);
            if (RunIntent == null) {
                return;
            }
            RunIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(RunIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getDownApkFile(Context context, String downUrl, String downMD5) {
        if (context == null || TextUtils.isEmpty(downUrl)) {
            return null;
        }
        String fileName = downMD5 + "_" + MD5(downUrl) + ".apk";
        // Uses the app's external files directory and falls back to internal storage when external
        // storage is unavailable. mkdir creates only this one level.
        File file = context.getExternalFilesDir("mtx_download");
        if (file == null) {
            file = new File(context.getFilesDir(), "mtx_download");
        }
        if (!file.exists()) {
            if (!file.mkdir()) {
                return null;
            }
        }
        return new File(file, fileName);
    }

    /**
     * Sends a full GET only to read Content-Length; the body is never read. Any failure leaves
     * totalSize as it was.
     */
    private void getDownUrlSize() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            // 设置这个连接是否可以写入数据
            conn.setDoOutput(false);
            // 设置这个连接是否可以输入数据
            conn.setDoInput(true);
            // 是否支持缓存
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", Charset.forName("UTF-8").name());
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                //总大小
                totalSize = conn.getContentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 对字符串计算md5
     */
    private String MD5(String text) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        byte[] buffer = text.getBytes(Charset.forName("UTF-8"));
        digest.update(buffer, 0, buffer.length);
        // Signum 1 keeps the digest non-negative, and %032x pads leading zeros so the hash is
        // always 32 hex characters.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    public void saveKeyLength(Context context, String keyName, long totalLength) {
        //存入数据
        SharedPreferences sp = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // apply() writes asynchronously, so the value is visible to readKeyLength at once but may
        // not yet be on disk.
        editor.putLong(keyName, totalLength).apply();
    }

    public long readKeyLength(Context context, String keyName) {
        //取出数据
        SharedPreferences sp = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
        // A missing key reads as 0, which initProcess treats as an unknown size.
        long totalLength = sp.getLong(keyName, 0);
        return totalLength;
    }

    public String getPackageNameOnFile(Context context, File apkFile) {
        if (context == null || apkFile == null || !apkFile.exists()) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it. A file that cannot be parsed yields null here
        // and an empty package name below.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
        if (packageInfo != null) {
            return packageInfo.applicationInfo.packageName;
        } else {
            return "";
        }
    }
}
