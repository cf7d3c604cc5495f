/*
 * Shows one page of a multi-question test. newInstance packs the Question and a last-page flag
 * into the arguments and sets a PageController directly on the instance. onCreateView reads these
 * back and fills the title, subtitle, dot indicator and answer list. Clicking an answer asks the
 * controller to turn the page, except on the last page, and saves the choice through TestManager.
 * On the last page the done button, enabled only while an answer is selected, empties the back
 * stack and opens TestResultLoadingFragment. The close menu item asks the controller to refresh.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.AnswerItem;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.security.TestManager;
import com.dalvofen.periodcalendar.ui.adapter.DotIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.adapter.TestAnswerAdapter;
import com.dalvofen.periodcalendar.ui.callback.PageController;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class TestPageFragment extends BaseFragment {

    public static final String TAG = TestPageFragment.class.getSimpleName();

    private static final String PARAM_QUESTION = "paramTest";
    private static final String PARAM_LAST = "paramLast";

    private RecyclerView listView;
    private TestAnswerAdapter answerAdapter;
    private Button doneButton;

    /**
     * Not stored in the arguments, so it is only set by newInstance or setListener; on a page the
     * system recreated it is null, which is why every use is null-checked.
     */
    private PageController listener;

    private Question question;
    private boolean isLastQuestion;

    public static TestPageFragment newInstance(Question question, boolean isLast, PageController listener) {
        TestPageFragment fragment = new TestPageFragment();

        Bundle args = new Bundle();
        args.putParcelable(PARAM_QUESTION, question);
        args.putBoolean(PARAM_LAST, isLast);
        fragment.setArguments(args);
        fragment.setListener(listener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_test, container, false);
        // Needed for onCreateOptionsMenu to be called, which adds the close item.
        setHasOptionsMenu(true);

        TextView titleView = (TextView) root.findViewById(R.id.test_title);
        TextView subTitleView = (TextView) root.findViewById(R.id.test_sub_title);
        TextView messageView = (TextView) root.findViewById(R.id.test_message);
        listView = (RecyclerView) root.findViewById(R.id.test_list_view);
        doneButton = (Button) root.findViewById(R.id.test_done_button);
        RecyclerView indicatorList = (RecyclerView) root.findViewById(R.id.test_indicator_list);

        Bundle args = getArguments();
        isLastQuestion = args.getBoolean(PARAM_LAST, false);
        question = args.getParcelable(PARAM_QUESTION);

        // Without a question, only the last-page setup further down runs.
        if (question != null) {
            // The dot indicator takes the total page count from the listener and the current
            // position from the question number. A page the system recreated has no listener
            // and shows no dots.
            if (listener != null) {
                indicatorList.setAdapter(new DotIndicatorAdapter(getActivity(), listener.getPageCount(), question.getNumber(), false));
            }

            LinearLayoutManager indicatorManager = new LinearLayoutManager(getActivity());
            indicatorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            indicatorList.addItemDecoration(new SpacingItemDecoration(0, 0, 0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.dot_margin)));
            indicatorList.setLayoutManager(indicatorManager);

            titleView.setText(question.getText());

            String subText = question.getSubText();
            if (subText != null && !subText.isEmpty()) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(subText);
            }

            // The adapter lives in a field, so when the view is rebuilt the same adapter is
            // reattached, and setAnswers runs only the first time.
            if (answerAdapter == null) {
                answerAdapter = new TestAnswerAdapter();
                TestAnswerAdapter.AnswerWidthMode widthMode = TestAnswerAdapter.AnswerWidthMode.NONE;
                // Answers on the last question are laid out at full width; all other pages use
                // NONE.
                if (isLastQuestion) {
                    widthMode = TestAnswerAdapter.AnswerWidthMode.MATCH_PARENT;
                }
                answerAdapter.setAnswers(question.getAnswerList(), widthMode);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);
            // The decoration is added to a freshly inflated RecyclerView each time, so decorations
            // do not pile up on one list.
            listView.addItemDecoration(new SpacingItemDecoration(0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.test_item_top_margin), 0, 0));

            listView.setAdapter(answerAdapter);

            answerAdapter.setListener(new TestAnswerAdapter.OnAnswerSelectedListener() {
                @Override
                public void onAnswerClicked(View v) {
                    // Every page except the last passes this question's number to setPage as soon
                    // as an answer is clicked.
                    if (!isLastQuestion) {
                        if (listener != null) {
                            listener.setPage(question.getNumber());
                        }
                    }

                    // The answer is found by the clicked view's position in the list and saved
                    // with the ids and aliases of both the question and the answer.
                    Answer answer = answerAdapter.getAnswer(listView.getChildLayoutPosition(v));

                    TestManager.getInstance().saveAnswer(
                        new AnswerItem(question.getId(), answer.getId(), question.getAlias(), answer.getAlias()));
                }

                @Override
                public void onSelectionChanged(boolean isSelected) {
                    // Tracks the adapter's selection state; the button is only visible on the last
                    // page.
                    doneButton.setEnabled(isSelected);
                }
            });
        }

        if (isLastQuestion) {
            messageView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the back stack before showing the result keeps Back on the result
                    // screen from leading into the test pages.
                    android.support.v4.app.FragmentManager fm = getFragmentManager();
                    // pop the whole back stack (inclusive flag)
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // The four animation arguments are the enter and exit animations for this
                    // replace, followed by the ones used when it is popped.
                    fm.beginTransaction()
                        .setCustomAnimations(R.anim.appearance_to_left, R.anim.exit_to_left,
                            R.anim.appearance_to_right, R.anim.exit_to_right)
                        .replace(R.id.frame_container, TestResultLoadingFragment.newInstance(), TestResultLoadingFragment.TAG)
                        .commit();
                }
            });
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.close_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setListener(PageController listener) {
        this.listener = listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The close action is consumed even when no controller is set, so the event is not
            // passed on.
            case R.id.close_action: {
                if (listener != null) {
                    listener.refresh();
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("TestPageScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super and drops the done button's click listener, which holds a reference to
        // this fragment.
        doneButton.setOnClickListener(null);
    }
}
