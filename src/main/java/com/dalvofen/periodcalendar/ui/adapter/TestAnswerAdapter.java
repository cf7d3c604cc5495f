/*
 * Shows test answers as buttons and tracks at most one selected answer. A tap selects the tapped
 * answer, or clears the selection if that answer was already selected. It then refreshes every
 * row, so only the selected answer's button is marked, and tells the listener about the tapped
 * view and whether anything is now selected. setAnswers must run before binding, because it
 * supplies both the answers and the width mode. selectByAlias sets the selection from code without
 * notifying the listener.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvofen.periodcalendar.model.test.Answer;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

public class TestAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Answer> answers;
    private OnAnswerSelectedListener listener;
    /**
     * Compared with equals, so two equal Answer objects count as the same selection.
     */
    private Answer selectedAnswer;
    private AnswerWidthMode widthMode;

    public enum AnswerWidthMode {NONE, MATCH_PARENT}

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind so the click handler acts on the answer this row now shows.
         */
        public int position;
        public Answer answer;
        public Button button;

        /**
         * Initialize the AnswerViewHolder variables
         *
         * @param view The inflated answer item.
         */
        public AnswerViewHolder(View view) {
            super(view);

            button = (Button) view.findViewById(R.id.first_test_item_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the selected answer again deselects it
                    if (selectedAnswer == null) {
                        selectedAnswer = answer;
                    } else if (selectedAnswer.equals(answer)) {
                        selectedAnswer = null;
                    } else {
                        selectedAnswer = answer;
                    }
                    // A full refresh is needed because the previously selected row, wherever it
                    // is, must be unmarked as well.
                    TestAnswerAdapter.this.notifyDataSetChanged();

                    if (listener != null) {
                        listener.onAnswerClicked(v);
                        // True when an answer is selected after the tap, false when the tap
                        // cleared the selection.
                        listener.onSelectionChanged(selectedAnswer != null);
                    }
                }
            });
        }
    }

    public void setListener(OnAnswerSelectedListener listener) {
        this.listener = listener;
    }

    public void selectByAlias(String alias) {
        if (answers != null && answers.size() > 0) {
            for (Answer answer : answers) {
                // The first answer whose alias equals the given one wins. With no match, the
                // selection stays as it was and nothing refreshes. Each answer's alias must not be
                // null.
                if (answer.getAlias().equals(alias)) {
                    selectedAnswer = answer;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return answers != null ? answers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnswerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Answer answer = answers.get(position);
        AnswerViewHolder vh = (AnswerViewHolder) holder;
        vh.button.setText(answer.getText());
        vh.answer = answer;
        vh.position = position;

        ViewGroup.LayoutParams lp = vh.button.getLayoutParams();

        // widthMode comes from setAnswers; switching on a null mode would throw.
        switch (widthMode) {
            case MATCH_PARENT:
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case NONE:
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Set on every bind, selected or not, so a recycled button does not keep a stale state.
        if (selectedAnswer != null && answer != null && selectedAnswer.equals(answer)) {
            vh.button.setSelected(true);
        } else {
            vh.button.setSelected(false);
        }

        // The params are reapplied so that the width change takes effect.
        vh.button.setLayoutParams(lp);
    }

    public interface OnAnswerSelectedListener {
        void onAnswerClicked(View button);

        void onSelectionChanged(boolean selected);
    }

    public void setAnswers(List<Answer> answers, AnswerWidthMode widthMode) {
        this.answers = answers;
        this.widthMode = widthMode;
        notifyDataSetChanged();
    }

    /**
     * Initializes the answer views
     *
     * @param parent   The ViewHolder's parent.
     * @param viewType The view's type.
     * @return The ViewHolder linked with the inflated view.
     */
    public AnswerViewHolder createAnswerViewHolder(ViewGroup parent, int viewType) {
        // Inflate the answer item from the xml.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_item, parent, false);

        // Return the view inside a viewHolder for scrolling
        return new AnswerViewHolder(itemView);
    }

    public Answer getAnswer(int pos) {
        // Returns null when no answers are set or pos is past the end.
        return answers != null && pos < answers.size() ? answers.get(pos) : null;
    }
}
