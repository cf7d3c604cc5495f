/*
 * Shows one single-choice question from the shared TestManager and records the tapped answer, with
 * the Stage argument choosing between the first and the last question. On the First stage it loads
 * the main test through TestRepository when TestManager has no pages yet, and the result comes
 * back through onLoaded or onFailure. On the First stage, tapping position 0 opens a Last-stage
 * copy of this screen, and any other answer starts the full test. On the Last stage, a tap saves
 * and syncs the result, ends the session and moves to AbsorbencyFinderFragment. Every tap stores
 * the answer alias as the absorbency level, which showQuestion later uses to preselect an answer.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.data.test.TestCallbacks;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.AnswerItem;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.TestManager;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.TestAnswerAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

public class ChooseAbsorbencyFragment extends BaseFragment implements TestCallbacks.TestLoadListener {
    /**
     * Serves as the log tag, as the fragment tag and as the back stack name when the Last-stage
     * screen is pushed.
     */
    public static final String TAG = ChooseAbsorbencyFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; it decides both which question is shown and what a
     * tap does.
     */
    private Stage stage;

    private TestAnswerAdapter answersAdapter;
    private Test test;

    private TextView questionText;
    private RecyclerView answersList;
    private RelativeLayout mainLayout;
    private RelativeLayout errorLayout;


    /**
     * First pairs with TestManager's first question and Last with its last question.
     */
    public enum Stage {
        First,
        Last,
    }

    /**
     * The stage goes into the arguments under "fromArgument", the same key onCreateView reads
     * back, so both places must change together.
     */
    public static ChooseAbsorbencyFragment newInstance(Stage stageFrom) {
        ChooseAbsorbencyFragment fragment = new ChooseAbsorbencyFragment();
        Bundle args = new Bundle();
        args.putSerializable("fromArgument", stageFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null question leaves the main layout as it was. The answer whose alias equals the number
     * stored by setAbsorbencyLevel is preselected, so that alias must be the decimal string of the
     * number, e.g. "3" for 3.
     */
    private void showQuestion(Question question) {
        if (question != null) {
            int lastAns = UserPrefs.getInstance().getAbsorbencyLevel();
            answersAdapter.setAnswers(question.getAnswerList(), TestAnswerAdapter.AnswerWidthMode.MATCH_PARENT);
            questionText.setText(question.getText());
            answersAdapter.selectByAlias(String.valueOf(lastAns));
            // The main layout becomes visible only after the answers and question text are filled
            // in.
            mainLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * popBackStackImmediate with a null name and POP_BACK_STACK_INCLUSIVE empties the whole stack
     * synchronously. The result screen is then committed without addToBackStack, so Back does not
     * lead to either question screen.
     */
    private void openNextScreen() {
        android.support.v4.app.FragmentManager fm = getFragmentManager();

        // Clear the back stack before showing the result screen
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AbsorbencyFinderFragment fragment = AbsorbencyFinderFragment.newInstance(true);
        fm.beginTransaction().replace(R.id.frame_container, fragment, AbsorbencyFinderFragment.TAG).commit();
    }

    /**
     * Also serves as the retry button's action: it hides the error, shows progress and requests
     * the test in the current language. The answer arrives later in onLoaded or onFailure.
     */
    private void loadTest() {
        errorLayout.setVisibility(View.GONE);
        showProgress();

        TestRepository.getInstance().loadMainTest(LocaleUtils.getLanguage());
    }

    /**
     * Callers hide the progress view themselves before this shows the error layout with its retry
     * button.
     */
    private void showLoadError() {
        Log.w(TAG, "Getting main test failed");
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_absorbency, container, false);
        progressView = rootView.findViewById(R.id.progress_view);
        answersList = (RecyclerView) rootView.findViewById(R.id.choose_abs_list_view);
        questionText = (TextView) rootView.findViewById(R.id.choose_abs_question);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.choose_abs_main_layout);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);

        answersAdapter = new TestAnswerAdapter();
        answersList.setAdapter(answersAdapter);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getActivity());
        answersList.setLayoutManager(linearLayoutManager);
        // Only the top offset is non-zero, so each answer row gets the dimen's spacing above it.
        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.test_item_top_margin), 0, 0);
        answersList.addItemDecoration(spacingDecoration);

        TextView errorText = (TextView) rootView.findViewById(R.id.error_layout_error_text);
        errorText.setText(getString(R.string.error_common_internet));

        Button buttonError = (Button) rootView.findViewById(R.id.error_layout_button);
        buttonError.setText(getString(R.string.try_again));
        buttonError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTest();
            }
        });


        stage = (Stage) getArguments().getSerializable("fromArgument");

        // Registered before any load so onLoaded and onFailure reach this fragment. It is cleared
        // again in onDestroyView().
        TestRepository.getInstance().setMainTestListener(this);

        // For the First stage, a page count of zero means no test is held yet, so one is loaded;
        // otherwise the first question is already available. Every other stage, including a
        // missing one, shows the last question.
        if (stage != null && stage.equals(Stage.First)) {
            if (TestManager.getInstance().getPageCount() == 0) {
                loadTest();
            }
            else {
                showQuestion(TestManager.getInstance().getFirstQuestion());
            }
        } else {
            showQuestion(TestManager.getInstance().getLastQuestion());
        }

        answersAdapter.setListener(new TestAnswerAdapter.OnAnswerSelectedListener() {
            @Override
            public void onSelectionChanged(boolean showDoneButton) {
            }

            @Override
            public void onAnswerClicked(View view) {
                TestManager testManager = TestManager.getInstance();
                // The row's layout position is the index into the adapter's answers.
                Answer answer = answersAdapter.getAnswer(answersList.getChildLayoutPosition(view));

                // The old result is cleared and a new session started before the first answer is
                // saved, so a new run starts from this answer.
                if (stage.equals(Stage.First)) {
                    testManager.clearTestResult();
                    testManager.startSession();

                    Question question = testManager.getFirstQuestion();
                    AnswerItem answerItem = new AnswerItem(question.getId(), answer.getId(), question.getAlias(), answer.getAlias());
                    testManager.saveAnswer(answerItem);

                    // Position 0 pushes the Last-stage screen onto the back stack, so Back returns
                    // to the first question. Any other position hands navigation to
                    // TestManager.startTest.
                    if (answersList.getChildLayoutPosition(view) == 0) {
                        ChooseAbsorbencyFragment absorbencyFragment = ChooseAbsorbencyFragment.newInstance(Stage.Last);

                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frame_container, absorbencyFragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    }

                    else {
                        testManager.startTest(getFragmentManager());
                    }
                }
                else {
                    TestResult testResult = testManager.getTestResult();
                    // A stored result with exactly six answers is discarded, so the saved result
                    // holds only this answer. With five answers, for example, the result is kept
                    // and this answer is added to it.
                    if (testResult != null && testResult.getUserAnswers() != null && testResult.getUserAnswers().size() == 6) {
                        testManager.clearTestResult();
                    }

                    Question question = testManager.getLastQuestion();
                    AnswerItem answerItem = new AnswerItem(question.getId(), answer.getId(), question.getAlias(), answer.getAlias());
                    testManager.saveAnswer(answerItem);

                    // The result is saved and synced before endSession and before the back stack
                    // is cleared.
                    TestRepository.getInstance().saveResultAndSync(testManager.getTestResult());
                    testManager.endSession();

                    openNextScreen();
                }
                // Runs after the navigation calls for both stages. The parsed alias becomes the
                // level that showQuestion preselects next time.
                UserPrefs.getInstance().setAbsorbencyLevel(Integer.parseInt(answer.getAlias()));
            }
        });

        return rootView;
    }

    @Override
    public void onFailure() {
        hideProgress();
        showLoadError();
    }

    @Override
    public void onLoaded(Test test) {
        hideProgress();
        this.test =  test;
        List<Question> questionList = test.getQuestionList();
        if (questionList != null && !questionList.isEmpty()) {
            TestManager.getInstance().setTest(test);
        } else {
            showLoadError();
        }
        showQuestion(TestManager.getInstance().getFirstQuestion());
    }

    @Override
    void trackScreen() {
        super.trackScreen("TestChooseAbsorbencyScreen");
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        TestRepository.getInstance().clearMainTestListener();
        super.onDestroyView();
    }
}
