/*
 * Drives a paged test. setTest splits the test's questions into a numbered middle list plus
 * separate first and last questions. startTest stores the FragmentManager and shows question 0,
 * and each setPage call puts the next question's TestPageFragment in the container and adds it to
 * the back stack. saveAnswer builds one TestResult per run on first use, tagged with the test id,
 * a UTC timestamp and the static session id, and replaces any earlier answer with the same
 * question alias. The fragment manager, test and result are shared state, so setTest must come
 * before saveAnswer, and startTest before setPage or refresh.
 */
package com.dalvofen.periodcalendar.security;

import android.support.v4.app.FragmentManager;

import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.AnswerItem;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.ui.callback.PageController;
import com.dalvofen.periodcalendar.ui.screen.TestPageFragment;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestManager implements PageController {

    private static volatile TestManager instance;

    private FragmentManager fragmentManager;
    private Test test;
    private TestResult testResult;
    private List<Question> questions = new ArrayList<>();
    private Question firstQuestion;
    private Question lastQuestion;
    /**
     * Static, so the id carries across test runs until startSession or endSession changes it;
     * endSession leaves an empty string, not null.
     */
    private static String sessionId;

    private TestManager() {}

    public static synchronized TestManager getInstance() {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    // Removes the answers with the aliases "5" and "1"
    private Question filterAnswers(Question question) {

        if (question != null) {
            List<Answer> answerList = question.getAnswerList();
            int last = -1;
            int first = -1;
            for (Answer answer: answerList) {
                if (answer.getAlias().equals("5")) {
                    last = answerList.indexOf(answer);
                }
                if (answer.getAlias().equals("1")) {
                    first = answerList.indexOf(answer);
                }
            }
            // Removal happens by index after the loop, because removing inside the for-each would
            // throw ConcurrentModificationException.
            if (last != -1) {
                answerList.remove(last);
            }
            if (first != -1) {
                answerList.remove(first);
            }
            // The list edited above is the question's own list, so the question passed in is
            // changed in place as well as returned.
            question.setAnswerList(answerList);
        }
        return question;
    }

    private void showQuestion(int position) {

        String tag = TestPageFragment.TAG;
        Question question = questions.get(position);
        // True only for the final index; with three questions, position 2 gives true. The position
        // must lie in 0..size-1 or questions.get throws.
        boolean last = position == (questions.size() - 1);
        TestPageFragment questionFragment = TestPageFragment.newInstance(question, last, this);
        // addToBackStack lets back navigation return to the previous question, and refresh pops
        // these entries to leave the run.
        fragmentManager.beginTransaction().replace(R.id.frame_container, questionFragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void setPage(int page) {
        // The page argument is the index of the page just shown, so page 0 opens questions.get(1).
        showQuestion(page + 1);
    }

    public void startTest(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        showQuestion(0);
    }

    public void saveAnswer(AnswerItem answerItem) {
        if (answerItem != null) {
            if (testResult == null) {
                // Created on the first non-null answer after construction or clearTestResult;
                // test.getId() needs setTest to have supplied a non-null test.
                testResult = new TestResult(test.getId(), DateUtil.getCurrentIsoTimestampUtc(), sessionId);
            }
            List<AnswerItem> answerItems = testResult.getUserAnswers();
            if (answerItems != null) {
                // Drops any earlier answer to the same question alias, so answering alias q3 twice
                // leaves only the second AnswerItem.
                Iterator<AnswerItem> iterator = answerItems.iterator();
                while (iterator.hasNext()) {
                    AnswerItem item = iterator.next();
                    if (item.getQuestionAlias().equals(answerItem.getQuestionAlias())) {
                        iterator.remove();
                    }
                }
            } else {
                answerItems = new ArrayList<>();
                testResult.setResults(answerItems);
            }
            answerItems.add(answerItem);
        }
    }

    public void setTest(Test test) {
        this.test = test;
        questions.clear();
        if (test != null) {
            // This local hides the field of the same name; the loop reads the test's list and
            // appends to this.questions.
            List<Question> questions = test.getQuestionList();
            if (questions != null && questions.size() > 0) {
                int number = 0;
                for (Question question: questions) {
                    String type = question.getType();
                    // Questions typed first or last are set aside and not numbered; types first,
                    // null, x, last give two paged questions numbered 0 and 1.
                    if (type != null && type.equals("first")) {
                        firstQuestion = question;
                        continue;
                    } else if (type != null && type.equals("last")) {
                        lastQuestion = question;
                        continue;
                    }
                    question.setNumber(number);
                    this.questions.add(question);
                    number++;
                }
            }
        }
    }

    public TestResult getTestResult() {
        return testResult;
    }

    public void clearTestResult() {
        testResult = null;
    }

    public void startSession() {
        sessionId = CryptoUtil.generateUuid();
    }

    public void endSession() {
        sessionId = "";
    }

    @Override
    public int getPageCount() {
        return questions != null ? questions.size() : 0;
    }

    @Override
    public void refresh() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, including the
        // first question added by startTest.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public Question getFirstQuestion() {
        // The two literals are equal, so filterAnswers always runs and edits firstQuestion's
        // answers in place; a null firstQuestion comes back as null.
        return "ru".equals("ru") ? filterAnswers(firstQuestion) : firstQuestion;
    }

    public Question getLastQuestion() {
        return "ru".equals("ru") ? filterAnswers(lastQuestion) : lastQuestion;
    }
}
