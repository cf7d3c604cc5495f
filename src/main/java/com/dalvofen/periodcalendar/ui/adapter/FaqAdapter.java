/*
 * Lists FAQ entries as an accordion in which at most one answer is open at a time. Tapping a row
 * makes its position the open one, or sets -1 when that row was already open, and rebinds every
 * row so any previously open answer closes. The listener then hears of the tap and an analytics
 * event is sent. setFaqs refills the shared list in place, so every instance reads the new entries
 * on its next bind.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.FAQ;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {

    /**
     * The list and the expanded index are static, so all instances share them and they outlive
     * any one adapter. The listener belongs to each adapter, so a destroyed screen is not kept.
     */
    private static List<FAQ> faqs;
    private FaqClickListener clickListener;
    // -1 while no question is expanded
    private static int expandedPosition = -1;

    static {
        faqs = new ArrayList<>();
    }

    public FaqAdapter(FaqClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFaqHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFaq((FaqHolder) holder, position);
    }

    public void bindFaq(FaqHolder holder, int position) {
        holder.questionView.setText(faqs.get(position).getQuestion());
        holder.answerView.setText(faqs.get(position).getAnswer());
        // isExpanded is captured when the row is bound, so a click toggles relative to what this
        // row showed at that bind.
        final boolean isExpanded = position == expandedPosition;
        holder.answerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(isExpanded);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Choosing a new position closes the old one by itself; notifyDataSetChanged is
                // needed because both the old and the new row change.
                expandedPosition = isExpanded ? -1 : position;
                notifyDataSetChanged();
                // The listener from the constructor is called with no null check, so each adapter
                // needs a non-null listener.
                clickListener.onQuestionTapped(position);
                AnalyticsManager.getInstance().trackEvent(
                        new AnalyticsEvent("settings",
                                "tap_question", "settings-faq-tap_question-2"));
            }
        });
    }

    public void setFaqs(List<FAQ> data) {
        // The shared list object is refilled rather than replaced, and expandedPosition keeps its
        // value across the new data.
        faqs.clear();
        faqs.addAll(data);
        notifyDataSetChanged();
    }

    public FaqHolder createFaqHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .faq_list_item, parent, false);
        return new FaqHolder(view);
    }

    public interface FaqClickListener {
        void onQuestionTapped(int position);
    }

    class FaqHolder extends RecyclerView.ViewHolder {

        private TextView questionView;
        private TextView answerView;

        FaqHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.faq_title);
            answerView = (TextView) itemView.findViewById(R.id.faq_expandable_description);
        }
    }
}
