/*
 * Maps a UserData to flat keys in a private preferences file and back. getUser reads each field
 * with a default, so a file never written gives empty strings and zeros. saveUser stages every
 * field on one editor and commits them together with apply, which updates the in-memory values at
 * once and writes to disk in the background. The two most-liked entries are each spread over four
 * keys by readQuestion and writeQuestion, built from the same prefix and suffixes, so a key
 * renamed on one side must be renamed on the other.
 */
package com.evriro.webdevelopment.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.evriro.webdevelopment.models.QuestionModel;

/** Keeps the signed-in user in the SharedPreferences file "UserSession"; an empty user when signed out. */
public class UserRepository {
    /**
     * Opened once in the constructor and shared by every read and write below.
     */
    SharedPreferences prefs;

    public UserRepository(Context context) {
        prefs = context.getSharedPreferences("UserSession", Context.MODE_PRIVATE);
    }

    public UserData getUser() {
        UserData user = new UserData();
        user.setUserId(prefs.getString("UserId", ""));
        user.setUserName(prefs.getString("UserName", ""));
        user.setUserEmail(prefs.getString("UserEmail", ""));
        user.setUserImage(prefs.getString("UserImage", ""));
        user.setPhotoUrl(prefs.getString("PhotoUrl", ""));
        user.setBadge(prefs.getString("Badge", ""));
        user.setUserBadges(prefs.getString("UserBadges", ""));
        user.setUserPoints(prefs.getInt("UserPoints", 0));
        user.setQuestionCount(prefs.getInt("QuestionCount", 0));
        user.setAnswerCount(prefs.getInt("AnswerCount", 0));
        user.setTotalQuiz(prefs.getInt("TotalQuiz", 0));
        user.rank = prefs.getInt("Rank", 0);
        user.setMostLikedQuestion(readQuestion("MostLikedQuestion"));
        user.setMostLikedAnswer(readQuestion("MostLikedAnswer"));
        return user;
    }

    public void saveUser(UserData user) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null string from a getter makes putString drop that key, so the next getUser returns
        // "" for it.
        editor.putString("UserId", user.getUserId());
        editor.putString("UserName", user.getUserName());
        editor.putString("UserEmail", user.getUserEmail());
        editor.putString("UserImage", user.getUserImage());
        editor.putString("PhotoUrl", user.getPhotoUrl());
        editor.putString("Badge", user.getBadge());
        editor.putString("UserBadges", user.getUserBadges());
        editor.putInt("UserPoints", user.getUserPoints());
        editor.putInt("QuestionCount", user.getQuestionCount());
        editor.putInt("AnswerCount", user.getAnswerCount());
        editor.putInt("TotalQuiz", user.getTotalQuiz());
        editor.putInt("Rank", user.rank);
        writeQuestion(editor, "MostLikedQuestion", user.getMostLikedQuestion());
        writeQuestion(editor, "MostLikedAnswer", user.getMostLikedAnswer());
        editor.apply();
    }

    /**
     * Builds each key by appending a suffix to the prefix: "MostLikedAnswer" reads
     * MostLikedAnswerId, MostLikedAnswerText, MostLikedAnswerParentId and
     * MostLikedAnswerParentText.
     */
    private QuestionModel readQuestion(String prefix) {
        QuestionModel question = new QuestionModel();
        question.setQuestionId(prefs.getString(prefix + "Id", ""));
        question.setQuestionText(prefs.getString(prefix + "Text", ""));
        question.setParentQuestionId(prefs.getString(prefix + "ParentId", ""));
        question.setParentQuestionText(prefs.getString(prefix + "ParentText", ""));
        return question;
    }

    private void writeQuestion(SharedPreferences.Editor editor, String prefix, QuestionModel question) {
        // A missing question still writes all four keys from a fresh QuestionModel, so values from
        // an earlier save do not linger.
        if (question == null)
            question = new QuestionModel();
        editor.putString(prefix + "Id", question.getQuestionId());
        editor.putString(prefix + "Text", question.getQuestionText());
        editor.putString(prefix + "ParentId", question.getParentQuestionId());
        editor.putString(prefix + "ParentText", question.getParentQuestionText());
    }
}
