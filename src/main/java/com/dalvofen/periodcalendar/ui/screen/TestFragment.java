/*
 * Runs the first quiz: it loads a test for the current language from TestRepository, shows only
 * the first question's answers in a two-column grid, and on Next stores a TestResult and routes
 * the user by whether any chosen answer is right. The fragment registers itself as the
 * repository's first-test listener in onCreateView and clears it in onDestroyView; results come
 * back through onLoaded or onFailure. Each path also writes the protection popup state to
 * UserPrefs, and a pass is handed to the host activity's FragmentCallback found in onAttach.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.data.test.TestCallbacks.TestLoadListener;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.AnswerItem;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.FirstTestAdapter;
import com.dalvofen.periodcalendar.ui.callback.FragmentCallback;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class TestFragment extends BaseFragment implements TestLoadListener {

    public static final String TAG = TestFragment.class.getSimpleName();
    private FirstTestAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Assigned in onLoaded before the adapter receives any answers, so the Next handler can read
     * it once an answer is selected.
     */
    private Test test;
    private Button nextButton;
    private TextView titleView;
    private RelativeLayout errorLayout;
    /**
     * Stays null when the attached context is not an activity implementing FragmentCallback; a
     * passing answer then leads nowhere.
     */
    private FragmentCallback host;

    public static TestFragment newInstance() {
        return new TestFragment();
    }

    private void requestTest() {
        errorLayout.setVisibility(View.GONE);
        showProgress();
        // The result comes back through onLoaded or onFailure, which both hide the progress view.
        TestRepository.getInstance().loadFirstTest(LocaleUtils.getLanguage());
    }

    private void showError() {
        Log.w(TAG, "Getting first test failed");
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_test, container, false);
        // progressView is the inherited field that showProgress and hideProgress act on, so it
        // must be set before requestTest runs.
        progressView = rootView.findViewById(R.id.progress_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.first_test_recycle_view);
        nextButton = (Button) rootView.findViewById(R.id.first_test_next_button);
        titleView = (TextView) rootView.findViewById(R.id.first_test_title);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
        // Every view creation resets the state to SHOW_POPUP; the Next handler later overwrites
        // it.
        UserPrefs.getInstance().setProtectionSetting(PopupState.SHOW_POPUP);

        TextView errorTextView = (TextView) rootView.findViewById(R.id.error_layout_error_text);
        errorTextView.setText(getString(R.string.config_load_error));

        Button tryAgainButton = (Button) rootView.findViewById(R.id.error_layout_button);
        tryAgainButton.setText(getString(R.string.try_again));
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTest();
            }
        });

        adapter = new FirstTestAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, getContext().getResources()
                .getDimensionPixelOffset(R.dimen.first_test_item_top_margin), 0, 0));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2, GridLayoutManager.VERTICAL, false);
        // In the two-column grid, the position equal to adapter.getItemCount() - 1 spans both columns. Every
        // other position takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 5 items, positions 0 to 3 fill two rows and position 4 fills the third;
                // with 4 items, position 2 sits alone in one column and position 3 takes the next
                // full row.
                return position == adapter.getItemCount() - 1 ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        adapter.setSelectionListener(new FirstTestAdapter.SelectionListener() {
            @Override
            public void onSelectionCountChanged(int selectedItemCount) {
                // Next is enabled only while at least one answer is selected.
                if(selectedItemCount > 0)
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Answer> answers = adapter.getSelectedAnswers();
                boolean passed = false;
                // ANSWER_TEST is written first so that any right answer below can replace it with
                // PASSED_TEST.
                UserPrefs.getInstance().setProtectionSetting(PopupState.ANSWER_TEST);

                if( answers != null && !answers.isEmpty()) {
                    List<AnswerItem> answerItems = new ArrayList<>();

                    for(Answer answer : answers) {
                        // One right answer is enough to pass, even when wrong answers are selected
                        // with it.
                        if(answer.isRight()) {
                            passed = true;
                            UserPrefs.getInstance().setProtectionSetting(PopupState.PASSED_TEST);
                        }

                        // Each answer is paired with question 0, the only question onLoaded shows.
                        Question question = test.getQuestionList().get(0);
                        AnswerItem answerItem = new AnswerItem(question.getId(), answer.getId(), question.getAlias(), answer.getAlias());
                        answerItems.add(answerItem);
                    }

                    // Each submission gets a fresh identifier and a UTC timestamp taken at the
                    // tap.
                    String identifier = CryptoUtil.generateUuid();
                    TestResult testResult = new TestResult(test.getId(), answerItems, DateUtil.getCurrentIsoTimestampUtc(), identifier);

                    // Nothing is saved when no answer is selected; passed then stays false and the
                    // product screen opens.
                    TestRepository.getInstance().saveResultAndSync(testResult);
                }

                if(passed) {
                    if(host != null) {
                        host.onDialogResult(AbsorbencyFinderFragment.newInstance(false), AbsorbencyFinderFragment.TAG, false);
                    }

                } else {
                    // No back stack entry is added, so Back does not return to the test.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, ProductFragment.newInstance("product_tampax", -1), ProductFragment.TAG)
                            .commit();
                }
            }
        });

        TestRepository.getInstance().setFirstTestListener(this);
        requestTest();

        return rootView;
    }

    @Override
    public void onFailure() {
        hideProgress();
        showError();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity hostActivity = null;
        // A context that is not an Activity leaves host null; a cast failure below is logged and
        // also leaves it null.
        if(context instanceof Activity){
            hostActivity = (Activity) context;
        }

        try {
            if(hostActivity != null) {
                host = (FragmentCallback) hostActivity;
            }
        } catch (ClassCastException e) {
            Log.w(TAG,"Activity don't implement interface");
        }
    }

    @Override
    public void onLoaded(Test test) {
        hideProgress();
        this.test = test;

        List<Question> questions = this.test.getQuestionList();

        // A test without questions shows the retry layout.
        if(questions == null || questions.isEmpty()) {
            showError();
            return;
        }

        //take just one question
        Question question = questions.get(0);

        titleView.setText(question.getText());

        List<Answer> answers = question.getAnswerList();

        // With no answers the title is shown but the grid stays empty, and no error is shown.
        if(answers == null || answers.isEmpty()) {
            return;
        }

        adapter.setAnswers(answers);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.test_title);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("TestFirstScreen");
    }

    @Override
    public void onDestroyView() {
        // Clearing the first-test listener pairs with setFirstTestListener in onCreateView, and
        // detaching the adapter, layout manager and listeners drops the references the views hold
        // to this fragment.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        adapter.setSelectionListener(null);
        nextButton.setOnClickListener(null);
        TestRepository.getInstance().clearFirstTestListener();

        super.onDestroyView();
    }
}
