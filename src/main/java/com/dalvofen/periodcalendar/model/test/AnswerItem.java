package com.dalvofen.periodcalendar.model.test;

import com.google.a.a.c_2;

/**
 * Pairs a question id with an answer id. Only these two fields carry c_2 keys.
 */
public class AnswerItem {

    @c_2(a = "question_id")
    private int mQuestionId;

    @c_2(a = "answer_id")
    private int mAnswerId;

    /**
     * The aliases are transient and are set only by the constructor.
     */
    private transient String mAnswerAlias;
    private transient String mQuestionAlias;

    /**
     * Arguments are question alias, then answer alias. The fields are assigned in the reverse
     * order, so check call sites when reordering.
     */
    public AnswerItem(int questionId, int answerId, String questionAlias, String answerAlias) {
        mQuestionId = questionId;
        mAnswerId = answerId;
        mAnswerAlias = answerAlias;
        mQuestionAlias = questionAlias;
    }

    public String getAnswerAlias() {
        return mAnswerAlias;
    }

    public String getQuestionAlias() {
        return mQuestionAlias;
    }
}
