/*
 * Draws a draggable floating ball straight into the host activity's decor view and manages how it
 * moves. Touch events move it under the finger. A release within 20 px of the press counts as a
 * click, while a longer move opens the cancel-area dialog, and a release in the bottom tenth of
 * the screen hides the ball and opens the shake prompt. After each release the ball snaps to the
 * nearer side or half-hides past an edge, and a 3-second timer, restarted by show and by snapping,
 * later tucks it 30% off the side at half opacity.
 */
package com.plugin.sdk.customize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.plugin.sdk.utils.MappingDerUtil;

/**
 * @Describe 悬浮控制按钮
 */
public class FloatView extends RelativeLayout {
    private ViewGroup view;
    // 相对于手机屏幕的x坐标
    private float x = 0;
    // 相对于手机屏幕的y坐标
    private float y = 0;
    // 监听器
    private OnClickListener mClickListener;
    /**
     * Offset of the press inside the ball, kept so the ball does not jump to the finger while
     * moving.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Raw screen point of the press, compared with later raw points against controlledSpace to
     * tell a click from a drag.
     */
    private int startX;
    private int startY;
    private int screenWidth;
    private int screenHeight;
    private int controlledSpace = 20;
    boolean isShow = false;
    private DisplayMetrics dm = getResources().getDisplayMetrics();
    private int viewWidth;
    private Activity activity;
    /**
     * 倒计时
     */
    private final long TOTAL_TIME = 3000;
    /**
     * 间隔
     */
    private final long INTERVAL_TIME = 500;

    private CountDownTimer countDownTimer;
    //用户中心
    private YJUserCenterDialog userCenterDialog;

    private Context context;
    private Point point = new Point();

    private ImageView ivGame;
    private ShakeItDialog shakeItDialog;
    private int floatViewNumberOfBeats = -1;//浮球贴边抖动次数
    private int floatViewPosition = 0;//浮球需要向屏幕中间移动的位置距离默认0
    private int bounceTime = 180;//每次抖动动画的时间

    //取消栏
    private CancellationDialog cancellationDialog;
    /**
     * Set on the first move past the threshold and cleared on release, so each gesture shows the
     * cancel dialog once.
     */
    private boolean isDrag = false;

    /**
     * The ball's side is 15% of the real display height in landscape, or of its width otherwise,
     * including system bars. Example: a 1080x2400 portrait screen gives 162 px. With a dead
     * activity nothing is measured or inflated.
     */
    public FloatView(Activity activity, final Context context) {
        super(context);
        this.context = context;
        this.activity = activity;
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealSize(point);
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            viewWidth = (int) (point.y * 0.15);
        } else {
            viewWidth = (int) (point.x * 0.15);
        }
        initView();
    }

    /**
     * This constructor only calls super: activity, viewWidth and the screen size stay unset, and
     * no layout is inflated.
     */
    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 拖动事件
     */
    private void dragEvent() {
        if (!isActivityAlive()) {
            return;
        }
        // ACTION_MOVE calls this for every move past the threshold; the flag limits it to one show
        // per gesture, and the dialog is created once and reused.
        if (!isDrag) {
            isDrag = true;
            if (cancellationDialog == null) {
                cancellationDialog = new CancellationDialog(activity, MappingDerUtil.
                        getResource(activity,
                                "style", "yj_common_dialog1"));
            }
            cancellationDialog.show();
        }
    }

    /**
     * Runs a chain of translationX animations, each started from the previous one's
     * onAnimationEnd. floatViewNumberOfBeats counts up from -1. Even counts 0, 2 and 4 go back to
     * the edge and cut bounceTime by a quarter in integer math, giving 135, 101 and 75 ms from
     * 180. Odd counts 1 and 3 move to floatViewPosition. Count 5 resets the counter to -1 and
     * stops, so five animations run per chain.
     */
    private void floatViewBeatFunction(final boolean isLeft) {
        if (!isActivityAlive()) {
            return;
        }
        if (viewWidth <= 0 || screenWidth <= 0) {
            return;
        }
        float moveX = 0;
        // floatViewPosition moves toward the edge on each call: on the left it shrinks to 30%,
        // e.g. 300 becomes 90; on the right it closes half the gap to moveX, e.g. 600 with moveX
        // 918 becomes 759.
        if (isLeft) {
            moveX = 0;
            if (getX() > 0) {
                floatViewPosition = (int) (floatViewPosition * 0.3);//每次向屏幕中移动
            }

        } else {
            moveX = screenWidth - viewWidth;
            if (getX() < moveX) {
                floatViewPosition = (int) (floatViewPosition + (moveX - floatViewPosition) * 0.5);//每次向屏幕中移动
            }
        }

        // The target given here is replaced by setFloatValues below; a single value means the
        // animation runs from the current translationX to that value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(FloatView.this, "translationX", 0);
        floatViewNumberOfBeats++;

        float startPlace = 0;
        if (floatViewNumberOfBeats % 2 == 0) {//0，2，4回到贴边位置
            startPlace = moveX;
            bounceTime = bounceTime * 3 / 4;//每次抖动动画的时间缩短
        } else {//1，3向屏幕中间回弹
            startPlace = floatViewPosition;
        }

        if (floatViewNumberOfBeats == 5) {//振动5次结束
            floatViewNumberOfBeats = -1;
            return;
        }

        animator.setFloatValues(startPlace);
        animator.setDuration(bounceTime);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The chain stops once the activity is gone.
                if (!isActivityAlive()) {
                    return;
                }
                floatViewBeatFunction(isLeft);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.start();
    }

    private void initView() {
        if (!isActivityAlive()) {
            return;
        }
        // Starts the ball at a quarter of the screen height. The inflated inner layout is sized to
        // the square side, the screen size is cached for the edge math, and the decor view becomes
        // the parent that show and hide add to and remove from.
        setY((float) (point.y * 0.25));
        inflate(context, MappingDerUtil.getResource(activity, "layout",
                "xj_float_view_layout"), this);
        View view = this.findViewById(MappingDerUtil.getResource(activity,
                "id", "lin_float_view_layout"));
        ivGame = this.findViewById(MappingDerUtil.getResource(activity,
                "id", "iv_game"));
        if (view != null && null != view.getLayoutParams()) {
            view.getLayoutParams().width = viewWidth;
            view.getLayoutParams().height = viewWidth;
        }
        screenWidth = point.x;
        screenHeight = point.y;
        Window window = activity.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView instanceof ViewGroup) {
                this.view = (ViewGroup) decorView;
            }
        }
        setClickable(true);
        measure(viewWidth, viewWidth);

        // onTick does nothing; only onFinish matters, three seconds after the last start with no
        // touch in between. The left branch tests getX() and the right branch tests x, the last
        // raw touch position; when neither holds, the ball stays put.
        countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL_TIME) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 计时完毕时触发，动画效果贴边
                if (getX() < screenWidth / 2) {//靠左边
                    updateViewPositionToBorder(5);//自动吸附到屏幕的一侧
                    FloatView.this.setAlpha(0.5f);
                } else if (x >= screenWidth / 2) {//靠右边
                    updateViewPositionToBorder(6);//自动吸附到屏幕的另一侧
                    FloatView.this.setAlpha(0.5f);
                }
            }
        };
    }

    private boolean isActivityAlive() {
        return YLManager.getInstance().isActivityAlive(activity);
    }


    // 更新浮动窗口位置参数
    private void updateViewPosition() {
        if (!isActivityAlive()) {
            return;
        }
        // Subtracting the press offset keeps the same point of the ball under the finger: pressed
        // 40 px in from its left edge at raw X 500, it is placed at 460.
        setX(x - mTouchX);
        setY(y - mTouchY);
    }

    // 按方向将悬浮球移动或吸附到屏幕边缘
    private void updateViewPositionToBorder(int direction) {
        if (!isActivityAlive()) {
            return;
        }
        if (viewWidth <= 0 || screenWidth <= 0) {
            return;
        }
        // Directions 1 and 2 leave half the ball off-screen. Directions 3 and 4 snap it flush and
        // save the pre-snap X in floatViewPosition, with bounceTime reset to 180. Directions 5 and
        // 6 animate over 500 ms to 30% off-screen. With screenWidth 1080 and viewWidth 162,
        // direction 2 gives 999, 4 gives 918 and 6 gives 966.6.
        if (direction == 1) {//左边半隐藏
            setX((float) (-viewWidth * 0.5));
        } else if (direction == 2) {//右边半隐藏
            setX((float) (screenWidth - viewWidth * 0.5));
        } else if (direction == 3) {//左边回弹动效
            floatViewPosition = (int) getX();
            bounceTime = 180;//回弹动画
            setX(0);
        } else if (direction == 4) {//右边回弹动效
            floatViewPosition = (int) getX();
            bounceTime = 180;//回弹动画
            setX(screenWidth - viewWidth);
        } else if (direction == 5) {//左边贴边动效
            ObjectAnimator.ofFloat(this, "translationX", (float) (-viewWidth * 0.3))
                    .setDuration(500).start();
        } else if (direction == 6) {//右边贴边动效
            ObjectAnimator.ofFloat(this, "translationX", (float) (screenWidth - viewWidth * 0.7))
                    .setDuration(500).start();
        }
    }

    public void hide() {
        // isShow is cleared even if removal throws, and Y goes back to a quarter of the height so
        // the next show starts there.
        if (isShow == true) {
            try {
                if (getParent() != null  && null != view) {
                    view.removeView(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isShow = false;

            setY((float) (point.y * 0.25));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square of viewWidth is reported whenever the parent sets a width limit; only an
        // unspecified width falls back to RelativeLayout's own measuring.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); // 宽度的模式
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(viewWidth, viewWidth);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || !isActivityAlive()) {
            return false;
        }
        // Raw coordinates are stored on every event, and the timer is cancelled so the ball is not
        // tucked away while being touched.
        x = event.getRawX();
        y = event.getRawY();
        requestLayout();
        if (countDownTimer != null) {
            countDownTimer.cancel();//在接触后取消任务
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                requestLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                requestLayout();
                // Moves within controlledSpace of the press, as in a click, are not a drag.
                if (Math.abs(x - startX) >= controlledSpace || Math.abs(y - startY) >= controlledSpace) {
                    dragEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs the release within controlledSpace of the press on both axes; the
                // listener comes from the overridden setOnClickListener rather than from View's
                // click handling.
                if (Math.abs(x - startX) < controlledSpace
                        && Math.abs(y - startY) < controlledSpace) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                // A ball pushed past the left edge, or released within 50 px of the right edge, is
                // half-hidden at half opacity with no timer. Otherwise it snaps flush to the
                // nearer side at full opacity and the 3-second tuck timer restarts.
                if (getX() < 0) {// 靠左边
                    updateViewPositionToBorder(1);
                    FloatView.this.setAlpha(0.5f);
                } else if (x > screenWidth - 50) {// 靠右边, -50掉浮球一半的距离
                    updateViewPositionToBorder(2);
                    FloatView.this.setAlpha(0.5f);
                } else {
                    if (getX() < screenWidth / 2) {//靠左边
                        updateViewPositionToBorder(3);//自动吸附到屏幕的一侧
                        FloatView.this.setAlpha(1);
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    } else if (x >= screenWidth / 2) {//靠右边
                        updateViewPositionToBorder(4);//自动吸附到屏幕的另一侧
                        FloatView.this.setAlpha(1);
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    } else {
                        FloatView.this.setAlpha(1);
                    }
                }
                requestLayout();

                //拖动结束后判断是否拖到了底部取消区域
                if (isDrag) {
                    isDrag = false;
                    // Example: on a 2400 px tall screen, a release below y 2160 hides the floating
                    // ball and shows the shake prompt, which is created once and kept. The cancel
                    // dialog closes after any drag.
                    if (y > screenHeight * 0.9) {//判定是摇一摇
                        YLManager.getInstance().hideFloat();//隐藏悬浮球
                        if (shakeItDialog == null) {
                            shakeItDialog = new ShakeItDialog(activity, MappingDerUtil.
                                    getResource(activity,
                                            "style", "yj_common_dialog"));
                        }
                        if (isActivityAlive()) {
                            shakeItDialog.show();
                        }
                    }
                    if (cancellationDialog != null && cancellationDialog.isShowing()) {
                        cancellationDialog.dismiss();
                    }
                }
                break;
        }
        // Because initView made the view clickable, the base handler consumes the event, so the
        // rest of the gesture keeps arriving here.
        return super.onTouchEvent(event);
    }

    // 监听器
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored without being passed to super, so View's own click handling never
        // calls it; onTouchEvent does.
        mClickListener = l;
    }

    public void show() {
        // The ball is added only once. isShow becomes true only after addView succeeds, and a
        // missing decor view leaves the ball unshown. Each successful show restarts the tuck
        // timer.
        if (isShow || !isActivityAlive()) {
            return;
        }
        if (null != view) {
            try {
                view.addView(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            isShow = true;
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }

    /**
     * 显示用户中心页面
     */
    public void showDetailedLayout() {
        if (!isActivityAlive()) {
            return;
        }
        // A new user-center dialog is created on each call.
        userCenterDialog = new YJUserCenterDialog(activity);
        userCenterDialog.show();
    }
}
