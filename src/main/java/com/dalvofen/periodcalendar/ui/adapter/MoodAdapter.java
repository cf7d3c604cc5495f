/*
 * Lets the user pick any number of moods from a grid, each row showing the mood's name and an
 * image found by its id. The chosen moods start from a comma-joined id string passed to the
 * constructor, change as rows are tapped, and come back out as a string from joinSelectedIds. A
 * tap toggles the mood in selectedMoods and rebinds only that row, which then draws or clears the
 * checked background.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.Mood;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class MoodAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Mood> moods;
    private List<Mood> selectedMoods;

    public MoodAdapter(Context context, List<Mood> moodList, String selectedMoodIds) {
        this.context = context;
        moods = moodList;
        selectedMoods = new ArrayList<>();
        // A mood counts as chosen when its id occurs inside selectedMoodIds by String.contains; a
        // null string leaves nothing chosen, and a null or empty list skips the loop.
        if (moods != null && moods.size() > 0) {
            for (Mood mood : moods) {
                boolean selected = false;
                if (selectedMoodIds != null) {
                    selected = selectedMoodIds.contains(mood.getId());
                }
                if (selected) {
                    selectedMoods.add(mood);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return moods != null ? moods.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoodHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .mood_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoodHolder moodHolder = (MoodHolder) holder;
        // The position is stored so the holder's click can rebind just this row.
        moodHolder.position = position;
        moodHolder.mood = moods.get(position);
        if (moodHolder.mood != null) {
            moodHolder.descriptionView.setText(moodHolder.mood.getName(context));
            // Looks up a drawable whose resource name equals the mood id in the app package;
            // getIdentifier returns 0 when there is no such resource.
            int moodDrawable = context.getResources().getIdentifier(moodHolder.mood.getId(), "drawable", PeriodCalendarApp.getContext()
                    .getPackageName());
            moodHolder.imageView.setImageResource(moodDrawable);
            if (selectedMoods.contains(moodHolder.mood)) {
                moodHolder.imageView.setBackgroundResource(
                        ThemeUtils.getThemeResourceId(context, R.attr.checkedMoodShape));
            } else {
                // Background resource 0 removes a checked shape left on a recycled row.
                moodHolder.imageView.setBackgroundResource(0);
            }
        } else {
            // For a null mood only the image is set, to the stub.
            moodHolder.imageView.setImageResource(R.drawable.mood_stub);
        }
    }

    /**
     * Puts a comma and space only between entries, in selectedMoods order: a then b gives "a, b",
     * and no selection gives an empty string.
     */
    public String joinSelectedIds() {
        StringBuilder selectedMoodIds = new StringBuilder();
        if (selectedMoods != null && selectedMoods.size() > 0) {
            for (int i = 0; i < selectedMoods.size(); ++i) {
                if (selectedMoodIds.length() != 0) {
                    selectedMoodIds.append(", ");
                }
                selectedMoodIds.append(selectedMoods.get(i).getId());
            }
        }
        return selectedMoodIds.toString();
    }

    private class MoodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Mood mood;
        private TextView descriptionView;
        private ImageView imageView;
        private int position;

        private MoodHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            descriptionView = (TextView) itemView.findViewById(R.id.mood_item_description);
            imageView = (ImageView) itemView.findViewById(R.id.mood_image_view);
        }

        @Override
        public void onClick(View v) {
            AnalyticsManager.getInstance()
                    .trackEvent(new AnalyticsEvent("editDay", "tap_emoji_item",
                            "editDay-emojiSelection-tap_emoji_item-4"));
            // The toggle relies on equals, and the analytics event is sent on every tap, whether
            // it selects or deselects.
            if (selectedMoods.contains(mood)) {
                selectedMoods.remove(mood);
            } else {
                selectedMoods.add(mood);
            }
            notifyItemChanged(position);
        }
    }
}
