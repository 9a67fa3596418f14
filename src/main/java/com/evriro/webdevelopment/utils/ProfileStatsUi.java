/*
 * Fills a profile screen with a user's name, photo, most-liked question and answer, counts, badge
 * and rank, and routes taps on those views to other screens. The constructor binds the views from
 * the activity at once, so the activity's layout must already hold them; populateViews then writes
 * the UserData into them and may be called again. Each count is shown through a CountDownTimer
 * that flashes random numbers and is stopped by continueCountAnimation, with one tick counter
 * field per count view. The badge title is worked out from the points against the JSON list held
 * in BadgesFragment.badgeJson, and the class is its own click listener.
 */
package com.evriro.webdevelopment.utils;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.evriro.webdevelopment.activities.AnswerListActivity;
import com.evriro.webdevelopment.activities.MyProfileActivity;
import com.evriro.webdevelopment.activities.PointsTransactionsActivity;
import com.evriro.webdevelopment.activities.UserProfileActivity;
import com.evriro.webdevelopment.models.QuestionModel;
import com.evriro.webdevelopment.fragments.BadgesFragment;
import com.evriro.webdevelopment.fragments.PointsInfoFragment;
import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class ProfileStatsUi implements View.OnClickListener {

    UserData userModel;
    public AppCompatActivity activity;
    private TextView userNameText,userEmailText, pointsValueText, questionsValueText,mostLikedAnswerText
            ,mostLikedQuestionText, answersValueText,totalQuizText,pointsInfoText
            ,badgeInfoText;
    TextView badgeAchievedText, userRankText;
    private ShineButton likeQuestionButton, likeAnswerButton;
    private ImageView userImage;
    /**
     * Set by the constructor and cleared at the end of a populateViews run that gets that far, so
     * the like buttons are clicked automatically only on the first complete fill.
     */
    private boolean autoClickEnabled = true;
    private CardView popularQuestionCard, popularAnswerCard;
    private LinearLayout pointsLayout,mostLikedQuestionLayout, mostLikedAnswerLayout;
    private LinearLayout totalQuestionsLayout, totalAnswersLayout;
    LinearLayout userHeaderLayout, leaderBoardLayout, mainContentLayout;
    /**
     * Tick counts of the running animations, one per count view; the fourth also serves any other
     * view passed to animateCount. animateCount resets the matching one, so restarting an
     * animation on a view starts its 30-tick limit over.
     */
    private long pointsCounter=0, questionsCounter=0,answersCounter=0,totalQuizCounter=0;
    ImageView badgeImage;


    public ProfileStatsUi(AppCompatActivity activity, UserData userModel,
                          boolean autoClickLikeEnabled) {

        this.activity = activity;
        this.userModel = userModel;
        this.autoClickEnabled = autoClickLikeEnabled;
        bindViews();

    }

    // Returns the title of the badge with the highest required points that are reached
    private String decideBadge(long userPoints) {

        // Stays empty if the JSON cannot be read, the response is not 1, or no threshold is
        // reached; achievedPoints starts at -1 so a badge needing 0 points is reached even with 0
        // points.
        String achievedBadge = "";
        long achievedPoints = -1;

        try {

            JSONObject badgeJObject = new JSONObject(BadgesFragment.badgeJson);
            int responseCode = badgeJObject.getInt("response");
            if(responseCode==1){

                JSONArray badgeArray  = badgeJObject.getJSONArray("message");
                // The list is not sorted, so the highest threshold reached wins. With bronze 100
                // and silver 500, 600 points gives silver in either order.
                for (int i=0; i<badgeArray.length(); i++){
                    JSONObject aBadgeObject = badgeArray.getJSONObject(i);
                    String badgeTitle = aBadgeObject.getString("badge_title");
                    // Points arrive as a string; a non-numeric value throws, ending the loop, and
                    // the best badge found before it is still returned.
                    long points = Long.parseLong(aBadgeObject.getString("badge_points"));

                    if(userPoints>=points && points>achievedPoints){
                        achievedBadge = badgeTitle;
                        achievedPoints = points;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("Exc_DecideBadge",""+e);
        }


        return achievedBadge;

    }


    // Shows random numbers for a while before settling on the real count
    private void animateCount(final int count, final TextView view){

            // Restarts the tick counter for this view; any view other than points, answers or
            // questions shares the quiz counter.
            if(view.getId()==R.id.txtValuePoints){
                pointsCounter = 0;
            }else if(view.getId()==R.id.txtValueAnswers){
                answersCounter = 0;
            }else if(view.getId()==R.id.txtValueQuestions){
                questionsCounter =0;
            }else{

                totalQuizCounter =0;
            }


        // Runs for count times 80 ms with a tick every 80 ms, so small counts end on their own:
        // with count 5 the timer lasts 400 ms and onFinish shows 5. Larger counts are cut short
        // after 30 ticks, about 2.5 seconds, where a count of 1000 would otherwise flash for 80
        // seconds.
        CountDownTimer cdt = new CountDownTimer(count*80, 80) {
            @Override
            public void onTick(long millisUntilFinished) {


                try {
                    // The timer is not tied to the activity's lifecycle, so ticks keep arriving
                    // after the screen closes and are ignored here.
                    if(!activity.isFinishing()) {

                        if(view.getId()==R.id.txtValuePoints){
                            pointsCounter++;
                            view.setText(""+randomValue());
                            // Passes this timer so the helper can cancel it from inside its own
                            // tick.
                            continueCountAnimation(pointsCounter,this,count,view);
                        }else if(view.getId()==R.id.txtValueAnswers){
                            answersCounter++;
                            view.setText(""+randomValue());
                            continueCountAnimation(answersCounter,this,count,view);
                        }else if(view.getId()==R.id.txtValueQuestions){
                            questionsCounter++;
                            view.setText(""+randomValue());
                            continueCountAnimation(questionsCounter,this,count,view);
                        }else{

                            totalQuizCounter++;
                            view.setText(""+randomValue());
                            continueCountAnimation(totalQuizCounter,this,count,view);
                        }
                    }
                }catch (Exception e){

                }


            }

            @Override
            public void onFinish() {

                try {
                    if(!activity.isFinishing()) {
                        // Sets the real count when the timer runs out before reaching the tick
                        // limit.
                        view.setText(""+count);
                    }
                }catch (Exception e){

                }

            }
        };
        cdt.start();
    }

    // Stops the animation after 30 ticks and shows the final count
    private void continueCountAnimation(long counter, CountDownTimer cdt, int count, TextView view) {

        try {
            if(!activity.isFinishing()) {

                // Fires on the 31st tick, since the counter is incremented before this call;
                // writing the count here matters because a cancelled timer never runs onFinish.
                if(counter>30){
                    view.setText(""+count);
                    cdt.cancel();
                }
            }
        }catch (Exception e){

        }

    }


    /**
     * Every view must exist in the activity's layout: the listener calls below dereference them,
     * and a missing one throws out of the constructor.
     */
    private void bindViews() {

        userImage = (ImageView) activity.findViewById(R.id.imgUser);
        userNameText = (TextView) activity.findViewById(R.id.txtUserName);
        userEmailText = (TextView) activity.findViewById(R.id.txtUserEmail);
        pointsValueText = (TextView) activity.findViewById(R.id.txtValuePoints);
        questionsValueText = (TextView) activity.findViewById(R.id.txtValueQuestions);
        answersValueText = (TextView) activity.findViewById(R.id.txtValueAnswers);
        likeQuestionButton = (ShineButton) activity.findViewById(R.id.btnLikeQuestion);
        likeAnswerButton = (ShineButton) activity.findViewById(R.id.btnLikeAnswer);
        popularQuestionCard = (CardView) activity.findViewById(R.id.cardPopularQues);
        popularAnswerCard = (CardView) activity.findViewById(R.id.cardPopularAns);
        mostLikedQuestionLayout = (LinearLayout) activity.findViewById(R.id.linMostLikedQues);
        mostLikedAnswerLayout = (LinearLayout) activity.findViewById(R.id.linMostLikedAnswer);
        mostLikedQuestionText = (TextView) activity.findViewById(R.id.txtMostLikedQues);
        mostLikedAnswerText = (TextView) activity.findViewById(R.id.txtMostLikedAns);
        pointsLayout = (LinearLayout) activity.findViewById(R.id.linPoints);
        badgeImage = (ImageView) activity.findViewById(R.id.imgBadge);
        badgeAchievedText = (TextView) activity.findViewById(R.id.txtBadgeAchieved);
        totalQuizText = (TextView) activity.findViewById(R.id.txtValueTotalQuiz);
        pointsInfoText = (TextView) activity.findViewById(R.id.txtPointsInfo);
        badgeInfoText = (TextView) activity.findViewById(R.id.txtBadgeInfo);
        leaderBoardLayout = (LinearLayout) activity.findViewById(R.id.linLeaderBoard);
        userHeaderLayout = (LinearLayout) activity.findViewById(R.id.linUserHeader);
        mainContentLayout = (LinearLayout) activity.findViewById(R.id.linMainContent);
        totalQuestionsLayout = (LinearLayout) activity.findViewById(R.id.linTotalQuestions);
        totalAnswersLayout  = (LinearLayout) activity.findViewById(R.id.linTotalAnswers);
        // When hosted by UserProfileActivity, the points info, badge info, leaderboard and email
        // are hidden; populateViews also leaves the email text blank there.
        if(activity instanceof UserProfileActivity){
            pointsInfoText.setVisibility(View.GONE);
            badgeInfoText.setVisibility(View.GONE);
            leaderBoardLayout.setVisibility(View.GONE);
            userEmailText.setVisibility(View.GONE);
        }
        userRankText = (TextView) activity.findViewById(R.id.txtUserRank);
        likeQuestionButton.setOnClickListener(this);
        likeAnswerButton.setOnClickListener(this);
        pointsLayout.setOnClickListener(this);
        pointsValueText.setOnClickListener(this);
        pointsInfoText.setOnClickListener(this);
        mostLikedAnswerLayout.setOnClickListener(this);
        mostLikedQuestionLayout.setOnClickListener(this);
        totalQuestionsLayout.setOnClickListener(this);
        totalAnswersLayout.setOnClickListener(this);

    }

    /**
     * A fresh Random on each call; values run from 0 to 99 and are only shown while a count
     * animates.
     */
    private int randomValue(){

        return new Random().nextInt(100);
    }

    /**
     * Each call restarts all four count animations and recomputes the badge. Any exception stops
     * the remaining steps and is only logged, so a failure partway leaves earlier views updated
     * and autoClickEnabled unchanged.
     */
    public void populateViews() {

        try {
            if (activity.isFinishing()) {
                return;
            }

            userNameText.setText(userModel.getUserName());
            userEmailText.setText(activity instanceof UserProfileActivity?"": userModel.getUserEmail());

            // An uploaded image name longer than one character wins and is loaded from the
            // server's uploads path; otherwise a photo URL longer than 10 characters is used; if
            // neither qualifies the current image is left as is.
            if (userModel.getUserImage().trim().length() > 1) {
                new CircleImageLoader().loadImageWithPlaceholder(activity, "http://www.app-host.example/uploads/" + userModel.getUserImage(),
                        userImage, R.drawable.circle_user_2);
            } else if (userModel.getPhotoUrl().trim().length() > 10) {

                new CircleImageLoader().loadImageWithPlaceholder(activity, userModel.getPhotoUrl().trim(),
                        userImage, R.drawable.circle_user_2);

            }


            mostLikedQuestionText.setText(userModel.getMostLikedQuestion().getText().trim());
            mostLikedAnswerText.setText(userModel.getMostLikedAnswer().getText().trim());

            // A card is shown only when its text is non-empty after trimming.
            if(userModel.getMostLikedQuestion().getText().trim().length()>0){
                popularQuestionCard.setVisibility(View.VISIBLE);
                if(autoClickEnabled) {
                    // performClick runs this class's onClick, which makes the like button stop
                    // taking taps.
                    likeQuestionButton.performClick();
                }
            }else{
                popularQuestionCard.setVisibility(View.GONE);
            }

            if(userModel.getMostLikedAnswer().getText().trim().length()>0){
                popularAnswerCard.setVisibility(View.VISIBLE);
                if(autoClickEnabled) {
                    likeAnswerButton.performClick();
                }
            }else{
                popularAnswerCard.setVisibility(View.GONE);
            }

                int pointsCount = userModel.getUserPoints();
                int answersCount = userModel.getAnswerCount();
                int quesCount = userModel.getQuestionCount();
                int quizCount = userModel.getTotalQuiz();

                animateCount(pointsCount,pointsValueText);
                animateCount(quesCount,questionsValueText);
                animateCount(answersCount,answersValueText);
                animateCount(quizCount,totalQuizText);

                badgeImage.setVisibility(View.GONE);

                // The badge is recomputed only when the badge list JSON is over 10 characters;
                // otherwise the badge already on userModel is kept. The result, even an empty one,
                // is passed to setBadge.
                if(BadgesFragment.badgeJson.trim().length()>10)
                {
                    String badgeName = decideBadge(pointsCount);
                    userModel.setBadge(badgeName);
                }
                // The badge shown is that of the user whose profile this is.
                badgeAchievedText.setText(userModel.getBadge().trim());
                // With an empty badge title the placeholder text is shown and the image is made
                // visible without loading a badge drawable.
                if(userModel.getBadge().trim().length()<1) {
                    badgeImage.setVisibility(View.VISIBLE);
                    badgeAchievedText.setText("Yet to achieve");
                }


                if (userModel.getBadge().trim().length() > 0) {
                    badgeImage.setColorFilter(null);
                    int resourceId = R.drawable.ic_badge_bronze;

                    // Matching ignores case and surrounding spaces; any other title keeps the
                    // bronze drawable set as the default.
                    switch (userModel.getBadge().trim().toLowerCase()) {
                        case "bronze":
                            resourceId = R.drawable.ic_badge_bronze;
                            break;
                        case "silver":
                            resourceId = R.drawable.ic_badge_silver;
                            break;
                        case "gold":
                            resourceId = R.drawable.ic_badge_gold;
                            break;
                    }

                    // Hidden until Glide delivers the drawable, then shown with the zoom
                    // animation, so the badge does not appear before its image is ready.
                    badgeImage.setVisibility(View.GONE);

                    Glide
                            .with(activity)
                            .load(resourceId)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    badgeImage.setVisibility(View.VISIBLE);
                                    badgeImage.setImageDrawable(drawable);

                                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in_overshoot_badge);
                                            badgeImage.startAnimation(anim);
                                }
                            });
                }



            // A rank of 0 shows as a dash.
            userRankText.setText(userModel.rank == 0 ? " - " : "" + userModel.rank);
            autoClickEnabled = false;

        } catch (Exception e) {
            Log.d("ExcProfileStatsUi", "" + e);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.txtValuePoints:
            case R.id.linPoints:{

                // Points history opens only when the shown user is the logged-in one, with ids
                // compared ignoring case.
                UserData loggedInUser = new UserRepository(activity).getUser();
                if(loggedInUser.getUserId().equalsIgnoreCase(userModel.getUserId())){

                    Intent pointsTransactionIntent = new Intent(activity, PointsTransactionsActivity.class);
                    activity.startActivity(pointsTransactionIntent);
                }
                break;
            }

            case R.id.txtPointsInfo:{

                    if(activity instanceof MyProfileActivity){
                        FragmentNavigator.replaceFragment(
                                activity.getSupportFragmentManager(),
                                PointsInfoFragment.newInstance()
                        );
                    }

                break;
            }
            case R.id.btnLikeQuestion:
            case R.id.btnLikeAnswer:{

                ShineButton likeButton = (ShineButton) v;
                // After this click, automatic or by the user, the button no longer takes taps.
                likeButton.setClickable(false);

                break;
            }
            case R.id.linMostLikedQues:{

                Intent intent = new Intent(activity, AnswerListActivity.class);
                // Both most-liked cases open the answer list with the model under the key
                // QuesModel.
                intent.putExtra("QuesModel", userModel.getMostLikedQuestion());
                activity.startActivity(intent);
                break;
            }
            case R.id.linMostLikedAnswer:{

                Intent intent = new Intent(activity, AnswerListActivity.class);
                QuestionModel questionModel = userModel.getMostLikedAnswer();
                // Point the answer model at its parent question before opening the answer list
                questionModel.setQuestionId(questionModel.getParentQuestionId());
                questionModel.setQuestionText(questionModel.getParentQuestionText());

                intent.putExtra("QuesModel", questionModel);
                activity.startActivity(intent);
                break;
            }

        }

    }



}
