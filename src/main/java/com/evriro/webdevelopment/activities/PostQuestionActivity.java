/*
 * A plain screen titled "Post a Question" with only the shared layout.
 */
package com.evriro.webdevelopment.activities;

public class PostQuestionActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Post a Question";
    }
}
