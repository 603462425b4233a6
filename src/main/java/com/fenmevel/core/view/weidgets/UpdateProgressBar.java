/*
 * Passing progressBarStyleHorizontal as the default style makes it horizontal unless the layout
 * overrides it; only the layout-inflation constructor exists.
 */
package com.fenmevel.core.view.weidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条（在布局中使用，进度 0..100）；默认为水平样式
 */
public class UpdateProgressBar extends ProgressBar {

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
