package com.TalsaRa.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.TalsaRa.AppSteps;
import com.TalsaRa.R;
import com.TalsaRa.Pages.ForumPage;
import com.TalsaRa.Pages.QuestionPage;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.splash.SplashScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @BeforeClass
    public static void startServer() {
        DealsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DealsTest.stopServer();
    }

    @Test
    public void readAnswerAndLikeQuestionsThenFindThemUnderMyQuestions() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get(); // a new install
        AppSteps.idleUntil(splash::isFinishing);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        User.currentUser().setNickName("kit", RuntimeEnvironment.getApplication().getSharedPreferences("PR", Context.MODE_PRIVATE));

        ForumPage forum = AppSteps.openFromMenu(menu, R.string.forum_title, ForumPage.class);
        ListView latest = forum.findViewById(R.id.PollLists);
        ListAdapter questions = DealsTest.shown(latest);
        assertEquals(3, questions.getCount());
        View second = questions.getView(1, null, latest);
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(second, R.id.lblTitle));
        assertEquals("1 comment", DealsTest.text(second, R.id.lblComments));
        second.performClick();
        Intent open = shadowOf(forum).getNextStartedActivity();
        assertEquals(QuestionPage.class.getName(), open.getComponent().getClassName());

        QuestionPage page = Robolectric.buildActivity(QuestionPage.class, open).setup().get();
        ListView answers = page.findViewById(R.id.ResponseList);
        assertEquals(1, DealsTest.shown(answers).getCount());
        EditText msg = page.findViewById(R.id.txtMsg);
        msg.setText("   "); // blank: nothing is posted
        page.findViewById(R.id.btnSend).performClick();
        msg.setText("A 14 inch one is worth the weight.");
        page.findViewById(R.id.btnSend).performClick();
        AppSteps.idleUntil(() -> answers.getAdapter().getCount() == 2);
        assertEquals(1, DealsTest.posted("CreateCommunityResponse").size());
        assertEquals("kit", DealsTest.posted("CreateCommunityResponse").get(0).path("Username").asText());
        assertEquals("2 comments", DealsTest.text(page.findViewById(android.R.id.content), R.id.lblComments));

        View first = answers.getAdapter().getView(0, null, answers);
        assertEquals("1 like", DealsTest.text(first, R.id.lblComments));
        first.performClick();
        AlertDialog like = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(like).clickOnItem(0);
        AppSteps.idleUntil(() -> "2 likes".equals(DealsTest.text(answers.getAdapter().getView(0, null, answers), R.id.lblComments)));
        assertEquals("2 likes", DealsTest.text(answers.getAdapter().getView(0, null, answers), R.id.lblComments));

        ForumPage again = AppSteps.openFromMenu(page, R.string.forum_title, ForumPage.class);
        ListView mine = again.findViewById(R.id.PollLists);
        View top = DealsTest.shown(mine).getView(0, null, mine); // the answered question moved up, its count fresh
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(top, R.id.lblTitle));
        assertEquals("2 comments", DealsTest.text(top, R.id.lblComments));
        again.findViewById(R.id.btnProducts).performClick();
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Orbitek Air or a bigger screen?", DealsTest.text(mine.getAdapter().getView(0, null, mine), R.id.lblTitle));
    }
}
