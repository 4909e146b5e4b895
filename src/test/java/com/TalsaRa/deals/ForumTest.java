/*
 * Walks a new user through the forum: reading the latest questions, answering one, liking an
 * answer, switching to the user's own list, and asking a question that then appears in both lists.
 * A second test starts from a forum with no questions. It reuses the server, posted, shown and
 * text helpers of DealsTest, and checks each write through the requests the server stored.
 * Answering and liking are awaited on the looper. Asking goes through startActivityForResult, and
 * the test hands the result back itself to make the forum reload. The user's nickname is set in
 * the "PR" preferences before anything is posted, and the post is expected to carry it as
 * Username.
 */
package com.TalsaRa.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.TalsaRa.AppSteps;
import com.TalsaRa.R;
import com.TalsaRa.Pages.AskQuestion;
import com.TalsaRa.Pages.ForumPage;
import com.TalsaRa.Pages.QuestionPage;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.classes.SessionCache;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.splash.SplashScreen;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server held in the static field of DealsTest, so DealsTest.posted reads the
        // requests made in this class.
        DealsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DealsTest.stopServer();
    }

    @Test
    public void readAnswerLikeAndAskQuestionsThenFindThemUnderMyQuestions() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get(); // a new install
        // The splash finishes by itself and starts the main menu; its next started intent builds
        // that menu.
        AppSteps.idleUntil(splash::isFinishing);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Stored before any post, so the answer and the question below carry "kit" as Username.
        User.currentUser().setNickName("kit", RuntimeEnvironment.getApplication().getSharedPreferences("PR", Context.MODE_PRIVATE));

        ForumPage forum = AppSteps.openFromMenu(menu, R.string.forum_title, ForumPage.class);
        ListView latest = forum.findViewById(R.id.PollLists);
        ListAdapter questions = DealsTest.shown(latest);
        assertEquals(3, questions.getCount());
        View second = questions.getView(1, null, latest);
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(second, R.id.lblTitle));
        // One comment uses the singular label.
        assertEquals("1 comment", DealsTest.text(second, R.id.lblComments));
        second.performClick();
        Intent open = shadowOf(forum).getNextStartedActivity();
        assertEquals(QuestionPage.class.getName(), open.getComponent().getClassName());

        QuestionPage page = Robolectric.buildActivity(QuestionPage.class, open).setup().get();
        ListView answers = page.findViewById(R.id.ResponseList);
        assertEquals(1, DealsTest.shown(answers).getCount());
        EditText msg = page.findViewById(R.id.txtMsg);
        msg.setText("   "); // blank: nothing is posted
        // The blank message is sent here, and the later check of exactly one stored response shows
        // it was not posted.
        page.findViewById(R.id.btnSend).performClick();
        msg.setText("A 14 inch one is worth the weight.");
        page.findViewById(R.id.btnSend).performClick();
        // The list growing to two rows shows the new answer was added.
        AppSteps.idleUntil(() -> answers.getAdapter().getCount() == 2);
        assertEquals(1, DealsTest.posted("CreateCommunityResponse").size());
        assertEquals("kit", DealsTest.posted("CreateCommunityResponse").get(0).path("Username").asText());
        // The question header on the page now counts the new answer, in the plural.
        assertEquals("2 comments", DealsTest.text(page.findViewById(android.R.id.content), R.id.lblComments));

        View first = answers.getAdapter().getView(0, null, answers);
        assertEquals("1 like", DealsTest.text(first, R.id.lblComments));
        first.performClick();
        // Tapping an answer opens a dialog, and its first item likes the answer.
        AlertDialog like = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(like).clickOnItem(0);
        // The like is posted asynchronously, so the label is rebuilt from the adapter until it
        // reads "2 likes".
        AppSteps.idleUntil(() -> "2 likes".equals(DealsTest.text(answers.getAdapter().getView(0, null, answers), R.id.lblComments)));
        assertEquals("2 likes", DealsTest.text(answers.getAdapter().getView(0, null, answers), R.id.lblComments));

        // The forum is opened again from the menu so it loads fresh data after the answer.
        ForumPage again = AppSteps.openFromMenu(page, R.string.forum_title, ForumPage.class);
        ListView mine = again.findViewById(R.id.PollLists);
        View top = DealsTest.shown(mine).getView(0, null, mine); // the answered question moved up, its count fresh
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(top, R.id.lblTitle));
        assertEquals("2 comments", DealsTest.text(top, R.id.lblComments));
        again.findViewById(R.id.btnProducts).performClick();
        // btnProducts switches the list to one holding only the question answered above, as the
        // count of 1 expects.
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(mine.getAdapter().getView(0, null, mine), R.id.lblTitle));

        again.findViewById(R.id.HeaderAddButton).performClick(); // "Ask"
        // Ask is started for a result; its intent is kept so the result can be handed back to the
        // forum below.
        Intent askIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        AskQuestion ask = Robolectric.buildActivity(AskQuestion.class, askIntent).setup().get();
        ((EditText) ask.findViewById(R.id.txtContent)).setText("Which dock charges it?");
        ((EditText) ask.findViewById(R.id.txtTitle)).setText("  ");
        // A title of only spaces is refused with a toast, nothing is posted, and the ask page
        // stays open.
        ask.findViewById(R.id.btnSubmitQuestion).performClick();
        assertEquals(ask.getString(R.string.question_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DealsTest.posted("CreateCommunityPublicAndExpertQuestion").size());
        assertFalse(ask.isFinishing());
        ((EditText) ask.findViewById(R.id.txtTitle)).setText("Dock for the Orbitek Air");
        ask.findViewById(R.id.btnSubmitQuestion).performClick();
        // A valid question is posted, and the page then finishes with the posted toast.
        AppSteps.idleUntil(ask::isFinishing);
        assertEquals(ask.getString(R.string.question_posted), ShadowToast.getTextOfLatestToast());
        JsonNode sent = DealsTest.posted("CreateCommunityPublicAndExpertQuestion").get(0);
        // Title, question and username are joined with bars so one assertion checks all three
        // fields of the stored request.
        assertEquals("Dock for the Orbitek Air|Which dock charges it?|kit",
                sent.path("Title").asText() + "|" + sent.path("Question").asText() + "|" + sent.path("Username").asText());
        // The result is handed back by hand through the shadow, which should make the forum
        // reload.
        shadowOf(again).receiveResult(askIntent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
        AppSteps.idleUntil(() -> mine.getAdapter().getCount() == 4); // the forum reloads: "Latest" lists it
        assertTrue(titles(mine).contains("Dock for the Orbitek Air"));
        again.findViewById(R.id.btnProducts).performClick();
        // The other list now holds two questions, including the new one.
        assertEquals(2, mine.getAdapter().getCount());
        assertTrue(titles(mine).contains("Dock for the Orbitek Air"));
    }

    @Test
    public void anEmptyForumShowsItsListOnceAQuestionIsAsked() {
        SessionCache.SetObject("GetCommunityQuestions", new ArrayList<CommunityQuestion>()); // the first load finds none
        ForumPage forum = Robolectric.buildActivity(ForumPage.class).setup().get();
        ListView latest = forum.findViewById(R.id.PollLists);
        AppSteps.idleUntil(() -> forum.findViewById(R.id.noQuestionsFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, latest.getVisibility());
        // Removed so the reload after asking loads from the server rather than from the empty
        // cached list.
        SessionCache.RemoveKey("GetCommunityQuestions");
        forum.findViewById(R.id.HeaderAddButton).performClick(); // "Ask", and a question is posted
        // The forum is sent RESULT_OK with no data, as if a question had been posted.
        shadowOf(forum).receiveResult(shadowOf(forum).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppSteps.idleUntil(() -> latest.getAdapter() != null && latest.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, latest.getVisibility());
        // Once rows arrive the list shows again and the no-questions layout is hidden.
        assertEquals(View.GONE, forum.findViewById(R.id.noQuestionsFound).getVisibility());
    }

    /**
     * Builds each row through the adapter and collects its title text in adapter order.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(DealsTest.text(list.getAdapter().getView(i, null, list), R.id.lblTitle));
        return titles;
    }
}
