/*
 * Shows the question passed in the "QuesModel" extra as the plain screen's message text, under the
 * title "Answers".
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.evriro.webdevelopment.models.QuestionModel;

import evriro.webdevelopment.R;

public class AnswerListActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Answers";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuestionModel question = (QuestionModel) getIntent().getSerializableExtra("QuesModel");
        // A launch without the extra leaves the layout's own message text in place.
        if (question != null)
            ((TextView) findViewById(R.id.txtMessage)).setText(question.getQuestionText());
    }
}
