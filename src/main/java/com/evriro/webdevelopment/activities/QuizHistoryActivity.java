/*
 * A plain screen titled "Quiz History" that also carries a static flag its own code never reads.
 */
package com.evriro.webdevelopment.activities;

public class QuizHistoryActivity extends PlainScreenActivity {

    public static boolean returnToQuizTests = false;

    @Override
    protected String getScreenTitle() {
        return "Quiz History";
    }
}
