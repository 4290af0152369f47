/*
 * Renders purchasable PaymentItem rows with title, description, optional price and promotion, and
 * an image loaded in the background, and reports a tap on a row's content area as a buy of that
 * item. The constructor copies the given items and getView reads that copy, so later changes to
 * the caller's list do not reach the rows drawn. Rows are recycled through a tag-held ViewHolder,
 * and each bind starts an ImageLoadTask and sets a new click listener.
 */
package com.dorbetor.intecom.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.ImageLoadTask;
import com.dorbetor.intecom.vtc.common.MediaAsync;
import com.dorbetor.intecom.vtc.payment.PaymentItem;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.ArrayList;
import java.util.List;

public class AdtPayment extends ArrayAdapter<PaymentItem> {
    Context mContext;
    ArrayList<PaymentItem> mLstPaymentItem = new ArrayList<PaymentItem>();
    private AdtPayment.onClickItemBuy onClickItemBuy;
    public AdtPayment(Context context, int textViewResourceId, List<PaymentItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // A new ArrayList copy, not the caller's list object.
        mLstPaymentItem = new ArrayList<PaymentItem>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        final ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.sdk_row_payment_type, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tv_Titile);
            viewHolder.tvContent = (TextView) rowView.findViewById(R.id.tv_Content);
            viewHolder.tvPromotion = (TextView) rowView.findViewById(R.id.tv_Promotion);
            viewHolder.btnBuy = (ImageView) rowView.findViewById(R.id.btn_Buy);
            viewHolder.imgCombo = (ImageView) rowView.findViewById(R.id.img_Combo);
            viewHolder.tvPrice = (TextView) rowView.findViewById(R.id.tv_Price);
            // Visible by default; the package type check below may hide it.
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            viewHolder.loutBuy=(LinearLayout)rowView.findViewById(R.id.lout_Row_Content);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        final PaymentItem item = mLstPaymentItem.get(position);
        viewHolder.tvTitle.setText(item.getName());
        viewHolder.tvContent.setText(item.getDescription());
        int packageType = item.getPackageType();
        // Type 1 hides the price and type 2 shows the item's content as the price; any other type
        // leaves the visibility the recycled row already had.
        if (packageType == 1) {
            viewHolder.tvPrice.setVisibility(View.GONE);

        } else if (packageType == 2) {
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            viewHolder.tvPrice.setText(item.getContent());

        }
        // A promotion of 0 hides the promotional text; any other value shows getPromotionalText.
        if (item.getPromotion() == 0) {
            viewHolder.tvPromotion.setVisibility(View.GONE);
        } else {
            viewHolder.tvPromotion.setVisibility(View.VISIBLE);
            viewHolder.tvPromotion.setText(item.getPromotionalText());
        }

        // Starts a new load of the item's image URL into imgCombo on MediaAsync's pool once per
        // bind, including each rebind of a recycled row.
        ImageLoadTask task = new ImageLoadTask(mContext, viewHolder.imgCombo);
        task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, item.getImageUrl());

        // The listener captures this bind's item and reads the current callback only at tap time,
        // so setOnClickItemBuy may be called after rows are drawn.
        viewHolder.loutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOnClickItemBuy().onClickBuy(item);
            }
        });

        return rowView;
    }
    public interface onClickItemBuy {
        void onClickBuy(PaymentItem item);
    }

    public AdtPayment.onClickItemBuy getOnClickItemBuy() {
        return onClickItemBuy;
    }

    public void setOnClickItemBuy(onClickItemBuy onClickItemBuy) {
        this.onClickItemBuy = onClickItemBuy;
    }

    /**
     * Caches one row's views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvPromotion;
        ImageView btnBuy;
        ImageView imgCombo;
        TextView tvPrice;
        LinearLayout loutBuy;
    }
}
