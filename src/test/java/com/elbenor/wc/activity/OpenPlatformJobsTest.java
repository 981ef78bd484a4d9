/*
 * Tests the open-platform screens as a logged-in user: the followed official accounts, the app
 * showcase editor, the plain web screen, and the JavaScript bridge in the main screen's work tab.
 * A shared helper builds and starts an activity; two more helpers find the work tab's web view,
 * wait for the portal page to load, take its bridge object, and read the last URL the view loaded.
 * The bridge answers a page by loading a javascript: URL, so the tests read replies by parsing
 * that last URL, and take an unchanged URL as the sign that no reply was sent.
 */
package com.elbenor.wc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.elbenor.wc.R;
import com.elbenor.wc.TestLogin;
import com.elbenor.wc.fragment.QDWorkTestFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.model.QDSelfApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import unnamed.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class OpenPlatformJobsTest {

    @Before
    public void login() {
        TestLogin.login("alice", "alice123");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component on the given intent, so callers pass only extras; idle
        // runs before returning so the screen's first load has finished.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestLogin.idle();
        return activity;
    }

    // My official accounts: the followed ones are listed; a row opens its chat.
    @Test
    public void followedAccountOpensItsChat() {
        QDAccSelfActivity activity = open(QDAccSelfActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lv_as_list);
        // The account list shows the user's followed accounts, one of them; tapping it must open
        // that account's chat with its id and name.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDAccChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("acc1", chat.getStringExtra("accId"));
        assertEquals("Company news", chat.getStringExtra("title"));
    }

    // App list in custom mode: a picked app joins the showcase, which is saved and handed back.
    @Test
    public void pickedAppIsSavedToTheShowcase() {
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("notice");
        // Custom mode starts with notice already in the showcase; the list is built from the org's
        // apps with that list marked.
        QDAppListActivity activity = open(QDAppListActivity.class, new Intent().putExtra("orgId", "c1")
                .putExtra("showcaseId", "sc1").putExtra("isCustom", true).putStringArrayListExtra("customCodeList", chosen));
        AppListAdapter adapter = activity.appAdapter;
        int position = -1;
        // Finds the approval app among the entries of type 0; if approval appears more than once,
        // the last match wins.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            QDSelfApp app = adapter.items.get(i);
            if (app.getType() == 0 && "approval".equals(app.getCode())) {
                position = i;
            }
        }
        // The row is created and bound by hand at the found position so that its mark view can be
        // clicked as the list would show it.
        AppListAdapter.AppHolder holder = adapter.onCreateViewHolder(activity.recyclerView, 0);
        adapter.onBindViewHolder(holder, position);
        holder.markView.performClick();
        // After the click the approval app is expected as a type-4 entry at index 2 of the
        // adapter's items.
        assertEquals(4, adapter.items.get(2).getType());
        assertEquals("approval", adapter.items.get(2).getCode());
        // The title bar's right action saves the showcase; the stored app list then holds notice
        // and approval, in that order.
        activity.findViewById(R.id.tv_title_right).performClick();
        TestLogin.idle();
        JsonArray apps = QDClient.getInstance().getServer().find("showcases", "sc1").getAsJsonArray("apps");
        assertEquals(2, apps.size());
        assertEquals("approval", apps.get(1).getAsJsonObject().get("code").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // Any web page given as webUrl is opened in the app's web view.
    @Test
    public void webPageIsLoaded() {
        // The URL passed as webUrl must be loaded unchanged by the screen's web fragment.
        QDWebActivity activity = open(QDWebActivity.class, new Intent().putExtra("webUrl", "https://portal.elbenor.test/news"));
        WebView web = (WebView) activity.webFragment.getView();
        assertEquals("https://portal.elbenor.test/news", shadowOf(web).getLastLoadedUrl());
    }

    /** The work tab of the main screen, and its page's bridge object once the portal's page has loaded. */
    static QDWorkTestFragment.JsInterface bridge(QDMainActivity main) throws InterruptedException {
        // The work tab's fragment is looked up by tab plus the tab constant, the tag the main
        // screen gives it.
        main.findViewById(R.id.tv_tab_work).performClick();
        TestLogin.idle();
        QDWorkTestFragment work = (QDWorkTestFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + QDMainActivity.TAB_WORK);
        WebView web = work.getView().findViewById(R.id.web_view);
        // Polls for up to 100 rounds of 50 ms, about five seconds, running idle each time, until
        // the portal page has loaded; if it never loads the interface is still read afterwards.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            TestLogin.idle();
        }
        // The page reaches the bridge under the name IMClient, the name it was registered under in
        // the web view.
        return (QDWorkTestFragment.JsInterface) shadowOf(web).getJavascriptInterface("IMClient");
    }

    static String lastCall(QDMainActivity main) {
        QDWorkTestFragment work = (QDWorkTestFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + QDMainActivity.TAB_WORK);
        // Every bridge reply is loaded into the view as a javascript: URL, so the last loaded URL
        // holds the most recent reply.
        return shadowOf((WebView) work.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    // The page bridge: the login info goes to the page's callback; a multi-select without options
    // is refused; "open dialogue" starts the chat with the user.
    @Test
    public void pageBridgeAnswersThePage() throws Exception {
        QDMainActivity main = open(QDMainActivity.class, new Intent().putExtra("isFromLogin", true));
        QDWorkTestFragment.JsInterface bridge = bridge(main);
        // A request is a JSON string naming the function, its params and the page callback that
        // should receive the reply.
        bridge.function("{\"fun\":\"getLoginInfo\",\"params\":{},\"callback\":\"onInfo\"}");
        TestLogin.idle();
        String call = lastCall(main);
        assertTrue(call.startsWith("javascript:onInfo("));
        // Strips javascript:onInfo( from the front and the closing parenthesis from the end,
        // leaving the JSON reply; the logged-in user's id is in data.id.
        JsonObject answer = JsonParser.parseString(call.substring("javascript:onInfo(".length(), call.length() - 1)).getAsJsonObject();
        assertEquals("u1", answer.getAsJsonObject("data").get("id").getAsString());

        bridge.function("{\"fun\":\"multiSelect\",\"params\":{},\"callback\":\"onPick\"}");
        TestLogin.idle();
        assertEquals("请先填写options数据", ShadowToast.getTextOfLatestToast());

        bridge.function("{\"fun\":\"multiSelect\",\"params\":{\"options\":[\"Mon\",\"Tue\"]},\"callback\":\"onPick\"}");
        TestLogin.idle();
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is Tue, so the positive button sends a value array holding only Tue.
        shadowOf(pick).clickOnItem(1);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestLogin.idle();
        call = lastCall(main);
        answer = JsonParser.parseString(call.substring("javascript:onPick(".length(), call.length() - 1)).getAsJsonObject();
        assertEquals("Tue", answer.getAsJsonObject("data").getAsJsonArray("value").get(0).getAsString());

        // The open function with url dialogue and a user target starts a one-to-one chat with that
        // user's id.
        bridge.function("{\"fun\":\"open\",\"params\":{\"url\":\"dialogue\",\"query\":{\"targetType\":\"user\",\"targetId\":\"u2\"}},\"callback\":\"cb\"}");
        TestLogin.idle();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(QDPersonChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("chatId"));
    }

    // A page of another site, reached inside the work tab, gets no answer from the bridge.
    @Test
    public void pageOfAnotherSiteGetsNoAnswer() throws Exception {
        QDMainActivity main = open(QDMainActivity.class, new Intent().putExtra("isFromLogin", true));
        QDWorkTestFragment.JsInterface bridge = bridge(main);
        QDWorkTestFragment work = (QDWorkTestFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + QDMainActivity.TAB_WORK);
        WebView web = work.getView().findViewById(R.id.web_view);
        // Running the page-load callbacks first lets the fragment finish with the portal page
        // before the view moves to another site.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("https://news.elbenor.test/office");
        TestLogin.idle();
        bridge.function("{\"fun\":\"getLoginInfo\",\"params\":{},\"callback\":\"onInfo\"}");
        TestLogin.idle();
        // The last loaded URL is still the other site's page, so no javascript: reply was loaded
        // for the bridge call.
        assertEquals("https://news.elbenor.test/office", lastCall(main));
    }
}
