/*
 * Draws a page indicator of totalCount dots in which only the dot at selectedPosition is fully
 * opaque. Each bind picks the dot image, either a fixed drawable or the one the current theme
 * gives for productDotsImage, and sets the alpha. setSelectedPosition moves the highlight and
 * rebinds every dot.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class DotIndicatorAdapter extends RecyclerView.Adapter {

    private Context context;
    private int totalCount;
    private int selectedPosition;
    /**
     * Chooses on each bind between the theme's dot image and the default drawable, and stays the
     * same for the adapter's life.
     */
    private boolean useThemeImage;

    public DotIndicatorAdapter(Context context, int totalCount, int selectedPosition,
                               boolean useThemeImage) {
        this.context = context;
        this.totalCount = totalCount;
        this.selectedPosition = selectedPosition;
        this.useThemeImage = useThemeImage;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDotHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDot((DotHolder) holder, position);
    }

    public void bindDot(DotHolder holder, int position) {
        if (!useThemeImage) {
            holder.dotView.setImageResource(R.drawable.view_pager_dot_indicator);
        } else {
            holder.dotView.setImageResource(ThemeUtils.getThemeResourceId(context,
                    R.attr.productDotsImage));
        }
        // Alpha is set in both branches because a recycled row may still carry the value from its
        // previous position.
        if (position == selectedPosition) {
            holder.itemView.setAlpha(1.0F);
        } else {
            holder.itemView.setAlpha(0.5F);
        }
    }

    public DotHolder createDotHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dot_item,
                parent, false);
        return new DotHolder(view);
    }

    public void setSelectedPosition(int position) {
        // Positions at or past totalCount are ignored with no redraw; with 4 dots, position 4
        // leaves the old selection in place.
        if (position < totalCount) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public class DotHolder extends RecyclerView.ViewHolder {
        public ImageView dotView;

        public DotHolder(View itemView) {
            super(itemView);
            dotView = (ImageView) itemView.findViewById(R.id.dot_indicator);
        }
    }
}
