/*
 * Exercises status sharing end to end against an in-memory StatusServer. setUp starts that server
 * on a free port, points the app at it and switches sharing on. One emulated phone plays both
 * users: me() swaps its own number, so share() posts a status as one number while friendsOf() or
 * receiveGcm() read as another. Services run synchronously through handleIntent, and AsyncTask
 * loads are queued and run by hand, so each assertion sees finished work.
 */
package com.weltevan;

import static com.weltevan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.weltevan.activity.StatusAgentConfigurationActivity;
import com.weltevan.receiver.AgentGCMReceiver;
import com.weltevan.service.*;
import com.weltevan.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.*;

/** Sharing statuses through the server, the friends tab and the call monitor. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private static final String ME = "+31600000001";
    private static final String FRIEND = "+31600000002";

    /**
     * Replaced mid-test by a fresh, empty server in the first test; tearDown stops whichever one
     * it holds at the end.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // Every test starts with sharing on; a test that switches it off leaves it off, and the
        // next setUp turns it on again.
        Preferences.putBoolean(app(), "prefUseStatusShare", true);
    }

    @After
    public void tearDown() {
        // A delay of zero stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** As phone number, shares state (begun ago seconds back) with everyone. */
    private static void share(String number, String state, long ago, boolean forceRegSync) {
        me(number);
        agent().setSetting("agentPrefStatusCache", state);
        // The timestamp is in whole seconds, ago seconds before now: with the clock at 1,000,000 s
        // and ago 3600 the stored value is 996400.
        agent().setSetting("agentPrefStatusCacheTimestamp", String.valueOf(System.currentTimeMillis() / 1000 - ago));
        // handleIntent runs the upload on the test thread, so by the time share returns the server
        // has taken the status or refused it; forceRegSync goes to the service as given.
        Robolectric.buildIntentService(StatusToServerIntentService.class,
                new Intent().putExtra("forceRegSync", forceRegSync)).create().handleIntent();
    }

    private static List<FriendState> friendsOf(String number) {
        // The server leaves a user's own status out of /states, so reading as the sharer gives an
        // empty list, as the first test checks.
        me(number);
        return FriendStates.fetch(app());
    }

    @Test
    public void myStatusReachesTheServerOnlyWhenSharingAndRegistered() throws Exception {
        // The server refuses a status from an unregistered id with 403, so this first share
        // succeeding without forceRegSync means the app registered ME before posting.
        share(ME, "work", 0, false);
        List<FriendState> seen = friendsOf(FRIEND);
        assertEquals(ME, seen.get(0).getId());
        assertEquals("work", seen.get(0).getStateDetails().getState().getKey());
        assertTrue(friendsOf(ME).isEmpty());

        // The new server has forgotten every registration; sharing again without forceRegSync
        // leaves FRIEND seeing nothing, so the app did not register again here and its post met
        // the 403.
        server.stop(0);
        server = server();
        share(ME, "home", 0, false);
        assertTrue(friendsOf(FRIEND).isEmpty());
        // With sharing off even a forced sync puts nothing on the server; only once sharing is
        // back on does the forced sync register and post, giving FRIEND one state.
        Preferences.putBoolean(app(), "prefUseStatusShare", false);
        share(ME, "home", 0, true);
        assertTrue(friendsOf(FRIEND).isEmpty());
        Preferences.putBoolean(app(), "prefUseStatusShare", true);
        share(ME, "home", 0, true);
        assertEquals(1, friendsOf(FRIEND).size());
    }

    private List<Notification> receiveGcm() {
        me(ME);
        new AgentGCMReceiver().onReceive(app(), new Intent("com.google.android.c2dm.intent.RECEIVE"));
        Intent started;
        // Started services are polled and dropped one by one until StatusFromServerIntentService,
        // so any others the receiver starts first are skipped.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(StatusFromServerIntentService.class.getName()));
        Robolectric.buildIntentService(StatusFromServerIntentService.class, started).create().handleIntent();
        // The wake lock most recently made must be released again once the message is handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Returns every notification still posted, not only this call's, so callers count the
        // total.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void gcmMessageNotifiesOfFriendsNewStates() {
        // The contact supplies the name Anna that the notification text uses.
        TestSupport.contact(FRIEND, "Anna");
        // FRIEND's home state is dated 60 seconds back before ME fetches it.
        share(FRIEND, "home", 60, true);
        List<Notification> notifications = receiveGcm();
        assertEquals(1, notifications.size());
        assertEquals("Anna arrived home", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app().getString(R.string.notif_state_changed_title),
                notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what a tap would launch: the configuration screen of the status
        // agent.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntents()[0];
        assertTrue(tap.getBooleanExtra("launch_config", false));
        assertEquals("weltevan.status", tap.getStringExtra("agentGuid"));

        // Each later message must leave the total at one, whether nothing new is posted or the
        // single notification is replaced. Here the state is first unchanged, then a meeting begun
        // 3600 s back, then driving with agentPrefStatusCareAbout set to ME's number.
        assertEquals(1, receiveGcm().size());
        share(FRIEND, "meeting", 3600, true);
        assertEquals(1, receiveGcm().size());
        share(FRIEND, "driving", 0, true);
        agent().setSetting("agentPrefStatusCareAbout", ME);
        assertEquals(1, receiveGcm().size());

        // Both numbers share this phone's preferences, so switching sharing off covers FRIEND's
        // post and ME's fetch alike. Afterwards friend_states, the stored list the call monitor
        // reads, must not contain work.
        Preferences.putBoolean(app(), "prefUseStatusShare", false);
        share(FRIEND, "work", 0, true);
        agent().setSetting("agentPrefStatusCareAbout", "everyone");
        assertEquals(1, receiveGcm().size());
        assertFalse(Preferences.getString(app(), "friend_states", "").contains("work"));
    }

    @Test
    public void friendsTabShowsStatesOrTheErrorAndInvites() {
        // AsyncTask work goes into loads instead of running, so the test can inspect the screen
        // before and after each load with run().
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<StatusAgentConfigurationActivity> controller = Robolectric.buildActivity(
                StatusAgentConfigurationActivity.class, new Intent().putExtra("agentGuid", "weltevan.status")).setup();
        StatusAgentConfigurationActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // After the pager moves to its third page, idling lays the page out; its load is only
        // queued, so the loading view shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // The load finishes before any number has been set with me() or any status shared, and the
        // tab shows its error view.
        run(loads);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());

        TestSupport.contact(FRIEND, "Anna");
        share(FRIEND, "work", 0, true);
        // The fetch must run as ME, since the server leaves out the asker's own status and FRIEND
        // has just shared.
        me(ME);
        activity.findViewById(R.id.reload_button).performClick();
        run(loads);
        ListView list = (ListView) activity.findViewById(R.id.statuses_list_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statuses_outer).getVisibility());
        // Position 0 holds the one state as text; position 1 is the invite footer, whose click
        // must start a send intent with the invite text.
        assertEquals("Anna is at work", list.getAdapter().getItem(0));
        View footer = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(activity.getString(R.string.friends_invite), invite.getStringExtra(Intent.EXTRA_TEXT));

        // The view is taken before teardown: refresh queues a load, the activity is destroyed, and
        // the load then runs against it without throwing while the loading view stays shown.
        View loading = activity.findViewById(R.id.loading);
        activity.findViewById(R.id.refresh_button).performClick();
        controller.pause().stop().destroy();
        run(loads);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    /** Runs the queued loads, then what they hand back to the main thread. */
    private static void run(List<Runnable> loads) {
        for (Runnable load : loads) {
            load.run();
        }
        // Cleared so that a later run does not repeat these loads.
        loads.clear();
        // The loads post their results to the main looper, and idling delivers them to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String call(String number) {
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // Idling delivers the broadcast to the receiver that the monitor service registered.
        shadowOf(Looper.getMainLooper()).idle();
        // That receiver must have started CallMonitorIntentService, which is run here; a second
        // idle lets its toast appear.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CallMonitorIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(CallMonitorIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast stays latest across calls, so null only means no toast has been shown
        // yet; this is why the test checks the silent calls before the warning.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void callingABusyFriendShowsAWarning() {
        // friend_states is seeded directly with the list the monitor consults: FRIEND in a meeting
        // and +31600000003 at home.
        Preferences.putString(app(), "friend_states", "[{\"id\":\"+31600000002\",\"state\":\"meeting\",\"timestamp\":1},"
                + "{\"id\":\"+31600000003\",\"state\":\"home\",\"timestamp\":1}]");
        TestSupport.contact("+31600000002", "Anna");
        TestSupport.contact("+31600000003", "Bert");
        // Started twice; after destroy no receiver for outgoing calls may remain, so a second
        // start must not leave an extra one behind.
        ServiceController<CallMonitorService> monitor = Robolectric.buildService(CallMonitorService.class)
                .create().startCommand(0, 1).startCommand(0, 2);

        // A friend at home and a number missing from the list give no toast; only the friend in a
        // meeting triggers a warning.
        assertNull(call("+31600000003"));
        assertNull(call("+31600000009"));
        assertEquals("Anna is in a meeting", call("+31600000002"));

        monitor.destroy();
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)));
    }

    @Test
    public void removingTheTaskSchedulesARestart() {
        // Both services must schedule the same kind of restart, so one loop checks each in turn.
        for (Class<? extends Service> type : new Class[] { CallMonitorService.class, BatteryPercentageService.class }) {
            Robolectric.buildService(type).create().get().onTaskRemoved(new Intent());
            // getNextScheduledAlarm takes the alarm off the shadow's list, so the second pass sees
            // only the second service's alarm.
            ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            // The clock does not move during the test, so the trigger is exactly one second after
            // now on the elapsed clock.
            assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
            // The alarm's saved intent starts the very service whose task was removed.
            assertEquals(type.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
