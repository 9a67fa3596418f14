/*
 * Counts how many quiz answers in the "ArrayQuizModel" extra match their correct answer, and shows
 * that score under the sub-category name. For example, three questions with two matches show "2 /
 * 3 correct".
 */
package com.evriro.webdevelopment.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.evriro.webdevelopment.models.QuizQuestion;
import com.evriro.webdevelopment.models.SubCategoryItem;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** A finished quiz's result: its sub-category and how many answers were right. */
public class ResultActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ToolbarHelper.setupToolbar(this, "Result", true);

        SubCategoryItem subCategory = (SubCategoryItem) getIntent().getSerializableExtra("SubCategoryModel");
        // The cast is unchecked because the extra is only known as Serializable; a missing extra
        // becomes an empty list, which shows "0 / 0 correct".
        ArrayList<QuizQuestion> questions = (ArrayList<QuizQuestion>) getIntent().getSerializableExtra("ArrayQuizModel");
        if (questions == null) {
            questions = new ArrayList<>();
        }

        int correct = 0;
        for (QuizQuestion question : questions) {
            // A null selection is treated as unanswered.
            String selected = question.getSelectedAnswer() == null ? "" : question.getSelectedAnswer().trim();
            // The match ignores case and surrounding spaces, so " b " matches "B"; an empty
            // selection never counts, even when the correct answer is also empty.
            if (selected.length() > 0 && selected.equalsIgnoreCase(question.getCorrectAnswer().trim())) {
                correct++;
            }
        }

        ((TextView) findViewById(R.id.txtSubCategory)).setText(subCategory == null ? "" : subCategory.getSubCategoryName());
        ((TextView) findViewById(R.id.txtScore)).setText(correct + " / " + questions.size() + " correct");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
