/*
 * Shows a row of totalCount drop indicators, of which the first filledCount are drawn in the
 * pressed state to mark an absorbency level. Both counts are set only in the constructor, so the
 * adapter cannot change the level it shows.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class AbsorbencyIndicatorAdapter extends RecyclerView.Adapter {

    private int totalCount;
    private int filledCount;

    public AbsorbencyIndicatorAdapter(int totalCount, int filledCount) {
        this.totalCount = totalCount;
        this.filledCount = filledCount;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                             int viewType) {
        return createIndicatorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIndicator((IndicatorHolder) holder, position);
    }

    public void bindIndicator(IndicatorHolder holder, int position) {
        // Pressed marks a filled drop: with totalCount 5 and filledCount 3, positions 0 to 2 are
        // pressed and 3 and 4 are not, while a filledCount at or above totalCount fills every
        // drop.
        holder.indicatorView.setPressed(position < filledCount);
    }

    public IndicatorHolder createIndicatorHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .absorbency_indicator_item, parent, false);
        return new IndicatorHolder(view);
    }

    public class IndicatorHolder extends RecyclerView.ViewHolder {
        public ImageView indicatorView;

        public IndicatorHolder(View itemView) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.dropImageView);
        }
    }
}
