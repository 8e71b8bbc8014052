/*
 * List adapter that draws payment records as rows with an icon, a status title, a time and a
 * price. addItem replaces the whole backing list and deleteitem removes the given entries. Both
 * call notifyDataSetChanged so the list view redraws. getView picks the paid or unpaid look from
 * status and converts the stored integer total through div before formatting it.
 */
package net.taldano.googlemap.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.taldano.googlemap.R;
import net.taldano.googlemap.bean.PayListBean;

public class PayListAdapter extends BaseAdapter {
    Context mContext;

    public PayListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Backing data. It changes only through addItem and deleteitem, so every change is followed by
     * a notify.
     */
    private final List<PayListBean> mList = new ArrayList<>();

    public void addItem(List<PayListBean> dataList) {
        mList.clear();
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * remove uses equals, which PayListBean does not override. Only the very instances already in
     * the list are removed, and absent ones are skipped without error.
     */
    void deleteitem(List<PayListBean> dataList) {
        for (PayListBean bean : dataList) {
            mList.remove(bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Divides using BigDecimal values built from the decimal strings of the doubles, rounding half
     * up to scale places. For example, div(1999, 100, 2) gives 19.99 and div(1, 3, 2) gives 0.33.
     * A zero divisor makes BigDecimal.divide throw ArithmeticException.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PayListBean bean = (PayListBean) getItem(position);
        // Inflates only when no recycled row is offered. Every view is overwritten below, so a
        // reused row keeps nothing from its earlier item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_list_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.icon);
        TextView title = convertView.findViewById(R.id.title);
        TextView content = convertView.findViewById(R.id.subtitle);
        TextView price = convertView.findViewById(R.id.total);

        float total = (float) div(bean.paytotal, 100D, 2);
        // Only status 1 counts as paid. Any other value, including 0, gets the unpaid icon, a grey
        // title and the creation time.
        if (bean.status == 1) {
            icon.setImageResource(R.drawable.pay_payed);
            title.setText("支付成功");
            title.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            content.setText("支付时间 " + bean.pay_time);

        } else {
            icon.setImageResource(R.drawable.pay_unpay);
            title.setText("未支付");
            // Fixed ARGB colour literal used here instead of a colour resource.
            title.setTextColor(0xff8a8a8a);
            content.setText("下单时间 " + bean.create_time);

        }
        // A zero or negative total shows an empty price, while 1999 shows ¥19.99.
        if (bean.paytotal > 0) {
            price.setText(String.format(Locale.CHINA, "¥%.2f", total));
        } else {
            price.setText("");
        }
        return convertView;
    }
}
