/*
 * Runs one quiz round for the sub-category passed in the launching intent. It loads the questions
 * from the server and keeps a copy in preferences, or uses that copy when offline, then shows one
 * question at a time with up to five options. In timed mode an instructions panel comes first:
 * Start launches a countdown, Previous and Next move between questions, and each Next stores the
 * ticked option. When the last question is submitted or the countdown ends, the answered list goes
 * to ResultActivity. In practice mode there is no timer and no navigation button; each tap is
 * graded at once and a feedback dialog's button drives the same Next path, with questionList,
 * questionIndex and selectedOption shared by every step.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.fragments.DialogManager;
import com.evriro.webdevelopment.analytics.AnalyticsTracker;
import com.evriro.webdevelopment.models.QuizQuestion;
import com.evriro.webdevelopment.models.SubCategoryItem;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.EmptyStateView;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.StringPrefs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class QuizPlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Total countdown length in milliseconds. The 10-minute default is replaced in onCreate by the
     * sub-category's duration in minutes, e.g. "15" gives 60000 * 15 = 900000.
     */
    public long durationMillis = 10 * 60 * 1000;
    CountDownTimer countDownTimer;
    /**
     * Clock shown in the timer text, counted down by onTick rather than taken from the timer's
     * remaining millis. Minutes start at the sub-category duration and seconds at 0, so the first
     * tick wraps seconds to 59 and lowers the minutes, e.g. 10 becomes 09:59.
     */
    short remainingMinutes = 0, remainingSeconds = 0;
    Toolbar toolbar;
    RelativeLayout quizPlayLayout, instructionsLayout;
    TextView headerText, startButton, durationText, totalQuestionsText, previousButton, nextButton;
    TextView serialNoText, questionTitleText, timerText;
    TextView optionText1, optionText2, optionText3, optionText4, optionText5;
    ImageView optionIcon1, optionIcon2, optionIcon3, optionIcon4, optionIcon5;
    LinearLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4, optionLayout5;
    LinearLayout instructionCardsLayout;
    CardView card3, card4, card5;
    ProgressWheel progressWheel;
    SubCategoryItem subCategory;
    /**
     * Shows the network error and quit confirmation dialogs; Back replaces it with a new instance
     * each time it asks to quit.
     */
    DialogManager confirmDialog;
    /**
     * Questions in server order; each one later carries the user's saved answer and answer time,
     * and the whole list is handed to the result screen.
     */
    ArrayList<QuizQuestion> questionList = new ArrayList<>();
    /**
     * Raw body from the server or the preference cache. When it equals the networkError string,
     * parseQuestions treats it as the no-data marker and shows the network error dialog instead of
     * parsing.
     */
    String responseJson = "";
    /**
     * Position of the question on screen; reaching questionList.size() through Next means the quiz
     * is complete.
     */
    int questionIndex = 0;
    /**
     * Option number "1" to "5" currently ticked, or empty for none. It is cleared whenever a
     * question is shown and refilled from the stored answer after the options appear.
     */
    String selectedOption = "";
    /**
     * This is 1 after a response with response == 1 and questions, and 0 after any other response.
     */
    int quizFound = 0;
    Animation slideDownAnimation;
    /**
     * Optional intent extra, forwarded unchanged as the flag query parameter.
     */
    String flag = "";
    /**
     * Set in onCreate and onStart, cleared in onStop; network callbacks and parseQuestions check
     * it before showing dialogs, toasts, layouts or the spinner.
     */
    Boolean isActive;

    /**
     * Practice mode: no countdown, no Previous or Next button, and each tap is graded immediately
     * with a feedback dialog.
     */
    boolean isPracticeQuiz = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_play);
        confirmDialog = new DialogManager(this);
        // Views must be bound before anything below, because the mode setup touches timerText and
        // the listeners need the option layouts.
        bindViews();
        isActive = true;
        setClickListeners();
        questionIndex = 0;
        try {
            questionList = new ArrayList<>();

            // The whole setup block sits in one try, so a missing extra or a non-numeric duration
            // is only logged and the steps after the failing one in the block are skipped.
            subCategory = (SubCategoryItem) getIntent().getExtras().getSerializable("SubCategoryModel");

            try {
                // A failure while reading the flag is swallowed on its own so the duration and
                // mode are still read.
                flag = getIntent().getExtras().getString("Flag");
            } catch (Exception e) {
            }

            // Duration is given in whole minutes; it seeds both the displayed minutes and the
            // countdown length.
            remainingMinutes = Short.parseShort(subCategory.getDuration());
            durationMillis = 60000 * remainingMinutes;

            isPracticeQuiz = getIntent().getExtras().getBoolean("IsPracticeQuiz");
            timerText.setVisibility(isPracticeQuiz ? View.INVISIBLE : View.VISIBLE);


        } catch (Exception e) {
            Log.v("Exception: ", "" + e);
        }
        // Without a connection, the last cached response for this sub-category is used instead of
        // a request.
        if (new NetworkChecker(this).isConnected())
            fetchQuestionsFromServer();
        else loadCachedQuestions();

        setupToolbar();

        new AnalyticsTracker(this).trackScreen("Quiz Screen", getClass());
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from opening the result screen after the activity is
        // gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Colours one option as correct (type 1: teal with a ticked box) or wrong (any other type: red
     * with an empty box, and extraView made visible when it is given). Outside practice mode it
     * does nothing.
     */
    public void highlightOption(ImageView optionItem, LinearLayout optionLayout, View extraView, int type) {
        if (isPracticeQuiz) {
            if (type == 1) {
                optionItem.setBackgroundResource(R.color.colorTeal);
                optionItem.setImageResource(R.drawable.ic_check_box_black_24dp);
                optionLayout.setBackgroundResource(R.drawable.bg_option_box_teal_boundary);
            } else {
                optionItem.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                optionItem.setBackgroundResource(R.color.colorOptionRed);
                optionLayout.setBackgroundResource(R.drawable.bg_option_box_red_boundary);
                if (extraView != null)
                    extraView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Routes the toolbar Up arrow through onBackPressed so it gets the same quit
                // confirmation.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        // Cleared before super so callbacks that arrive while stopping or after skip their UI
        // work.
        isActive = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Once questions are loaded, leaving needs confirmation. With no quiz (network error,
        // error status or empty list), Back closes at once.
        if (quizFound == 1) {
            confirmDialog = new DialogManager(this);
            confirmDialog.showQuitConfirm("Are you sure you want to quit the quiz?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirm button's listener finishes the activity; it dismisses the
                    // dialog first.
                    confirmDialog.getCurrentDialog().dismiss();
                    finish();
                }
            });
        } else
            super.onBackPressed();
    }

    public void setupToolbar() {
        // Runs after the intent extras are read, so isPracticeQuiz picks the toolbar colour and
        // subCategory supplies the header. The action bar title is blanked because the name is
        // shown in the custom header text.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(QuizPlayActivity.this, isPracticeQuiz ? R.color.colorPracticeQuiz : R.color.color_tile_2));
        headerText.setText(subCategory.getSubCategoryName());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void bindViews() {
        // The header text lives inside the toolbar, so it is looked up through the toolbar rather
        // than the whole layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headerText = (TextView) toolbar.findViewById(R.id.txtHeader);
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        instructionsLayout = (RelativeLayout) findViewById(R.id.relInstructions);
        quizPlayLayout = (RelativeLayout) findViewById(R.id.relQuizPlay);

        instructionCardsLayout = (LinearLayout) findViewById(R.id.linInstructionCards);
        startButton = (TextView) findViewById(R.id.txtStart);
        durationText = (TextView) findViewById(R.id.txtDuration);
        totalQuestionsText = (TextView) findViewById(R.id.txtTotalQuestions);

        previousButton = (TextView) findViewById(R.id.txtPrevious);
        nextButton = (TextView) findViewById(R.id.txtNext);
        serialNoText = (TextView) findViewById(R.id.txtQuesSerialNo);
        questionTitleText = (TextView) findViewById(R.id.txtQuesTitle);
        timerText = (TextView) findViewById(R.id.txtTimer);

        optionText1 = (TextView) findViewById(R.id.txtOption1);
        optionText2 = (TextView) findViewById(R.id.txtOption2);
        optionText3 = (TextView) findViewById(R.id.txtOption3);
        optionText4 = (TextView) findViewById(R.id.txtOption4);
        optionText5 = (TextView) findViewById(R.id.txtOption5);

        optionIcon1 = (ImageView) findViewById(R.id.imgOption1);
        optionIcon2 = (ImageView) findViewById(R.id.imgOption2);
        optionIcon3 = (ImageView) findViewById(R.id.imgOption3);
        optionIcon4 = (ImageView) findViewById(R.id.imgOption4);
        optionIcon5 = (ImageView) findViewById(R.id.imgOption5);

        optionLayout1 = (LinearLayout) findViewById(R.id.linOption1);
        optionLayout2 = (LinearLayout) findViewById(R.id.linOption2);
        optionLayout3 = (LinearLayout) findViewById(R.id.linOption3);
        optionLayout4 = (LinearLayout) findViewById(R.id.linOption4);
        optionLayout5 = (LinearLayout) findViewById(R.id.linOption5);

        // Cards hidden together with options 3 to 5 when those options are blank.
        card3 = (CardView) findViewById(R.id.card3);
        card4 = (CardView) findViewById(R.id.card4);
        card5 = (CardView) findViewById(R.id.card5);
        // Loaded once and reused for every question title.
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_fast);
    }

    public void setClickListeners() {
        // All clicks come back to this activity's onClick, which dispatches on view id.
        optionLayout1.setOnClickListener(this);
        optionLayout2.setOnClickListener(this);
        optionLayout3.setOnClickListener(this);
        optionLayout4.setOnClickListener(this);
        optionLayout5.setOnClickListener(this);

        startButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Start hides the instructions and shows the first question; only timed mode starts
            // the countdown. Practice mode reaches this through performClick from parseQuestions.
            case R.id.txtStart:
                instructionsLayout.setVisibility(View.GONE);
                if (!isPracticeQuiz)
                    startTimer();
                showCurrentQuestion();
                break;
            case R.id.linOption1:
                // Each option case first clears every highlight. Tapping the option already ticked
                // unticks it; otherwise the option is ticked in yellow and passed to checkAnswer.
                // E.g. with "2" ticked, tapping option 2 leaves none ticked, and tapping option 3
                // ticks only 3.
                resetOptions();
                if (selectedOption.equalsIgnoreCase("1"))
                    selectedOption = "";
                else {
                    optionLayout1.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                    optionIcon1.setBackgroundResource(R.color.colorOptionYellow);
                    optionIcon1.setImageResource(R.drawable.ic_check_box_black_24dp);
                    selectedOption = "1";
                    // checkAnswer does nothing outside practice mode, so in timed mode the yellow
                    // tick stays until Next saves it.
                    checkAnswer(selectedOption, optionIcon1, optionLayout1);
                }
                break;
            case R.id.linOption2:
                resetOptions();
                if (selectedOption.equalsIgnoreCase("2"))
                    selectedOption = "";
                else {
                    optionLayout2.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                    optionIcon2.setBackgroundResource(R.color.colorOptionYellow);
                    optionIcon2.setImageResource(R.drawable.ic_check_box_black_24dp);
                    selectedOption = "2";
                    checkAnswer(selectedOption, optionIcon2, optionLayout2);
                }
                break;
            case R.id.linOption3:
                resetOptions();
                if (selectedOption.equalsIgnoreCase("3"))
                    selectedOption = "";
                else {
                    optionLayout3.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                    optionIcon3.setBackgroundResource(R.color.colorOptionYellow);
                    optionIcon3.setImageResource(R.drawable.ic_check_box_black_24dp);
                    selectedOption = "3";
                    checkAnswer(selectedOption, optionIcon3, optionLayout3);
                }
                break;
            case R.id.linOption4:
                resetOptions();
                if (selectedOption.equalsIgnoreCase("4"))
                    selectedOption = "";
                else {
                    optionLayout4.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                    optionIcon4.setBackgroundResource(R.color.colorOptionYellow);
                    optionIcon4.setImageResource(R.drawable.ic_check_box_black_24dp);
                    selectedOption = "4";
                    checkAnswer(selectedOption, optionIcon4, optionLayout4);
                }
                break;
            case R.id.linOption5:
                resetOptions();
                if (selectedOption.equalsIgnoreCase("5"))
                    selectedOption = "";
                else {
                    optionLayout5.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                    optionIcon5.setBackgroundResource(R.color.colorOptionYellow);
                    optionIcon5.setImageResource(R.drawable.ic_check_box_black_24dp);
                    selectedOption = "5";
                    checkAnswer(selectedOption, optionIcon5, optionLayout5);
                }
                break;
            case R.id.txtPrevious:
                // Works only in timed mode and not on the first question. Unlike Next, it does not
                // store the current tick before moving.
                if (!isPracticeQuiz && questionIndex > 0) {
                    --questionIndex;
                    showCurrentQuestion();
                }
                break;
            case R.id.txtNext:
                // The guard keeps a repeated tap from indexing past the list once the last
                // question is handled. E.g. with 5 questions, Next at index 4 saves that tick,
                // sets the index to 5 and opens the results.
                if (questionIndex < questionList.size()) {
                    saveAnswer(selectedOption);
                    ++questionIndex;
                    if (questionIndex < questionList.size()) {
                        showCurrentQuestion();
                    } else
                        openResultScreen();

                }
                break;
        }
    }

    /**
     * Returns all five rows to the untouched look: white row, grey icon, empty box. It leaves
     * selectedOption alone; callers set it themselves.
     */
    public void resetOptions() {
        optionLayout1.setBackgroundResource(android.R.color.white);
        optionLayout2.setBackgroundResource(android.R.color.white);
        optionLayout3.setBackgroundResource(android.R.color.white);
        optionLayout4.setBackgroundResource(android.R.color.white);
        optionLayout5.setBackgroundResource(android.R.color.white);

        optionIcon1.setBackgroundResource(R.color.colorOptionGrey);
        optionIcon2.setBackgroundResource(R.color.colorOptionGrey);
        optionIcon3.setBackgroundResource(R.color.colorOptionGrey);
        optionIcon4.setBackgroundResource(R.color.colorOptionGrey);
        optionIcon5.setBackgroundResource(R.color.colorOptionGrey);

        optionIcon1.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
        optionIcon2.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
        optionIcon3.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
        optionIcon4.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
        optionIcon5.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);

    }

    public void loadCachedQuestions() {
        // The key combines the sub-category id and AppConstants.versionCode, so each sub-category
        // has its own copy and a copy saved under another version code is not read.
        responseJson = new StringPrefs(this, "QuizQuestionList")
                .getString("QuizQues_" + subCategory.getSubCategoryId() + "_" + AppConstants.versionCode);
        // Nothing cached: the networkError string is substituted so parseQuestions shows the
        // network error dialog.
        if (responseJson.trim().length() < 1)
            responseJson = getString(R.string.networkError);
        parseQuestions();
    }


    public void fetchQuestionsFromServer() {
        // Spinner on and instructions hidden until parseQuestions or onFailure turns the spinner
        // off.
        progressWheel.setVisibility(View.VISIBLE);
        instructionsLayout.setVisibility(View.GONE);
        // Practice and timed quizzes come from separate endpoints with the same query parameters.
        String strUrl = isPracticeQuiz ? "http://www.quiz-api.example/api_new_latest/api_new/practice_quiz_question.php?"
                : "http://www.quiz-api.example/api_new_latest/api_new/quiz_question.php?";
        HttpUrl.Builder httpUrl = HttpUrl.parse(strUrl).newBuilder();
        httpUrl.addQueryParameter("sub_category_id", subCategory.getSubCategoryId());
        // Both category_id and app_type carry AppConstants.versionCode.
        httpUrl.addQueryParameter("category_id", AppConstants.versionCode);
        httpUrl.addQueryParameter("flag", flag);
        httpUrl.addQueryParameter("app_type", AppConstants.versionCode);

        String url = httpUrl.build().toString();
        Request request = new Request.Builder().url(url).build();
        Log.d("UrlQuizQues", "" + url);
        // OkHttp runs these callbacks off the UI thread, so view work is posted with
        // runOnUiThread: directly in onFailure, and through parseQuestions on success.
        ApiRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once; it is kept in the field and saved under the
                    // key loadCachedQuestions reads, so a later offline start replays this
                    // response.
                    responseJson = response.body().string();
                    Log.v("ResponsePostSuccess", responseJson);
                    new StringPrefs(QuizPlayActivity.this, "QuizQuestionList")
                            .putString("QuizQues_" + subCategory.getSubCategoryId() + "_" + AppConstants.versionCode, responseJson);
                    parseQuestions();
                } else {
                    // On an error status the copy kept by the last successful fetch is used
                    response.close();
                    loadCachedQuestions();
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                // A failed request does not read the cache; it only hides the spinner and shows a
                // toast, and only while the activity is visible.
                Log.v("Failure", "" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isActive) {
                                progressWheel.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), getString(R.string.networkError), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e1) {
                        }
                    }
                });
            }
        });
    }

    public void parseQuestions() {
        // Work is posted to the UI thread because this is reached from the network callback thread
        // as well as from onCreate. The outcomes are: the networkError marker gives a dialog;
        // response 1 with a non-empty message array fills questionList and shows the instructions
        // or starts the quiz; anything else shows the empty state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (responseJson.equalsIgnoreCase(getString(R.string.networkError))) {
                        if (isActive)
                            confirmDialog.showNetworkError(responseJson);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            // quizFound = 1 is what makes Back ask for confirmation instead of
                            // leaving at once.
                            // An empty question array counts as no quiz found.
                            if (jsonObject.getInt("response") == 1 && jsonObject.getJSONArray("message").length() > 0) {
                                quizFound = 1;
                                JSONArray responseArray = jsonObject.getJSONArray("message");
                                int count = responseArray.length();
                                // Cleared before filling so a second parse does not duplicate
                                // questions.
                                questionList.clear();
                                for (int i = 0; i < count; i++) {
                                    JSONObject questionObject = responseArray.getJSONObject(i);
                                    QuizQuestion questionItem = new QuizQuestion();
                                    // Keys are read exactly as the server spells them. A missing
                                    // key or a non-numeric code_flag throws and ends in the
                                    // parsing error toast below.
                                    questionItem.setQuestionId(questionObject.getString("qustion_id"));
                                    questionItem.setQuestion(questionObject.getString("qustion_qustion"));
                                    questionItem.setOption1(questionObject.getString("qustion_option1"));
                                    questionItem.setOption2(questionObject.getString("qustion_option2"));
                                    questionItem.setOption3(questionObject.getString("qustion_option3"));
                                    questionItem.setOption4(questionObject.getString("qustion_option4"));
                                    questionItem.setOption5(questionObject.getString("qustion_option5"));
                                    questionItem.setCorrectAnswer(questionObject.getString("qustion_correct_answer"));
                                    // code_flag 0 centres the question title in
                                    // showCurrentQuestion; any other value left-aligns it.
                                    questionItem.setCodeFlag(Integer.parseInt(questionObject.getString("code_flag")));
                                    questionList.add(questionItem);
                                }

                                if (isActive) {
                                    if (!isPracticeQuiz) {
                                        //show instructions before starting the quiz
                                        instructionsLayout.setVisibility(View.VISIBLE);
                                        instructionCardsLayout.startAnimation(AnimationUtils.loadAnimation(QuizPlayActivity.this, R.anim.slide_down));
                                        // The instructions show the question count and the raw
                                        // duration string, which is in minutes.
                                        totalQuestionsText.setText("" + questionList.size());
                                        durationText.setText(subCategory.getDuration());
                                    } else {
                                        //start immediately
                                        startButton.performClick();
                                    }
                                }

                            } else {
                                // Covers a response other than 1 and an empty array; Back then
                                // leaves without asking.
                                quizFound = 0;
                                if (isActive)
                                    new EmptyStateView(QuizPlayActivity.this).showError("Oops!\nNo quiz found to entertain you");

                            }
                        } catch (Exception e) {
                            Toast.makeText(QuizPlayActivity.this, "Parsing error occurred", Toast.LENGTH_LONG).show();
                            Log.v("ParsingException", "" + e);
                        }

                    }
                    // Reached after every outcome of the inner block, including the network error
                    // dialog and the parsing error toast, so the spinner does not stay on.
                    if (isActive)
                        progressWheel.setVisibility(View.GONE);

                } catch (Exception e) {
                }
            }
        });
    }

    public void showCurrentQuestion() {
        // Shows the question at questionIndex in two phases. First it blanks all options, makes
        // every row visible, sets the title, counter and button, and hides rows 3 to 5 whose text
        // is blank. About 200 ms later it fills in the option texts and re-ticks the stored
        // answer. Callers must keep questionIndex inside the list.
        if (isPracticeQuiz) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }
        // Cleared so a tap on the new question is never compared with the previous question's
        // tick.
        selectedOption = "";
        // Passing null makes every row visible again, so rows hidden for a question with fewer
        // options do not stay hidden on the next one.
        showQuestion(null);
        final QuizQuestion question = questionList.get(questionIndex);
        if (!isPracticeQuiz) {
            previousButton.setVisibility(questionIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        // On the last question the button reads Submit with the primary style, e.g. index 9 when
        // there are 10 questions.
        nextButton.setText(questionIndex == questionList.size() - 1 ? "Submit" : "Next");
        nextButton.setBackgroundResource(questionIndex == questionList.size() - 1 ? R.drawable.btn_primary_selector_rectangle_curved : R.drawable.btn_selector_teal_rectangle_curved);
        // An option is hidden only when its text trims to empty; options 1 and 2 are not hidden
        // here.
        if (question.getOption5().trim().length() < 1) {
            optionLayout5.setVisibility(View.GONE);
            card5.setVisibility(View.GONE);
        }

        if (question.getOption4().trim().length() < 1) {
            optionLayout4.setVisibility(View.GONE);
            card4.setVisibility(View.GONE);
        }

        if (question.getOption3().trim().length() < 1) {
            card3.setVisibility(View.GONE);
            optionLayout3.setVisibility(View.GONE);
        }

        quizPlayLayout.setVisibility(View.VISIBLE);
        questionTitleText.setGravity(question.getCodeFlag() == 0 ? Gravity.CENTER : Gravity.LEFT);
        questionTitleText.setText(question.getQuestion());
        questionTitleText.startAnimation(slideDownAnimation);
        // The counter is one-based, e.g. index 0 of 12 reads 1 / 12.
        serialNoText.setText((questionIndex + 1) + " / " + questionList.size());

        // fill in the options shortly after the question title animation has started
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (this) {
                    try {
                        wait(200);
                        QuizPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showQuestion(question);
                                // Checked again because Next on the last question raises the index
                                // to the list size while opening the results, possibly during the
                                // delay.
                                if (questionIndex < questionList.size())
                                    restoreSelectedOption();

                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * With null, it clears the option area: every text is emptied and disabled, every box
     * unticked, and every row and card made visible. With a question, it enables and fills the
     * five texts and leaves visibility to showCurrentQuestion.
     */
    public void showQuestion(QuizQuestion optionItem) {
        if (optionItem == null) {
            resetOptions();
            optionText1.setText("");
            optionText2.setText("");
            optionText3.setText("");
            optionText4.setText("");
            optionText5.setText("");

            optionText1.setEnabled(false);
            optionText2.setEnabled(false);
            optionText3.setEnabled(false);
            optionText4.setEnabled(false);
            optionText5.setEnabled(false);

            optionLayout1.setVisibility(View.VISIBLE);
            optionLayout2.setVisibility(View.VISIBLE);
            optionLayout3.setVisibility(View.VISIBLE);
            optionLayout4.setVisibility(View.VISIBLE);
            optionLayout5.setVisibility(View.VISIBLE);

            card3.setVisibility(View.VISIBLE);
            card4.setVisibility(View.VISIBLE);
            card5.setVisibility(View.VISIBLE);
        } else {
            optionText1.setEnabled(true);
            optionText2.setEnabled(true);
            optionText3.setEnabled(true);
            optionText4.setEnabled(true);
            optionText5.setEnabled(true);

            optionText1.setText(optionItem.getOption1());
            optionText2.setText(optionItem.getOption2());
            optionText3.setText(optionItem.getOption3());
            optionText4.setText(optionItem.getOption4());
            optionText5.setText(optionItem.getOption5());

        }
    }

    /**
     * Re-ticks the answer saved for the current question and copies it into selectedOption, so a
     * second tap on it unticks. Any value other than "1" to "5" leaves all options unticked. The
     * practice-mode colours are not reapplied.
     */
    public void restoreSelectedOption() {
        resetOptions();
        selectedOption = questionList.get(questionIndex).getSelectedAnswer();
        switch (selectedOption) {
            case "1":
                optionLayout1.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                optionIcon1.setBackgroundResource(R.color.colorOptionYellow);
                optionIcon1.setImageResource(R.drawable.ic_check_box_black_24dp);
                break;
            case "2":
                optionLayout2.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                optionIcon2.setBackgroundResource(R.color.colorOptionYellow);
                optionIcon2.setImageResource(R.drawable.ic_check_box_black_24dp);
                break;
            case "3":
                optionLayout3.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                optionIcon3.setBackgroundResource(R.color.colorOptionYellow);
                optionIcon3.setImageResource(R.drawable.ic_check_box_black_24dp);
                break;
            case "4":
                optionLayout4.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                optionIcon4.setBackgroundResource(R.color.colorOptionYellow);
                optionIcon4.setImageResource(R.drawable.ic_check_box_black_24dp);
                break;
            case "5":
                optionLayout5.setBackgroundResource(R.drawable.bg_option_box_yellow_boundary);
                optionIcon5.setBackgroundResource(R.color.colorOptionYellow);
                optionIcon5.setImageResource(R.drawable.ic_check_box_black_24dp);
                break;
        }
    }

    /**
     * Starts the countdown about one second after Start. The CountDownTimer is built inside
     * runOnUiThread, so its callbacks arrive on the UI thread and can update timerText.
     */
    public void startTimer() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (this) {
                    try {
                        wait(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ticks every 1000 ms for durationMillis. The display uses its own
                                // counters, so a 10-minute quiz shows 09:59 on the first tick and
                                // goes down one second per tick.
                                countDownTimer = new CountDownTimer(durationMillis, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        remainingSeconds--;
                                        if (remainingSeconds < 0) {
                                            remainingSeconds = 59;
                                            remainingMinutes--;
                                        }
                                        String seconds = String.valueOf(remainingSeconds);
                                        String minutes = String.valueOf(remainingMinutes);
                                        // Pads each part to two digits, e.g. 9 minutes and 5
                                        // seconds becomes 09:05.
                                        if (seconds.length() < 2)
                                            seconds = "0" + seconds;
                                        if (minutes.length() < 2)
                                            minutes = "0" + minutes;
                                        timerText.setText(minutes + ":" + seconds);
                                        // warn the user when only 30 seconds are left
                                        if (minutes.equalsIgnoreCase("00") && seconds.equalsIgnoreCase("30")) {
                                            timerText.setTextColor(ContextCompat.getColor(QuizPlayActivity.this, R.color.colorOptionRed));
                                            timerText.startAnimation(AnimationUtils.loadAnimation(QuizPlayActivity.this, R.anim.zoom_in_from_right));
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Time up submits what has been saved so far; the tick on
                                        // the current question is stored only by Next.
                                        openResultScreen();
                                    }
                                };
                                countDownTimer.start();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public void openResultScreen() {
        // Cancelled first so the timer's onFinish cannot open the results a second time.
        if (countDownTimer != null && !isPracticeQuiz)
            countDownTimer.cancel();

        // Passes the whole question list, with answers and answer times, plus the sub-category and
        // mode. Finishing afterwards keeps Back from returning to the quiz.
        Intent intent = new Intent(QuizPlayActivity.this, ResultActivity.class);
        intent.putExtra("ArrayQuizModel", questionList);
        intent.putExtra("SubCategoryModel", subCategory);
        intent.putExtra("IsPracticeQuiz", isPracticeQuiz);
        startActivity(intent);
        finish();
    }

    public void saveAnswer(String answerSelected) {
        // Stores the tick and the timer text at that moment (e.g. "07:42") as the answer time on
        // the current question. An empty string records no answer.
        QuizQuestion questionItem = questionList.get(questionIndex);
        questionItem.setSelectedAnswer(answerSelected);
        questionItem.setAnswerTime(timerText.getText().toString().trim());
        Log.v("UserInput_", "QuestionIndex_" + questionIndex);
        questionList.set(questionIndex, questionItem);
    }

    /**
     * Grades in practice mode only, comparing the tapped option number with the correct answer,
     * ignoring case. A wrong tap is turned red and opens the wrong-answer dialog, a right one
     * opens the success dialog. In both cases the correct option is then turned teal, so a right
     * tap changes from yellow to teal.
     */
    public void checkAnswer(String selectedAnswer, ImageView imageView, LinearLayout optionLayout) {
        if (isPracticeQuiz) {
            if (!selectedAnswer.equalsIgnoreCase(questionList.get(questionIndex).getCorrectAnswer())) {
                highlightOption(imageView, optionLayout, null, 2);
                showAnswerFeedback(2);
            } else
                showAnswerFeedback(1);


            switch (questionList.get(questionIndex).getCorrectAnswer()) {
                case "1":
                    highlightOption(optionIcon1, optionLayout1, null, 1);
                    break;
                case "2":
                    highlightOption(optionIcon2, optionLayout2, null, 1);
                    break;
                case "3":
                    highlightOption(optionIcon3, optionLayout3, null, 1);
                    break;
                case "4":
                    highlightOption(optionIcon4, optionLayout4, null, 1);
                    break;
                case "5":
                    highlightOption(optionIcon5, optionLayout5, null, 1);
                    break;
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, whose handled button dismisses it and performs
     * Next. Next saves the tick and advances or, on the last question, submits, even though the
     * button itself is hidden in practice mode. Type 2 styles the dialog red and shows the correct
     * option's text; any other type styles it green.
     */
    private void showAnswerFeedback(int type) {

        //type=2 :   incorrect answer
        //otherwise: correct answer

        if (isPracticeQuiz) {
            DialogPlus dialog = DialogPlus.newDialog(QuizPlayActivity.this)
                    .setCancelable(false)
                    .setContentHolder(new ViewHolder(R.layout.dialog_correct_wrong_ans_practice_quiz))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.btnNextPracticeQues:
                                    dialog.dismiss();
                                    nextButton.performClick();
                                    break;
                            }
                        }
                    })
                    .create();

            LinearLayout linHeader = (LinearLayout) dialog.findViewById(R.id.linHeader);
            ImageView imgHeader = (ImageView) dialog.findViewById(R.id.imgHeader);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
            TextView txtCorrectAnswer = (TextView) dialog.findViewById(R.id.txtCorrectAnswer);
            Button btnNextPracticeQues = (Button) dialog.findViewById(R.id.btnNextPracticeQues);
            TextView txtMsgHeader = (TextView) dialog.findViewById(R.id.txtMsgHeader);


            // The label matches the main button: Submit on the last question, e.g. index 4 of 5.
            btnNextPracticeQues.setText((questionIndex == questionList.size() - 1) ? "Submit" : "Next>>");

            if (type == 2) {
                linHeader.setBackgroundResource(R.color.colorOptionRed);
                imgHeader.setImageResource(R.drawable.ic_practice_quiz_wrong);


                txtMsgHeader.setText("Oops!");
                txtMsg.setText("That was a wrong answer");
                txtCorrectAnswer.setVisibility(View.VISIBLE);

                QuizQuestion quizQuestion = questionList.get(questionIndex);
                String correctAnswer = "";

                // The correct answer is an option number; it is mapped to that option's trimmed
                // text. Any other value leaves the text empty.
                switch (quizQuestion.getCorrectAnswer()) {
                    case "1":
                        correctAnswer = quizQuestion.getOption1().trim();
                        break;
                    case "2":
                        correctAnswer = quizQuestion.getOption2().trim();
                        break;
                    case "3":
                        correctAnswer = quizQuestion.getOption3().trim();
                        break;
                    case "4":
                        correctAnswer = quizQuestion.getOption4().trim();
                        break;
                    case "5":
                        correctAnswer = quizQuestion.getOption5().trim();
                        break;
                }

                // Two coloured lines: a fixed label above the correct option's text.
                txtCorrectAnswer.setText(Html.fromHtml("<font color=\"#00b58a\">Correct Answer</font><br />" +
                        "<font color=\"#7d7b89\">" + correctAnswer + "</font>"));

                btnNextPracticeQues.setBackgroundResource(R.drawable.btn_practice_quiz_red);
            } else {
                linHeader.setBackgroundColor(Color.parseColor("#1abc9c"));
                imgHeader.setImageResource(R.drawable.ic_thumbs_up);


                txtMsgHeader.setText("Gotcha!");
                txtMsg.setText("That was right on target");
                txtCorrectAnswer.setVisibility(View.GONE);

                btnNextPracticeQues.setBackgroundResource(R.drawable.btn_practice_quiz_green);
            }

            // A failure while loading or starting the animations is swallowed so the dialog still
            // opens.
            try {
                imgHeader.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_overshoot_2));
                txtMsgHeader.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_overshoot_2));
            } catch (Exception e) {

            }


            // The holder view is made transparent so only the content layout's own background
            // shows.
            dialog.getHolderView().setBackgroundColor(Color.TRANSPARENT);
            dialog.show();
        }
    }
}
