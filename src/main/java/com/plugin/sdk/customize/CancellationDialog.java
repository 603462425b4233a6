/*
 * Shows a dialog whose layout serves as the cancel area while the floating ball is dragged. Views
 * are looked up in onCreate, which the platform runs on the first show, so the drag listener is
 * attached after super.show, once the root view exists.
 */
package com.plugin.sdk.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.utils.MappingDerUtil;

/**
 * @Describe 取消弹窗
 */
public class CancellationDialog extends BaseDialog {
    private RelativeLayout rlCancellationView;
    private Context context;

    public CancellationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void bindView() {
        rlCancellationView = this.findViewById(MappingDerUtil.getResource(context,
                "id", "rl_cancellation_view"));
    }

    private void init() {
        if (rlCancellationView == null) {
            return;
        }

        // Returning true for ACTION_DRAG_STARTED is what lets this view receive the later events
        // of that drag; other actions, such as ACTION_DRAG_LOCATION, return false. The listener is
        // replaced on every show.
        rlCancellationView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_STARTED
                        || action == DragEvent.ACTION_DRAG_ENTERED
                        || action == DragEvent.ACTION_DROP
                        || action == DragEvent.ACTION_DRAG_EXITED
                        || action == DragEvent.ACTION_DRAG_ENDED) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_float_view_cancellation_layout"));
        bindView();
    }

    @Override
    public void show() {
        // Must run before init, because on the first show the layout and rlCancellationView are
        // only bound during this call.
        super.show();
        init();
    }
}
