/*
 * Runs the home-document client through whole flows against a local HTTP server that serves files
 * from the pollux test resources. Each test points the client at a home document with init, runs
 * one fetch in place with refresh, then reads what the client stored (the active poll or survey,
 * whether to show it, whether a vote waits) and the request bodies the server recorded. Votes and
 * answers are sent only by a later refresh, so tests call refresh again before reading posts. Each
 * test gets a new server in setUp, so its request list starts empty.
 */
package com.ixvoza.homedoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.ixvoza.homedoc.config.Item;
import com.ixvoza.homedoc.config.Poll;
import com.ixvoza.homedoc.config.Survey;
import com.ixvoza.homedoc.config.SurveyQuestion;
import com.ixvoza.homedoc.config.VoteChoice;
import com.ixvoza.homedoc.storage.PreferencesHelper;
import com.ixvoza.stubs.LocalServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives the Pollux client as the app does (PolluxManager: init with the home link and the caller-type header,
 * record actions, refresh, ask whether to show, vote) against LocalServer serving src/test/resources/pollux.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeDocClientTest {

    private Application context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; the client derives its UUID from it when the app passes none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0de5a1e7c0");
        // A resource name with a leading slash is looked up from the root of the test classpath,
        // so the pollux folder is served as the site root.
        server = new LocalServer(new File(getClass().getResource("/pollux").toURI())).start();
    }

    @After
    public void tearDown() {
        // Stops this test's server; setUp makes a fresh one, so recorded requests never carry over
        // from one test to the next.
        server.stop();
    }

    @Test
    public void fetchesThePollShowsItAfterEnoughActionsAndPostsTheVote() throws Exception {
        init("/poll");
        refresh();

        // The cast holds because the /poll document yields a poll; any other item kind would throw
        // ClassCastException here.
        Poll poll = (Poll) HomeDocClient.getActiveConfig(context);
        assertEquals("Do you like the new catalogue?", poll.getName());
        assertEquals("p-17", poll.getId());
        assertEquals("Yes", poll.getYesAnswer().getLabel());
        assertEquals("market://details?id=com.ixvoza.vodafone360updates", poll.getYesAnswer().getCtaUrl());
        assertEquals("/poll/image.png", poll.getImageUrl());

        // The document asks for two user actions.
        HomeDocClient.recordUserAction(context);
        // One action is below the two the document asks for, so the poll stays hidden; the second
        // action reaches the count.
        assertFalse(HomeDocClient.shouldShowItem(context));
        HomeDocClient.recordUserAction(context);
        assertTrue(HomeDocClient.shouldShowItem(context));

        // Voting hides the item at once, but the vote reaches the server only on the refresh that
        // follows, so its POST is looked for after that.
        poll.castVote(context, VoteChoice.YES);
        assertFalse(HomeDocClient.shouldShowItem(context));
        refresh();

        // get(0) takes the first POST to /poll/votes; its JSON body carries the poll id, the user
        // id and the answer in lower case, so YES becomes "yes".
        JSONObject vote = new JSONObject(posts("/poll/votes").get(0));
        assertEquals("p-17", vote.getString("surveyId"));
        assertEquals("u-42", vote.getString("userId"));
        assertEquals("yes", vote.getString("answer"));
        // Once the server has taken the vote, the pending-vote flag is cleared.
        assertFalse(HomeDocClient.hasVoted(context));
    }

    @Test
    public void fetchesTheSurveyWithTwoQuestionsAndPostsTheAnswers() throws Exception {
        init("/survey");
        refresh();

        Survey survey = (Survey) HomeDocClient.getActiveConfig(context);
        assertEquals("s-3", survey.getSurveyId());
        assertEquals("Send", survey.getSubmitLabel());
        List<SurveyQuestion> questions = survey.getQuestions();
        assertEquals(2, questions.size());
        assertEquals("q-speed", questions.get(0).getQuestionId());
        assertEquals(5, questions.get(0).getRatingMax());
        assertEquals("q-choice", questions.get(1).getQuestionId());
        assertEquals("Very well", questions.get(1).getMaxInscription());

        // For this survey a single recorded action already makes it showable.
        HomeDocClient.recordUserAction(context);
        assertTrue(HomeDocClient.shouldShowItem(context));

        // The answers are given in question order: 4 for q-speed and 9 for q-choice.
        survey.saveUserVote(context, Arrays.asList(4, 9));
        refresh();

        JSONObject body = new JSONObject(posts("/survey/answers").get(0));
        assertEquals("s-3", body.getString("surveyId"));
        assertEquals("u-42", body.getString("userId"));
        JSONObject answers = body.getJSONObject("answers");
        // Each answer is sent under its question id as an array whose first string joins the value
        // and the id with a dot: 4 and q-speed give "4.q-speed".
        assertEquals("4.q-speed", answers.getJSONArray("q-speed").getString(0));
        assertEquals("9.q-choice", answers.getJSONArray("q-choice").getString(0));
        assertFalse(HomeDocClient.hasVoted(context));
    }

    @Test
    public void anEmptyNextItemReplacesTheStoredPollAndShowsNothing() throws Exception {
        init("/poll");
        refresh();
        assertNotNull(HomeDocClient.getActiveConfig(context));

        // Calling init again points the client at another home document; the refresh that follows
        // fetches a next item with nothing in it, and the poll stored before is dropped.
        init("/empty");
        refresh();

        HomeDocClient.recordUserAction(context);
        HomeDocClient.recordUserAction(context);
        // Even after two actions, enough for the old poll, there is no active config and so
        // nothing to show.
        assertNull(HomeDocClient.getActiveConfig(context));
        assertFalse(HomeDocClient.shouldShowItem(context));
    }

    @Test
    public void aRefusedVoteIsKeptAndPostedOnTheNextRefresh() throws Exception {
        init("/poll");
        refresh();
        Poll poll = (Poll) HomeDocClient.getActiveConfig(context);
        poll.castVote(context, VoteChoice.NO);

        // answerWith(500) makes the server answer with status 500, so this refresh's vote POST
        // fails.
        server.answerWith(500);
        refresh();
        // A failed send keeps both the pending vote and the stored item, so the vote can be sent
        // again.
        assertTrue(HomeDocClient.hasVoted(context));
        assertNotNull(Item.load(context));

        // answerWith(0) returns the server to serving its files, as in the other tests.
        server.answerWith(0);
        refresh();
        List<String> votes = posts("/poll/votes");
        // The server records the refused POST as well, so the resent vote is the second entry.
        assertEquals(2, votes.size());
        assertEquals("no", new JSONObject(votes.get(1)).getString("answer"));
        assertFalse(HomeDocClient.hasVoted(context));
    }

    @Test
    public void aDismissedSurveyPostsToTheDismissLinkWithoutAnswers() throws Exception {
        init("/survey");
        refresh();
        Survey survey = (Survey) HomeDocClient.getActiveConfig(context);

        // A null answer list counts as a dismissal: the next refresh posts to the dismissal link
        // and not to the answers link.
        survey.saveUserVote(context, null);
        refresh();

        assertTrue(posts("/survey/answers").isEmpty());
        JSONObject body = new JSONObject(posts("/survey/dismissal").get(0));
        assertEquals("s-3", body.getString("surveyId"));
        // The dismissal body names the survey but has no answers key.
        assertFalse(body.has("answers"));
    }

    @Test
    public void documentsWithoutAUsableItemLeaveNothingToShow() throws Exception {
        // A home document without a next-item link: nothing further is fetched.
        init("/nolink");
        refresh();
        // Only the home document was requested; with no next-item link there is no second fetch.
        assertEquals(1, server.requests().size());
        assertNull(HomeDocClient.getActiveConfig(context));

        // A poll whose answers carry no submit body has no poll or user id.
        init("/broken");
        refresh();
        HomeDocClient.recordUserAction(context);
        HomeDocClient.recordUserAction(context);
        // The broken poll is not kept as active config, so two actions still show nothing.
        assertNull(HomeDocClient.getActiveConfig(context));
        assertFalse(HomeDocClient.shouldShowItem(context));

        try {
            // The string given here is not a URL, so init must throw IllegalArgumentException; if
            // it returns, fail raises an AssertionError that this catch does not take.
            HomeDocClient.init(context, null, "not a url", null, null);
            fail("a bad API URL is accepted");
        } catch (IllegalArgumentException expected) {
            // The stored home-document link is still the one from the previous init, so a rejected
            // init leaves the preference as it was.
            assertEquals(server.url() + "/broken", PreferencesHelper.createPreferences(context)
                    .getString(PreferencesHelper.PREF_HOME_DOC));
        }
    }

    private void init(String homePath) {
        // Every init in these tests passes the same one-entry header map, x-caller-type, together
        // with the home link.
        HomeDocClient.init(context, null, server.url() + homePath, null,
                Collections.singletonMap("x-caller-type", "katniss"));
    }

    /**
     * HomeDocClient.refreshData runs this task on a thread of its own; the test runs it in place so that it can
     * look at the result. The millisecond's pause lets "min days 0" pass, as it does for any real user.
     */
    private void refresh() throws InterruptedException {
        new DataRetrieveTask(context).run();
        Thread.sleep(2);
    }

    private List<String> posts(String path) {
        List<String> bodies = new ArrayList<>();
        for (LocalServer.Request request : server.requests()) {
            // Only POSTs whose path matches exactly are kept, in the order server.requests() lists
            // them, so get(0) is the first such post.
            if (request.method.equals("POST") && request.path.equals(path)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }
}
