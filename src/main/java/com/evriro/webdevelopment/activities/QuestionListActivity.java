/*
 * A plain screen titled "Questions & Answers" with only the shared layout.
 */
package com.evriro.webdevelopment.activities;

public class QuestionListActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Questions & Answers";
    }
}
