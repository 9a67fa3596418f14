/*
 * A Serializable holder for one sub-category. Being Serializable lets SubCategoryAdapter pass it
 * to QuizPlayActivity as an intent extra. The adapter reads the id, name, image and new-question
 * flag. Every string starts as "" and the flag starts false.
 */
package com.evriro.webdevelopment.models;

import java.io.Serializable;

/** One sub-category of a section: id, title, image, quiz time and question type. */
public class SubCategoryItem implements Serializable {
    private String subCategoryId = "";
    private String title = "";
    private String image = "";
    private String quizTime = "";
    private String questionType = "";
    /**
     * True shows the "new" marker on the row in SubCategoryAdapter, and false hides it.
     */
    private boolean hasNewQuestions = false;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title field. setTitle is the matching setter.
     */
    public String getSubCategoryName() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setQuizTime(String quizTime) {
        this.quizTime = quizTime;
    }

    /**
     * Returns the value stored by setQuizTime, unchanged as a string.
     */
    public String getDuration() {
        return quizTime;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setHasNewQuestions(boolean hasNewQuestions) {
        this.hasNewQuestions = hasNewQuestions;
    }

    public boolean hasNewQuestions() {
        return hasNewQuestions;
    }
}
