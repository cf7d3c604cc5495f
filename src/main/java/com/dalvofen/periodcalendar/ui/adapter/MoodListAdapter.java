/*
 * Shows the moods of a day as a row of images, always at least three slots wide. setMoodIds parses
 * a comma-separated id string into moodIds, and each bind turns an id into a drawable through
 * MoodRepository or shows the stub for an empty slot.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.data.mood.MoodRepository;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoodListAdapter extends RecyclerView.Adapter {

    private List<String> moodIds;

    public MoodListAdapter() {
        resetMoodIds();
    }

    // three empty slots, each shown as a stub image
    private void resetMoodIds() {
        moodIds = new ArrayList<>();
        moodIds.add("");
        moodIds.add("");
        moodIds.add("");
    }

    @Override
    public int getItemCount() {
        return moodIds != null ? moodIds.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoodListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .mood_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoodListHolder moodHolder = (MoodListHolder) holder;
        String moodId = moodIds.get(position);
        if (moodId != null && !moodId.isEmpty()) {
            int moodDrawable = MoodRepository.getInstance().getMoodDrawableId(moodId);
            moodHolder.imageView.setImageResource(moodDrawable);
        } else {
            moodHolder.imageView.setImageResource(R.drawable.mood_stub);
        }
    }

    public void setMoodIds(String moods) {
        // Starts again from three stubs, so no ids from an earlier call remain.
        resetMoodIds();
        if (moods != null && !moods.isEmpty()) {
            // Splits on commas with any surrounding whitespace, so "a , b" gives a and b;
            // String.split also drops trailing empty parts.
            List<String> moodIds = Arrays.asList(moods.split("\\s*,\\s*"));
            if (moodIds != null && moodIds.size() > 0) {
                // Fewer than three ids fill the first slots and leave the rest as stubs, so "a, b"
                // gives a, b and one stub; three or more replace the list, so four ids give four
                // slots.
                if (moodIds.size() < 3) {
                    for (int i = 0; i < moodIds.size(); ++i) {
                        this.moodIds.set(i, moodIds.get(i));
                    }
                } else {
                    this.moodIds.clear();
                    this.moodIds.addAll(moodIds);
                }
            }
        }
        notifyDataSetChanged();
    }

    private class MoodListHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private MoodListHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.mood_list_item);
        }
    }
}
