/*
 * Robolectric tests of QuizPlayActivity in its exam and practice modes. Most tests open the quiz
 * or practice-quiz section through a link into HomeActivity, tap a sub-category in its list and
 * build QuizPlayActivity from the intent that tap started; one builds the intent by hand. An exam
 * shows instructions, then a countdown with previous and next paging, and ends in ResultActivity,
 * whose score text the tests read. A practice quiz starts at once and gives a verdict for each
 * pick. The test server's answers, replaced inside try blocks by TestSupport.answering, and the
 * copies kept from earlier fetches decide what a quiz shows offline or after an error.
 */
package com.evriro.webdevelopment.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.models.SubCategoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizPlayActivityTest {

    /**
     * Set by openSection. pick reads its list and started intents from it, and one test reads a
     * resource string from it.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn();
        HomeActivity.notificationMode = 0;
    }

    /** Opens a section through its link (a browser adds its id), as HomeActivity handles it. */
    void openSection(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnhub.example/" + path));
        // The application-id extra marks the link as one opened from a browser.
        home = Robolectric.buildActivity(HomeActivity.class, link.putExtra(Browser.EXTRA_APPLICATION_ID, "browser")).setup().visible().get();
    }

    /** Taps the sub-category and returns what it starts. */
    Intent pick(final String title) throws Exception {
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.frameContainer).findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.visibleTexts(list).contains(title);
            }
        });
        // Clicks every row whose texts include the title. It then returns, and removes from the
        // queue, the intent that was started, or null if none was.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(title)) list.getChildAt(i).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static QuizPlayActivity play(Intent intent) {
        return Robolectric.buildActivity(QuizPlayActivity.class, intent).setup().visible().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, id).equals(text);
            }
        });
    }

    static boolean chosen(Activity quiz, int icon) {
        // An option counts as chosen when its icon drawable was created from the checked-box
        // resource.
        return shadowOf(((ImageView) quiz.findViewById(icon)).getDrawable()).getCreatedFromResId() == R.drawable.ic_check_box_black_24dp;
    }

    static int shown(Activity quiz, int id) {
        return quiz.findViewById(id).getVisibility();
    }

    static String result(QuizPlayActivity quiz) {
        // The quiz must be finishing. The result screen is built from the intent it started.
        assertTrue(quiz.isFinishing());
        return text(Robolectric.buildActivity(ResultActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get(), R.id.txtScore);
    }

    QuizPlayActivity startExam() throws Exception {
        openSection("quiz");
        QuizPlayActivity quiz = play(pick("HTML Quiz"));
        // The HTML exam has three questions and a duration of 5.
        waitForText(quiz, R.id.txtTotalQuestions, "3");
        assertEquals("5", text(quiz, R.id.txtDuration));
        click(quiz, R.id.txtStart);
        // The timer reads 04:59 one second after Start, so 299 seconds remain.
        waitForText(quiz, R.id.txtTimer, "04:59");
        waitForText(quiz, R.id.txtOption1, "<h6>");
        return quiz;
    }

    @Test
    public void examQuizGoesFromInstructionsThroughItsQuestionsToTheResult() throws Exception {
        QuizPlayActivity quiz = startExam();
        assertEquals("1 / 3", text(quiz, R.id.txtQuesSerialNo));
        // The first question has no Previous button.
        assertEquals(View.INVISIBLE, shown(quiz, R.id.txtPrevious));
        click(quiz, R.id.linOption2);
        click(quiz, R.id.txtNext);
        waitForText(quiz, R.id.txtOption1, "title");
        assertEquals(View.VISIBLE, shown(quiz, R.id.txtPrevious));
        // The second question has four options, so the fifth card is hidden.
        assertEquals(View.GONE, shown(quiz, R.id.card5));
        assertEquals(View.VISIBLE, shown(quiz, R.id.card4));
        click(quiz, R.id.txtPrevious);
        waitForText(quiz, R.id.txtOption1, "<h6>");
        // Going back keeps the earlier pick.
        assertTrue(chosen(quiz, R.id.imgOption2));
        click(quiz, R.id.txtNext);
        waitForText(quiz, R.id.txtOption1, "title");
        click(quiz, R.id.linOption3);
        click(quiz, R.id.txtNext);
        waitForText(quiz, R.id.txtOption1, "Hyper Text Markup Language");
        // On the last question Next reads Submit, and tapping it finishes the quiz.
        assertEquals("Submit", text(quiz, R.id.txtNext));
        click(quiz, R.id.linOption1);
        click(quiz, R.id.txtNext);
        assertEquals("3 / 3 correct", result(quiz));
    }

    @Test
    public void timeRunningOutWarnsAtHalfAMinuteThenEndsInTheResult() throws Exception {
        QuizPlayActivity quiz = startExam();
        click(quiz, R.id.linOption2);
        // Clicking the same option twice clears the pick.
        click(quiz, R.id.linOption2);
        assertFalse(chosen(quiz, R.id.imgOption2));
        click(quiz, R.id.txtNext);
        int red = ContextCompat.getColor(quiz, R.color.colorOptionRed);
        // From 299 seconds left, 268 seconds bring the timer to 31, still in its normal colour.
        // One more second reaches 30 and turns it red.
        ShadowLooper.idleMainLooper(268, TimeUnit.SECONDS);
        assertEquals("00:31", text(quiz, R.id.txtTimer));
        assertTrue(((TextView) quiz.findViewById(R.id.txtTimer)).getCurrentTextColor() != red);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:30", text(quiz, R.id.txtTimer));
        assertEquals(red, ((TextView) quiz.findViewById(R.id.txtTimer)).getCurrentTextColor());
        assertFalse(quiz.isFinishing());
        // Forty more seconds pass zero, which ends the quiz with nothing scored, 0 of 3.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals("0 / 3 correct", result(quiz));
    }

    @Test
    public void backAsksBeforeQuittingOnlyOnceQuestionsAreLoaded() throws Exception {
        openSection("quiz");
        // This sub-category has no questions, so back finishes at once. For a quiz with questions
        // loaded, back first asks, and Yes finishes.
        final QuizPlayActivity none = play(pick("JavaScript Quiz"));
        waitForText(none, R.id.txtMsg, "Oops!\nNo quiz found to entertain you");
        none.onBackPressed();
        assertTrue(none.isFinishing());

        QuizPlayActivity quiz = play(pick("HTML Quiz"));
        waitForText(quiz, R.id.txtTotalQuestions, "3");
        quiz.onBackPressed();
        assertFalse(quiz.isFinishing());
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Are you sure you want to quit the quiz?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aQuizWhoseAnswerHoldsNoQuestionsSaysNoneIsFound() throws Exception {
        SubCategoryItem empty = new SubCategoryItem();
        empty.setSubCategoryId("99");
        empty.setTitle("Empty Quiz");
        empty.setQuizTime("5");
        // A success response with an empty array must give the no-quiz message in both exam and
        // practice mode, with the instructions hidden.
        try (AutoCloseable server = TestSupport.answering(200, "{\"response\":1,\"message\":[]}")) {
            for (boolean practice : new boolean[]{false, true}) {
                QuizPlayActivity quiz = play(new Intent().putExtra("SubCategoryModel", empty).putExtra("IsPracticeQuiz", practice));
                waitForText(quiz, R.id.txtMsg, "Oops!\nNo quiz found to entertain you");
                assertEquals(View.GONE, shown(quiz, R.id.relInstructions));
            }
        }
    }

    @Test
    public void offlineOrOnAServerErrorAQuizShowsTheQuestionsKeptFromTheLastFetchOrTheNetworkError() throws Exception {
        openSection("quiz");
        // Both intents are taken up front, but only HTML is played online, so only its questions
        // are kept.
        Intent html = pick("HTML Quiz"), css = pick("CSS Quiz");
        waitForText(play(html), R.id.txtTotalQuestions, "3");
        try (AutoCloseable failing = TestSupport.answering(500, "Server error")) {
            // With the server answering 500, the kept HTML questions are still shown.
            waitForText(play(html), R.id.txtTotalQuestions, "3");
        }
        TestSupport.setOnline(false);
        QuizPlayActivity kept = play(html);
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(kept, R.id.txtTotalQuestions));
        assertEquals(View.VISIBLE, shown(kept, R.id.relInstructions));
        // CSS was never fetched, so offline it has nothing kept and shows the network error
        // dialog.
        play(css);
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.networkError), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString());
    }

    @Test
    public void practiceQuizStartsAtOnceAndAnswersEachPickWithTheRightAnswer() throws Exception {
        openSection("practice-quiz");
        QuizPlayActivity quiz = play(pick("HTML Practice"));
        // A practice quiz has no instructions and no Next or Previous buttons. Each pick shows a
        // verdict and a button to the next question.
        waitForText(quiz, R.id.txtOption1, "head");
        assertEquals(View.GONE, shown(quiz, R.id.relInstructions));
        assertEquals(View.GONE, shown(quiz, R.id.txtNext));
        assertEquals(View.GONE, shown(quiz, R.id.txtPrevious));
        // The first question's title is centred horizontally; the second one's is left-aligned.
        assertEquals(Gravity.CENTER_HORIZONTAL, ((TextView) quiz.findViewById(R.id.txtQuesTitle)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(quiz, R.id.linOption1);
        // A wrong pick shows Oops! with the correct answer, while a right pick shows Gotcha! with
        // no answer line.
        assertEquals("Oops!", text(quiz, R.id.txtMsgHeader));
        assertEquals("Correct Answer\nbody", text(quiz, R.id.txtCorrectAnswer));
        click(quiz, R.id.btnNextPracticeQues);
        // One second of looper time lets the next question load.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(quiz, R.id.txtOption1, "To another site");
        assertEquals(Gravity.LEFT, ((TextView) quiz.findViewById(R.id.txtQuesTitle)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, shown(quiz, R.id.card5));
        click(quiz, R.id.linOption2);
        assertEquals("Gotcha!", text(quiz, R.id.txtMsgHeader));
        assertEquals(View.GONE, shown(quiz, R.id.txtCorrectAnswer));
        click(quiz, R.id.btnNextPracticeQues);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(quiz, R.id.txtOption1, "ul");
        click(quiz, R.id.linOption3);
        assertEquals("Submit", text(quiz, R.id.btnNextPracticeQues));
        click(quiz, R.id.btnNextPracticeQues);
        // First pick wrong, second and third right: 2 of 3.
        assertEquals("2 / 3 correct", result(quiz));
    }
}
