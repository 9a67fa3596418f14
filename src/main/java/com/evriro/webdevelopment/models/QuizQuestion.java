/*
 * A Serializable holder for one quiz question: its id, text, up to five options and the correct
 * answer. It also carries two fields filled in as the user plays, the selected answer and the
 * answer time. Every string starts as "" and codeFlag starts at 0. Nothing here checks that the
 * correct or selected answer matches one of the options.
 */
package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One quiz question with its options, correct answer and the user's answer. */
public class QuizQuestion implements Serializable {
    private String questionId = "";
    private String question = "";
    private String option1 = "";
    private String option2 = "";
    private String option3 = "";
    private String option4 = "";
    /**
     * Left as "" when the question has fewer than five options.
     */
    private String option5 = "";
    /**
     * Stored as a string and compared by callers. This class does no matching itself.
     */
    private String correctAnswer = "";
    private int codeFlag;
    /**
     * Stays "" until the user answers, so "" means unanswered.
     */
    private String selectedAnswer = "";
    /**
     * Kept as text. Its format is whatever the setter receives.
     */
    private String answerTime = "";

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption5() {
        return option5;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getCodeFlag() {
        return codeFlag;
    }

    public void setCodeFlag(int codeFlag) {
        this.codeFlag = codeFlag;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }
}
