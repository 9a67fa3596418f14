/*
 * A Serializable holder for a question or answer's id and text, plus the id and text of the
 * question it belongs to. All four fields start as "", so none is null unless a setter is given
 * null. UserData keeps two of these for the most-liked question and answer.
 */
package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** A question (or an answer) with the question it belongs to. */
public class QuestionModel implements Serializable {
    private String questionId = "";
    private String questionText = "";
    private String parentQuestionId = "";
    private String parentQuestionText = "";

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    public String getParentQuestionText() {
        return parentQuestionText;
    }

    public void setParentQuestionText(String parentQuestionText) {
        this.parentQuestionText = parentQuestionText;
    }

    /**
     * Returns the same field as getQuestionText.
     */
    public String getText() {
        return questionText;
    }
}
