/*
 * Records which answer was picked for which question, and keeps both aliases alongside for local
 * use.
 */
package com.dalvofen.periodcalendar.model.test;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a question id with an answer id. Only these two fields carry SerializedName keys.
 */
public class AnswerItem {

    @SerializedName("question_id")
    private int mQuestionId;

    @SerializedName("answer_id")
    private int mAnswerId;

    /**
     * These fields are transient, so Gson skips them when serializing and when parsing; JSON built
     * from an AnswerItem carries only question_id and answer_id.
     */
    private transient String mAnswerAlias;
    private transient String mQuestionAlias;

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
