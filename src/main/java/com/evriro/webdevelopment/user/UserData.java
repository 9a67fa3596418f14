/*
 * A Serializable holder for one user's profile, counts and standing. Strings start as "", counts
 * at 0, and both QuestionModel fields as empty instances, so no getter returns null unless a
 * setter was given null. UserRankingRefresher writes points, badge and rank and then saves the
 * user. isLoggedIn depends only on userId.
 */
package com.evriro.webdevelopment.user;

import com.evriro.webdevelopment.models.QuestionModel;

import java.io.Serializable;

/** A user: the signed-in one (stored by UserRepository) or one of the leaderboard. */
public class UserData implements Serializable {
    private String userId = "";
    private String userName = "";
    private String userEmail = "";
    private String userImage = "";
    private String photoUrl = "";
    /**
     * UserRankingRefresher stores the server's user_badges value here through setBadge, not in
     * userBadges.
     */
    private String badge = "";
    private String userBadges = "";
    private int userPoints;
    private int questionCount;
    private int answerCount;
    private int totalQuiz;
    /**
     * A public field, unlike the rest. It stays 0 until UserRankingRefresher assigns it directly.
     */
    public int rank;
    /**
     * Starts as an empty model, so callers can read its fields without a null check.
     */
    private QuestionModel mostLikedQuestion = new QuestionModel();
    private QuestionModel mostLikedAnswer = new QuestionModel();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getUserBadges() {
        return userBadges;
    }

    public void setUserBadges(String userBadges) {
        this.userBadges = userBadges;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getTotalQuiz() {
        return totalQuiz;
    }

    public void setTotalQuiz(int totalQuiz) {
        this.totalQuiz = totalQuiz;
    }

    public QuestionModel getMostLikedQuestion() {
        return mostLikedQuestion;
    }

    public void setMostLikedQuestion(QuestionModel mostLikedQuestion) {
        this.mostLikedQuestion = mostLikedQuestion;
    }

    public QuestionModel getMostLikedAnswer() {
        return mostLikedAnswer;
    }

    public void setMostLikedAnswer(QuestionModel mostLikedAnswer) {
        this.mostLikedAnswer = mostLikedAnswer;
    }

    public boolean isLoggedIn() {
        // Trimming means an id made only of spaces counts as signed out. Example: "  " gives false
        // and "12" gives true.
        return userId.trim().length() > 0;
    }
}
