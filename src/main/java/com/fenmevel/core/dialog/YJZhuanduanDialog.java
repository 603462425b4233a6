/*
 * Shows a download-and-switch dialog whose single action button moves a shared YJDownloadApk
 * download through its states: start or resume, pause, install and then launch the new package.
 * The dialog keeps little state of its own. It reads the singleton's status on each click and on a
 * delayed refresh, and it registers a DownProcessListener so progress and status pushes from the
 * downloader update the label, progress bar and size text. Every UI touch is guarded by
 * getAliveActivity(), so callbacks arriving after the host Activity has died are dropped. Closing
 * the dialog stops the download flag and unregisters the listener.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.listener.DialogClickListener;
import com.fenmevel.core.listener.DownProcessListener;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YJDownloadApk;
import com.fenmevel.core.view.weidgets.UpdateProgressBar;

public class YJZhuanduanDialog extends YJBaseDialog implements View.OnClickListener {

    /**
     * Copy of the downloader status, re-read from YJDownloadApk in initStatus and at the start of
     * every click, so it is never relied on between calls.
     */
    private  int statue;
    private Button negativeButton;
    private TextView startDownTv;
    private ImageView closeIv;
    private UpdateProgressBar progressBar;
    private DialogClickListener clickListener;
    private TextView downProgressTv;
    private TextView content2;
    private RelativeLayout processLayout;
    /**
     * Null when the dialog was built from a non-Activity context; getAliveActivity then yields
     * null and most UI updates become no-ops.
     */
    private Activity activity;

    public YJZhuanduanDialog(Context context) {
        super(context);
        activity = context instanceof Activity?(Activity)context:null;
    }

    public YJZhuanduanDialog(Context context, String content) {
        super(context);
        activity = context instanceof Activity ? (Activity) context : null;
        // Only this constructor passes the content to the downloader; the one-argument form
        // assumes YJDownloadApk was already initialised elsewhere.
        YJDownloadApk.getInstance().initDown(context, content);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs when focus returns to the dialog, for instance after the system installer screen
        // closes, which is how an install finishing is noticed.
        if (hasFocus && getAliveActivity() != null){
            if (YJDownloadApk.getInstance().isJumpInstall()) {
                // The flag is cleared before checking, so each install jump is examined once even
                // if focus toggles again.
                YJDownloadApk.getInstance().setJumpInstall(false);

                // 再次判断一下新包是否已安装
                if (Utils.isInstallPackageName2(activity, YJDownloadApk.getInstance().getUpdatePackageName())) {
                    //展示更新完成
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (negativeButton == null){
                                return;
                            }
                            // DOWN_INSTALL matches the "打开游戏" branch in initStatus and onClick, so the
                            // next click launches the package.
                            YJDownloadApk.getInstance().setCurrentStatus(YJDownloadApk.DOWN_INSTALL);
                            negativeButton.setText("打开游戏");
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_zhuanduan_dialog");
    }

    @Override
    protected void setupView(View view) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Views are looked up by resource name, so any of them may be null if the layout lacks the
        // id; every later use checks for null.
        negativeButton = (Button)view.findViewById(loadId("yj_zhuanduan_dialog_negative_btn"));
        closeIv = (ImageView)view.findViewById(loadId("yj_zhuanduan_dialog_close"));
        progressBar = (UpdateProgressBar) view.findViewById(loadId("yj_zhuanduan_dialog_progress"));
        startDownTv =(TextView) view.findViewById(loadId("yj_zhuanduan_dialog_down_tips"));
        downProgressTv = (TextView) view.findViewById(loadId("yj_zhuanduan_dialog_size"));
        content2 = (TextView) view.findViewById(loadId("yj_zhuanduan_dialog_message2"));
        setContent2();
        processLayout = (RelativeLayout) view.findViewById(loadId("yj_zhuanduan_dialog_progress_view"));
        if(negativeButton != null){
            negativeButton.setOnClickListener(this);
        }
        if (closeIv !=null){
            closeIv.setOnClickListener(this);
        }
        if (closeIv != null){
            int isForce = YJDownloadApk.getInstance().getIsForce();
            // When isForce is 1 the close icon is hidden, so the user cannot leave without using
            // the action button, since back and outside touches are already disabled above.
            if (isForce == 1){
                closeIv.setVisibility(View.GONE);
            }
        }

        //下载进度
        Handler handler = new Handler(Looper.getMainLooper());
        // After one second the bar and label are synced with whatever the downloader already
        // holds, covering a download that was running before this dialog opened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getAliveActivity() == null){
                    return;
                }
                updateProcess(YJDownloadApk.getInstance().getTotalSize(),YJDownloadApk.getInstance().getProcessValue());
                initStatus();
            }
        },1000);
        YJDownloadApk.getInstance().setProcessListener(new DownProcessListener() {
            @Override
            public void process(long totalSize, long downLoadSize) {
                updateProcess(totalSize,downLoadSize);
            }

            @Override
            public void status(final int currentStatus) {
                Activity activity = getAliveActivity();
                if (activity == null || negativeButton == null){
                    return;
                }
                // The downloader may report from a worker thread; the call re-posts itself to the
                // UI thread and returns, so the button is only ever touched on the main thread.
                if (Thread.currentThread() != activity.getMainLooper().getThread()){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            status(currentStatus);
                        }
                    });
                    return;
                }
                if (currentStatus == YJDownloadApk.DOWN_PAUSE){
                    // A pause pushed by the downloader also clears the download flag, which lets
                    // the next click take the resume branch in onClick.
                    YJDownloadApk.getInstance().setDownload(false);
                    negativeButton.setText("继续下载");
                }else if (currentStatus == YJDownloadApk.BTN_DISABLE){
                    // The BTN_ states only toggle clickability and leave the label as it was.
                    negativeButton.setClickable(false);
                }else if (currentStatus == YJDownloadApk.BTN_ABLE){
                    negativeButton.setClickable(true);
                }else if (currentStatus == YJDownloadApk.DOWN_FINISH){
                    negativeButton.setText("安装");
                }
            }
        });
    }
    private void setContent2(){
        SpannableStringBuilder builder = new SpannableStringBuilder("（使用新版游戏客户端登录游戏可领取豪华大礼包，领取方式：点击最新客户端悬浮图标→礼包→领取→兑换）");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e02b19"));
        // Colours the five characters at indices 17 to 21 (豪华大礼包); the end index 22 is exclusive.
        builder.setSpan(colorSpan,17,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        if (content2 != null) {
            content2.setText(builder);
        }
    }


    /**
     * Maps the stored status to the button label; any other status, such as DOWN_START, leaves the
     * label from the layout untouched.
     */
    private void initStatus() {
        if (negativeButton == null){
            return;
        }
        statue = YJDownloadApk.getInstance().getStatue();
        if (statue == YJDownloadApk.DOWN_PAUSE){
            negativeButton.setText("继续下载");
        }else if (statue == YJDownloadApk.DOWN_FINISH){
            negativeButton.setText("安装");
        }else if (statue == YJDownloadApk.DOWN_INSTALL){
            negativeButton.setText("打开游戏");
        }else if (statue == YJDownloadApk.DOWN_ING){
            negativeButton.setText("暂停下载");
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    // 点击监听
    public void setClickListener(DialogClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    /**
     * Converts byte counts into a percentage and an "xMB/yMB" label, and posts both to the UI
     * thread. For example, totalSize 209,715,200 gives unit 2,097,152; with 52,428,800 downloaded,
     * process is 25 and the label reads "50MB/200MB".
     */
    public void updateProcess(long totalSize,long downLoadSize){
        Activity activity = getAliveActivity();
        if(activity == null || totalSize <= 0) return;
        if (downProgressTv == null || progressBar == null) return;
        long unit = totalSize / 100;
        // A total below 100 bytes makes unit zero, so the method returns before dividing by it.
        if (unit <= 0) return;
        final int process = (int) (downLoadSize / unit);
        // Counts above the total are ignored, so a stale or overshooting report never pushes the
        // label past the full size.
        if (downLoadSize <= totalSize) {
            final String progressValue = (int) (downLoadSize / 1024 / 1024) +
                    "MB/" +
                    (int) (totalSize / 1024 / 1024) + "MB";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downProgressTv == null || progressBar == null){
                        return;
                    }
                    downProgressTv.setText(progressValue);
                    progressBar.setProgress(process);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getAliveActivity();
        if (activity == null || v == null) return;

        statue = YJDownloadApk.getInstance().getStatue();
        // Each status gets exactly one action, and it is chosen from the freshly read status
        // rather than from the button text.
        if (v == negativeButton){

            //根据当前状态处理按钮点击
            if (statue == YJDownloadApk.DOWN_INSTALL){
                //点击打开游戏，一般是安装成功后的view提示

                YJDownloadApk.getInstance().launchApk();
            }else if (statue == YJDownloadApk.DOWN_FINISH){
                //点击安装
                YJDownloadApk.getInstance().checkInstall();
            }else if (statue == YJDownloadApk.DOWN_ING){
                //点击暂停下载
                if (YJDownloadApk.getInstance().isDownload()){
                    // Pausing happens only while a download runs; DOWN_PAUSE maps back to the "继续下载"
                    // label.
                    YJDownloadApk.getInstance().setDownload(false);
                    negativeButton.setText("继续下载");
                    YJDownloadApk.getInstance().setCurrentStatus(YJDownloadApk.DOWN_PAUSE);
                }
            }else if ((statue == YJDownloadApk.DOWN_PAUSE || statue == YJDownloadApk.DOWN_START)&& (!YJDownloadApk.getInstance().isDownload())){
                //点击继续下载
                YJDownloadApk.getInstance().setDownload(true);
                // Reached only with DOWN_START or DOWN_PAUSE and no running download, so repeated
                // taps do not start the download twice.
                negativeButton.setText("暂停下载");
                YJDownloadApk.getInstance().startDown();
            }
            // The external listener is notified after every action-button click, whichever branch
            // ran, including when no branch matched.
            if (clickListener != null){
                clickListener.onRightButtonClick(negativeButton,this);
            }
        }else if (v == closeIv){
            dismiss();
            // Clearing the listener stops further progress and status callbacks from reaching this
            // dismissed dialog.
            YJDownloadApk.getInstance().setDownload(false);
            YJDownloadApk.getInstance().setProcessListener(null);
        }
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        if (getAliveActivity() == null){
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowManager windowManager = getAliveActivity().getWindowManager();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The width is sized from the shorter screen side. A landscape 1920x1080 screen gives 1080
        // × 0.9 = 972 px, and a portrait 1080x1920 screen gives 1080 × 0.85 = 918 px.
        if (screenWidth > screenHeight){
            return new RelativeLayout.LayoutParams((int) (screenHeight * 0.9f),ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            return new RelativeLayout.LayoutParams((int) (screenWidth * 0.85f),ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Activity getAliveActivity(){
        // The liveness check is delegated to YLManager on each call, so a dialog outliving its
        // Activity stops touching views.
        if (YLManager.getInstance().isActivityAlive(activity)){
            return activity;
        }else{
            return null;
        }
    }
}
