/*
 * Drives two alternative placeholder panels on a screen: an error panel with a message and an
 * icon, and an empty-state card with a title, icon, message and action button. The views are
 * looked up once in the constructor, either in the activity or in a given view. showError,
 * showEmptyState and hideEmptyState then switch which panel is visible and fill it. Each show call
 * also plays a quick slide-down animation on the panel it reveals.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evriro.webdevelopment.activities.QuizHistoryActivity;
import com.evriro.webdevelopment.activities.VideoTutorialsTabActivity;

import evriro.webdevelopment.R;

public class EmptyStateView {
    LinearLayout container;
    ImageView iconView,icon2View;
    TextView messageText,titleText,message2Text;
    Activity activity;
    Button actionButton;
    CardView cardView;

    public EmptyStateView(Activity activity) {
        this.activity = activity;
        findViews();
    }
	
    public EmptyStateView(Activity activity, View view) {
        this.activity = activity;
		// A non-null view means the panels are looked up inside that view, such as a fragment's
		// layout; VideoTutorialsTabActivity always takes this branch.
		if (activity instanceof VideoTutorialsTabActivity||view!=null) {
            findViews(view);
		}else{
			 findViews();
		}
    }

    public void findViews() {
        container = (LinearLayout) activity.findViewById(R.id.linNoRecordFound);
        messageText = (TextView) activity.findViewById(R.id.txtMsg);
        iconView = (ImageView) activity.findViewById(R.id.imgIcon);
        cardView = (CardView) activity.findViewById(R.id.cardEmpty);
        message2Text = (TextView) activity.findViewById(R.id.txtMsg2);
        icon2View = (ImageView) activity.findViewById(R.id.imgIcon2);
        titleText = (TextView) activity.findViewById(R.id.txtTitle);
        actionButton = (Button) activity.findViewById(R.id.btnPostNew);
    }
	public void findViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.linNoRecordFound);
        messageText = (TextView) view.findViewById(R.id.txtMsg);
        iconView = (ImageView) view.findViewById(R.id.imgIcon);
        cardView = (CardView) view.findViewById(R.id.cardEmpty);
        message2Text = (TextView) view.findViewById(R.id.txtMsg2);
        icon2View = (ImageView) view.findViewById(R.id.imgIcon2);
        titleText = (TextView) view.findViewById(R.id.txtTitle);
        actionButton = (Button) view.findViewById(R.id.btnPostNew);
    }


    public void showError(String msg) {
        container.setVisibility(View.VISIBLE);
        messageText.setText(msg);
        // The icon depends on the message text: if it equals the connection or network error
        // string, ignoring case, the no-internet icon is used, otherwise an hourglass.
        iconView.setImageResource((msg.equalsIgnoreCase(activity.getString(R.string.connectionError)) ||
            msg.equalsIgnoreCase(activity.getString(R.string.networkError)))
                ? R.drawable.no_internet : R.drawable.ic_hourglass_empty_black_24dp);
        container.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_fast));
        // findViewById returns null when the layout has no cardEmpty view; the try lets the error
        // panel still show in that case.
        try {
            cardView.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("card_exc",""+e);
        }
    }

    public void showEmptyState(String msg, String buttonText, View.OnClickListener listener) {
        container.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        message2Text.setText(msg);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(listener);
        // Title and icon are chosen by screen type: QuizHistoryActivity gets the quiz title and
        // icon, every other activity gets the questions ones.
        titleText.setText(activity instanceof QuizHistoryActivity?"Quiz 360": "Questions 360");
        icon2View.setImageResource(activity instanceof QuizHistoryActivity?R.drawable.ic_empty_quiz: R.drawable.ic_empty_question);
        cardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_fast));
    }

    public void hideEmptyState() {
        container.setVisibility(View.GONE);
        try {
            cardView.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("card_",""+e);
        }
    }
}
