/*
 * Offers one course button, which records the chosen course in the "CourseSelection" preferences
 * and moves on to HomeActivity.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.PrefsHelper;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** Offers this app's course; choosing it stores the selection and opens HomeActivity. */
public class SelectCourseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course);
        // No up button, since this screen is a starting choice.
        ToolbarHelper.setupToolbar(this, "Select Course", false);

        findViewById(R.id.btnWebDevelopment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper courseSelection = new PrefsHelper(SelectCourseActivity.this, "CourseSelection");
                // The stored course ID is the version code constant, the same value other screens
                // send as app_type.
                courseSelection.putString("SelectedCourseId", AppConstants.versionCode);
                courseSelection.putString("SelectedCourseName", "Web Development");
                startActivity(new Intent(SelectCourseActivity.this, HomeActivity.class));
                // Finishing removes this screen, so back from home doesn't return to the course
                // choice.
                finish();
            }
        });
    }
}
