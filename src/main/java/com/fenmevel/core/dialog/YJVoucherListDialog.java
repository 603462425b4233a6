/*
 * Shows the voucher list held by YLManager in a square dialog, with a footer message when the list
 * is empty. setupView wraps the list in Voucheradapter, wires the back button and sets the footer
 * text. getLayoutParams sizes the window from the host activity. Back reopens the user center
 * through YLManager before this dialog dismisses. Voucher amounts are stored in hundredths and
 * divided by 100 for display.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.VoucherItem;

import java.util.Collections;
import java.util.List;

public class YJVoucherListDialog extends YJBaseDialog implements View.OnClickListener {
    private View btnBack;

    public YJVoucherListDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_voucher");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText("代金券");
        ListView lv = contentView.findViewById(loadId("voucher_listview"));
        List<VoucherItem> voucherItems = YLManager.getInstance().getVoucherItemList();
        // A null list is replaced by an empty one, so the adapter and the footer size check below
        // never see null.
        if (voucherItems == null) {
            voucherItems = Collections.emptyList();
        }
        Voucheradapter voucheradapter = new Voucheradapter(voucherItems);
        if (lv != null) {
            lv.setAdapter(voucheradapter);
        }

        btnBack = contentView.findViewById(getLeftButtonId());
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        TextView tvFooter = contentView.findViewById(loadId("voucher_bottom"));
        if (tvFooter != null) {
            // The footer is changed only when the list is empty; otherwise it keeps its text from
            // the layout.
            if (voucherItems.size() == 0) {
                tvFooter.setText("暂无可使用代金券");
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams getLayoutParams() {
        // If the context is not a live Activity, the fallback is full width with height wrapping
        // the content.
        Activity aliveActivity = getAliveActivity();
        if (aliveActivity == null) {
            return new RelativeLayout.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            WindowManager wm = aliveActivity.getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The dialog is square, with each side 90% of the shorter screen side. For example,
            // 1920×1080 landscape gives 1080 × 0.9 = 972, so the window is 972×972.
            if (width > height) {
                // 横屏 设置为最小边的90%
                int len = (int) (height * 0.9f);
                return new RelativeLayout.LayoutParams( len,len);
            } else {
                // 竖屏 设置为最小边的90%
                int len = (int) (width * 0.9f);
                return new RelativeLayout.LayoutParams(len,len);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            if (btnBack != null && v.getId() == btnBack.getId()) {
                // The user center is reopened first, so the back button returns there instead of
                // closing everything.
                YLManager.getInstance().openUsercenter();
                dismiss();
            }
        }
    }

    /**
     * Returns null both for a non-Activity context and for an Activity that YLManager no longer
     * reports as alive.
     */
    private Activity getAliveActivity() {
        if (!(mContext instanceof Activity)) {
            return null;
        }
        Activity act = (Activity) mContext;
        if (YLManager.getInstance().isActivityAlive(act)) {
            return act;
        } else {
            return null;
        }
    }

    public class  Voucheradapter extends BaseAdapter {

        private List<VoucherItem> voucherItemList;

        public Voucheradapter(List<VoucherItem> voucherItemList){
            this.voucherItemList = voucherItemList;
        }

        @Override
        public int getCount() {
            return voucherItemList == null ? 0 : voucherItemList.size();
        }

        @Override
        public VoucherItem getItem(int position) {
            // Out-of-range or null lookups return null. getView then hands back the row without
            // filling it.
            if (voucherItemList == null || position < 0 || position >= voucherItemList.size()) {
                return null;
            }
            return voucherItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        loadLayout("yl_view_voucher_item"), parent, false);
                // The holder is kept in the row's tag, so the four findViewById lookups happen
                // only once per row view.
                holder = new ViewHolder();
                holder.reductionMoney = (TextView) convertView.findViewById(loadId("voucher_reduction_money"));
                holder.satisfyMoney = (TextView) convertView.findViewById(loadId("voucher_satisfy_money"));
                holder.reductionMoney2 = (TextView) convertView.findViewById(loadId("voucher_reduction_money2"));
                holder.expiresDay = (TextView) convertView.findViewById(loadId("voucher_expires_day"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VoucherItem voucherItem = getItem(position);
            if (voucherItem == null || holder == null) {
                return convertView;
            }
            // Amounts are in hundredths and printed as floats. For example, reduction 500 shows
            // "5.0" and "5.0元代金券", and satisfy 10000 shows "满￥100.0可用".
            holder.reductionMoney.setText(voucherItem.getReduction_money()/100f + "");
            holder.satisfyMoney.setText("满" + "￥" + voucherItem.getSatisfy_money()/100f + "可用");
            holder.reductionMoney2.setText(voucherItem.getReduction_money()/100f + "元代金券");
            holder.expiresDay.setText("有效期时间至" + voucherItem.getExpires_day());
            return convertView;
        }

        class ViewHolder {
            private TextView reductionMoney;
            private TextView satisfyMoney;
            private TextView reductionMoney2;
            private TextView expiresDay;
        }
    }
}
