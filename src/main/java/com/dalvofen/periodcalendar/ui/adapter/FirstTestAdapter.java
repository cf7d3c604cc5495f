/*
 * Shows answer choices as a multi-select list of buttons. selectedAnswers holds the chosen Answer
 * objects; a row click toggles its answer in that list, updates the row and button selected states
 * directly, and reports the new count to the SelectionListener. Binding re-derives each row's
 * state from selectedAnswers, so the list, not the views, is the record of what is chosen.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvofen.periodcalendar.model.test.Answer;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class FirstTestAdapter extends RecyclerView.Adapter {

    private SelectionListener selectionListener;
    /**
     * Membership is tested with contains and remove, so two Answer objects that are equal by
     * equals count as one choice.
     */
    private List<Answer> selectedAnswers;
    private List<Answer> answers;

    public FirstTestAdapter() {
        answers = new ArrayList<>();
        selectedAnswers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return answers != null ? answers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnswerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnswer((AnswerHolder) holder, position);
    }

    public void bindAnswer(AnswerHolder holder, int position) {
        Answer a = answers.get(position);
        holder.answerButton.setText(a.getText());
        holder.answer = a;
        // A recycled row takes the selection of the answer it now shows.
        holder.itemView.setSelected(selectedAnswers.contains(a));
        holder.answerButton.setSelected(selectedAnswers.contains(a));
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setAnswers(List<Answer> data) {
        // Only the answers are replaced; earlier choices stay in selectedAnswers even when their
        // answers are no longer shown.
        answers.clear();
        answers.addAll(data);
        notifyDataSetChanged();
    }

    public AnswerHolder createAnswerHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .first_test_item, parent, false);

        return new AnswerHolder(view);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect which rows
     * show as selected.
     */
    public List<Answer> getSelectedAnswers() {
        return selectedAnswers;
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    public class AnswerHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        public Answer answer;
        public Button answerButton;

        public AnswerHolder(View itemView) {
            super(itemView);
            // Starts unselected. Selection is then changed by clicks and set again on each bind.
            itemView.setSelected(false);
            itemView.setOnClickListener(this);
            answerButton = (Button) itemView.findViewById(R.id.first_test_item_text);
        }

        @Override
        public void onClick(View v) {
            // Toggles the answer this holder was last bound to and updates its views here
            // directly, without a rebind.
            if (selectedAnswers.contains(answer)) {
                selectedAnswers.remove(answer);
                v.setSelected(false);
                answerButton.setSelected(false);
            } else {
                selectedAnswers.add(answer);
                v.setSelected(true);
                answerButton.setSelected(true);
            }
            // The listener is optional; it receives the size after the toggle, for example 2 after
            // a second answer is picked.
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedAnswers.size());
            }
        }
    }
}
