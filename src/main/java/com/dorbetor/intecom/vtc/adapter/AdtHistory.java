/*
 * Shows HistoryItem rows in a list view, lets the owner append or remove rows, and passes on a tap
 * on a retry label. Count, items and binding all read mLstHistoryItem, so that list decides what
 * is drawn, and each change made through the two init methods calls notifyDataSetChanged so the
 * view rebinds. getView recycles rows through a tag-held ViewHolder, fills five text fields, and
 * sends a retry tap with its row index to whatever OnRetryClickedListener was set.
 */
package com.dorbetor.intecom.vtc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.model.HistoryItem;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.ArrayList;
import java.util.List;

public class AdtHistory extends ArrayAdapter<HistoryItem> {
    Context mContext;
    /**
     * The constructor sets this to the caller's list object, so appends and removals here also
     * show in that caller's list.
     */
    List<HistoryItem> mLstHistoryItem = new ArrayList<HistoryItem>();
    OnRetryClickedListener mCallback ;
    public AdtHistory(Context context, int textViewResourceId, List<HistoryItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mLstHistoryItem = objects;
    }

    /**
     * Appends every item of list after the current rows, in order, then asks the view to redraw;
     * row numbers continue from the old count.
     */
    public void initLoadMoreData(List<HistoryItem> list) {
        mLstHistoryItem.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so later rows shift up one and renumber; an index outside 0 to size minus
     * one throws IndexOutOfBoundsException.
     */
    public void initRemoveItem(final int position){
        mLstHistoryItem.remove(position);
        notifyDataSetChanged();
    }

    /**
     * A null list counts as zero rows instead of throwing.
     */
    @Override
    public int getCount() {
        if (mLstHistoryItem == null) {
            return 0;
        }
        return mLstHistoryItem.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        if (mLstHistoryItem == null) {
            return null;
        }
        return mLstHistoryItem.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when an earlier row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        final ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.sdk_tmp_item_history, null);
            viewHolder = new ViewHolder();
            viewHolder.tvStt = (TextView) rowView.findViewById(R.id.tv_Stt);
            viewHolder.tvTime = (TextView) rowView.findViewById(R.id.tv_Time);
            viewHolder.tvDetail = (TextView) rowView.findViewById(R.id.tv_Detail);
            viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.tv_Status);
            viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tv_Date);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        HistoryItem item = mLstHistoryItem.get(position);

        // Row numbers are one-based: position 0 shows 1, position 4 shows 5.
        viewHolder.tvStt.setText(String.valueOf(position+1));
        viewHolder.tvTime.setText(item.getTime());
        viewHolder.tvDetail.setText(item.getDetail());
        viewHolder.tvStatus.setText(item.getStatus());
        viewHolder.tvDate.setText(item.getDate());
        // Only rows whose status equals this exact Vietnamese text get the highlight and the retry
        // click. Other rows get the plain color of the row's other texts and no click, so a reused
        // retry row keeps neither.
        if(viewHolder.tvStatus.getText().equals("Th\u1eed l\u1ea1i")){
            viewHolder.tvStatus.setTextColor(getContext().getColor(R.color.sdk_color_blue_light));
            // A fresh listener is set on each bind, so the captured position is the row's place at
            // its latest bind, which a removal followed by notifyDataSetChanged refreshes.
            viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onRetryClicked(position);
                }
            });

        } else {
            viewHolder.tvStatus.setTextColor(viewHolder.tvDetail.getTextColors());
            viewHolder.tvStatus.setOnClickListener(null);
        }
        return rowView;
    }

    public interface OnRetryClickedListener{
        void onRetryClicked(int position);
    }
    public void setOnRetryClickedListener(OnRetryClickedListener callback){
        this.mCallback=callback;
    }


    /**
     * Caches the five TextViews of one row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tvStt;
        TextView tvTime;
        TextView tvDetail;
        TextView tvStatus;
        TextView tvDate;
    }
}
