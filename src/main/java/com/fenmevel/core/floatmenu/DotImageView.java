/*
 * Draws a round floating-menu logo: a bitmap centred in a fixed 50dp square, with optional scaling
 * and spin while dragged, and a shifted, tilted pose when hidden at the left or right screen edge.
 * A red dot with an optional number marks pending items, and a separate orange rounded badge can
 * show short text at the top right. Callers drive it through setStatus, setDraging, setDotNum and
 * setBadge, each of which only records state and invalidates, and onDraw renders everything from
 * those fields. The first setDotNum call plays a three-second intro animation and shows the dot
 * only after it ends; later calls update the dot at once.
 */
package com.fenmevel.core.floatmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class DotImageView extends View {

    private static final String TAG = "DotImageView";

    /**
     * Text of the red dot; null or empty means no dot is drawn.
     */
    private String dotNum = null;
    private Paint mPaint;
    private Paint mBadgePaint;
    private Paint mPaintBg;
    private float mAlphValue;
    private float scaleOffset;

    /**
     * Spin factor driven by the drag animator. onDraw multiplies it by 60 degrees, so its 0→6→12→0
     * range spins the logo up to 720 degrees.
     */
    private float mRolateValue = 1.0f;

    private Camera mCamera;

    /**
     * False until the intro animation from startAnim ends; setDotNum checks it to decide between
     * animating and refreshing directly.
     */
    private boolean inited = false;

    /**
     * Field initialisers run after the View constructor has set the context, so dip2px can read
     * display density here.
     */
    private final int mLogoBackgroundRadius = dip2px(25);
    private final int mLogoWhiteRadius = dip2px(20);

    private final int mRedPointRadiusWithNum = dip2px(6);
    private final int mRedPointRadius = dip2px(3);

    private final int mRedPointOffset = dip2px(10);

    private ValueAnimator mDragingValueAnimator;

    private boolean isDraging = false;

    private final LinearInterpolator mLinearInterpolator = new LinearInterpolator();


    private Matrix mMatrix;
    private boolean mIsResetPosition ;

    public static final int NORMAL = 0;
    public static final int HIDE_LEFT = 1;
    public static final int HIDE_RIGHT = 2;

    /**
     * Fraction of the view width the logo is pushed off-screen when hidden. At 100 px wide that is
     * 40 px.
     */
    private static final float hideOffset = 0.4f;

    public boolean mDrawDarkBg = true;
    private boolean mDrawNum = false;
    private int mStatus= NORMAL;
    /**
     * Status used in the previous onDraw, which decides where the dot goes in NORMAL; it is
     * updated at the end of each draw.
     */
    private int mLastStatus = NORMAL;

    /**
     * Semi-transparent black (alpha 0x99). It is copied into mPaintBg only once, in init.
     */
    private int mBgColor = 0x99000000;

    private String mBadgeText = null;
    private boolean mHasBadge = false;

    public DotImageView(Context context) {
        super(context);
        init();
    }

    //Bitmap替换
    private Bitmap mBitmap;

    public DotImageView(Context context, Bitmap logoBitmap) {
        super(context);
        mBitmap = logoBitmap;
        init();
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
    }

    public void setDrawNum(boolean drawNum) {
        this.mDrawNum = drawNum;
    }

    public void setDrawDarkBg(boolean darkBg) {
        this.mDrawDarkBg = darkBg;
        invalidate();
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Any status change cancels the drag pose, and a hidden status forces the dark background on.
     */
    public void setStatus(int status) {
        this.mStatus = status;
        this.isDraging = false;
        if (status != NORMAL)   {
            setDrawNum(mDrawNum);
            mDrawDarkBg = true;
        }
        invalidate();
    }

    public void setBitmap(Bitmap logoBitmap) {
        mBitmap = logoBitmap;
    }

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * mBitmap is not set here; it must come from the bitmap constructor or setBitmap before the
     * first draw, since onDraw dereferences it unconditionally.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(sp2px(10));
        mPaint.setStyle(Paint.Style.FILL);
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setColor(mBgColor);
        mCamera = new Camera();
        mMatrix = new Matrix();
        //初始化右上角文字paint
        mBadgePaint = new Paint();
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setTextSize(sp2px(10));
        mBadgePaint.setColor(Color.WHITE);
    }

    /**
     * 设置右上角文字
     *
     * @param text
     */
    public void setBadge(String text) {
        this.mBadgeText = text;
        // An empty string counts as no badge, so setBadge("") hides it just as null does.
        mHasBadge = text != null && !text.isEmpty();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size requested by the parent is ignored; the view is always twice the background
        // radius square, 50dp each way.
        setMeasuredDimension(mLogoBackgroundRadius * 2, mLogoBackgroundRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xCirclePoint = getWidth() / 2;
        int yCirclePoint = getHeight() / 2;
        canvas.save();
        mCamera.save();
        if (mStatus == NORMAL) {
            if (mLastStatus != NORMAL) {
                canvas.restore();
            }
            if (isDraging) {
                // While dragging, the canvas grows by scaleOffset around the centre, for example
                // 1.2× for an offset of 0.2.
                canvas.scale(1+scaleOffset,1+scaleOffset,getWidth()/2,getHeight()/2);
                if (mIsResetPosition){
                    mCamera.save();
                    // In reset mode the camera flips the logo around the X axis by 720 ×
                    // scaleOffset degrees. The matrix is translated so the flip pivots on the view
                    // centre rather than the top-left corner.
                    mCamera.rotateX(360 * scaleOffset*2 );
                    mCamera.getMatrix(mMatrix);
                    mMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
                    mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
                    canvas.concat(mMatrix);
                    mCamera.restore();
                }else {
                    canvas.rotate(mRolateValue * 30 * 2,getWidth()/2,getHeight()/2);
                }
            }
        } else if (mStatus == HIDE_LEFT) {
            //adjust position
            canvas.translate(-getWidth() * hideOffset, 0);
            canvas.rotate(-45, getWidth() / 2, getHeight() / 2);
        } else if (mStatus == HIDE_RIGHT) {
            canvas.translate(getWidth() * hideOffset, 0);
            canvas.rotate(45, getWidth() / 2, getHeight() / 2);
        }
        mCamera.restore();
        canvas.save();
        canvas.restore();
        mPaint.setColor(Color.WHITE);
        int xPoint = xCirclePoint - (mBitmap.getWidth() / 2);
        int yPoint = yCirclePoint - (mBitmap.getHeight() / 2);
        canvas.drawBitmap(mBitmap, xPoint, yPoint, mPaint);
        if (!TextUtils.isEmpty(dotNum)) {
            int mRedPointRadius = this.mRedPointRadius;
            if (mDrawNum) {
                mRedPointRadius = this.mRedPointRadiusWithNum;
            }
            mPaint.setColor(Color.RED);
            // The dot sits on the side facing into the screen: upper right when hidden left and
            // upper left when hidden right, 10dp from centre on each axis.
            if (mStatus == HIDE_LEFT) {
                //在右上角
                canvas.drawCircle(xCirclePoint + mRedPointOffset, yCirclePoint - mRedPointOffset,
                        mRedPointRadius, mPaint);
                if (mDrawNum) {
                    mPaint.setColor(Color.WHITE);
                    // The number is centred on the dot by subtracting half its width and adding
                    // half its height from the dot centre.
                    canvas.drawText(dotNum, xCirclePoint + mRedPointOffset - getTextWidth(dotNum, mPaint) / 2,
                            yCirclePoint - mRedPointOffset + getTextHeight(dotNum, mPaint) / 2, mPaint);
                }
            } else if (mStatus == HIDE_RIGHT) {
                //在左上角
                canvas.drawCircle(xCirclePoint - mRedPointOffset, yCirclePoint - mRedPointOffset,
                        mRedPointRadius, mPaint);
                if (mDrawNum) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawText(dotNum, xCirclePoint - mRedPointOffset - getTextWidth(dotNum, mPaint) / 2,
                            yCirclePoint - mRedPointOffset + getTextHeight(dotNum, mPaint) / 2, mPaint);
                }
            } else {
                // NORMAL
                if (mLastStatus == HIDE_LEFT) {
                    // 在右上角
                    canvas.drawCircle(xCirclePoint + mRedPointOffset, yCirclePoint - mRedPointOffset,
                            mRedPointRadius, mPaint);
                    if (mDrawNum) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawText(dotNum, xCirclePoint + mRedPointOffset - getTextWidth(dotNum, mPaint) / 2,
                                yCirclePoint - mRedPointOffset + getTextHeight(dotNum, mPaint) / 2, mPaint);
                    }
                } else if (mLastStatus == HIDE_RIGHT) {
                    // 在左上角
                    canvas.drawCircle(xCirclePoint - mRedPointOffset, yCirclePoint - mRedPointOffset,
                            mRedPointRadius, mPaint);
                    if (mDrawNum) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawText(dotNum, xCirclePoint - mRedPointOffset - getTextWidth(dotNum, mPaint) / 2,
                                yCirclePoint - mRedPointOffset + getTextHeight(dotNum, mPaint) / 2, mPaint);
                    }
                }
            }
        }

        mLastStatus = mStatus;

        //增加右上角文字背景的绘制逻辑
        if (mHasBadge && mBadgeText != null) {
            float textWidth = mBadgePaint.measureText(mBadgeText);
            float textHeight = getTextHeight(mBadgeText, mBadgePaint);
            // The badge's right edge sits 8dp in from the view edge. With width 100 px, text width
            // 30 px and density 2, k = 100 − 30 − 16 = 54 and the top is 16 px.
            int k = (int) (getWidth() - textWidth - dip2px(8));
            int b = dip2px(8);
            RectF rectF = new RectF(k, b, k + textWidth, b + textHeight);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FF9D00"));
            paint.setAntiAlias(true);

            canvas.drawRoundRect(rectF, dip2px(6), dip2px(6), paint);

            // Text is drawn from the baseline, placed 2dp above the rect bottom so it sits inside
            // the orange background.
            canvas.drawText(mBadgeText, k, b + textHeight - dip2px(2), mBadgePaint);
        }
    }


    public void setDotNum(int dotNum, final Animator.AnimatorListener listener) {
        if (!inited) {
            startAnim(dotNum, listener);
        } else {
            refreshDot(dotNum);
        }
    }

    /**
     * A positive count updates and redraws only when its text changes; zero or negative clears the
     * dot, redrawing only if one was shown.
     */
    private void refreshDot(int dotNum) {
        if (dotNum > 0) {
            String numStr = String.valueOf(dotNum);
            if (!TextUtils.equals(this.dotNum, numStr)) {
                this.dotNum = numStr;
                invalidate();   //数值大于0且含义变化时才更新显示
            }
        } else if (this.dotNum != null) {
            this.dotNum = null;
            invalidate();
        }
    }

    public void startAnim(final int dotNum, final Animator.AnimatorListener listener) {
        // Fades over four keyframes (1, 0.6, 1, 0.6) for 3000 ms, each step redrawing the view.
        ValueAnimator mlocationAnimator = ValueAnimator.ofFloat(1, 0.6f, 1, 0.6f);
        mlocationAnimator.setInterpolator(mLinearInterpolator);
        mlocationAnimator.setDuration(3000);
        mlocationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlphValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mlocationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inited = true;
                // The dot count passed in is applied only here, once the intro ends; cancelling
                // the animation leaves inited false and the dot unset.
                refreshDot(dotNum);
                mAlphValue = 0f;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAlphValue = 0f;
            }
        });
        if (listener != null) {
            mlocationAnimator.addListener(listener);
        }
        mlocationAnimator.start();
    }

    public void setDraging(boolean draging,float offset,boolean reset) {
        this.isDraging = draging;
        this.mIsResetPosition = reset;
        // A zero or negative offset keeps the previous scale, so callers can toggle dragging
        // without resetting the size.
        if (offset > 0 && offset != scaleOffset) {
            this.scaleOffset = offset;
        }
        if (draging && mStatus == NORMAL) {
            // A running spin is not restarted, so repeated drag events during one second keep a
            // single animation.
            if ( mDragingValueAnimator != null && mDragingValueAnimator.isRunning()) return;
            mDragingValueAnimator = ValueAnimator.ofFloat(0, 6, 12, 0);
            mDragingValueAnimator.setInterpolator(mLinearInterpolator);
            mDragingValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRolateValue = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mDragingValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The spin end returns the view to its plain pose by itself, even if the
                    // caller never calls setDraging(false).
                    isDraging = false;
                    mIsResetPosition = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mDragingValueAnimator.setDuration(1000);
            mDragingValueAnimator.start();
        }
    }

    /**
     * 根据手机的分辨率下 dp(设备独立像素)转成 px（像素）
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest. For example, 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率下 sp 转成 px（像素）
     */
    private int sp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    private float getTextHeight(String text, Paint paint) {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        // Returns the measured bounds height divided by 1.1, for example 22 px becomes 20 px.
        return bound.height() / 1.1f;
    }

    private float getTextWidth(String text, Paint paint) {
        float textWidth = paint.measureText(text);
        return textWidth;
    }
}
