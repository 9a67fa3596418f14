/*
 * Builds a please-wait dialog that the user cannot cancel and colours its progress wheel to match
 * the screen that created it. All setup happens in the constructor, and callers take the Dialog
 * from getDialog to show and dismiss it themselves.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.activities.AnswerListActivity;
import com.evriro.webdevelopment.activities.KeyTermsActivity;
import com.evriro.webdevelopment.activities.PostQuestionActivity;
import com.evriro.webdevelopment.activities.QuestionListActivity;
import com.evriro.webdevelopment.activities.VideoTutorialsTabActivity;

import evriro.webdevelopment.R;

public class PleaseWaitDialog {
	Activity activity;
	Dialog dialog;
	ProgressWheel progressWheel;
	
	public PleaseWaitDialog(Activity activity) {
		this.activity=activity;
		
		dialog=new DialogBuilder(activity).create(R.layout.dialog_please_wait);
		progressWheel=(ProgressWheel)dialog.findViewById(R.id.progressBar);
		// Back presses and outside touches no longer close the dialog, so the caller that shows it
		// must dismiss it when its work ends.
		dialog.setCancelable(false);
		
		// bar colour follows the calling screen
		if (activity instanceof QuestionListActivity || activity instanceof AnswerListActivity
				|| activity instanceof PostQuestionActivity) {
			progressWheel.setBarColor(ContextCompat.getColor(activity, R.color.color_tile_4));
		}else if (activity instanceof VideoTutorialsTabActivity) {
			progressWheel.setBarColor(ContextCompat.getColor(activity, R.color.color_tile_0));
		}else if (activity instanceof KeyTermsActivity) {
			progressWheel.setBarColor(ContextCompat.getColor(activity, R.color.colorKeyTerms));
		}else {
			// Any other activity, including ones added later, falls back to the primary colour.
			progressWheel.setBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
		}
	}
	
	public Dialog getDialog() {
		return dialog;
	}
}
