package com.weltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevan.activity.MainActivity;
import com.weltevan.activity.StatusAgentConfigurationActivity;
import com.weltevan.activity.WelcomeActivity;
import com.weltevan.item.AgentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartInstallsTheStatusAgentThroughTheWelcomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult welcome = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), welcome.intent.getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.agent_row).getVisibility());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
        ((LinearLayout) activity.findViewById(R.id.welcome_single)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("install", false));
        assertTrue(trackedEvents().contains("Welcome Install"));

        shadowOf(main).receiveResult(welcome.intent, Activity.RESULT_OK, result);
        assertTrue(AgentFactory.getAgent(main, "weltevan.status").isInstalled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.agent_row).getVisibility());
        assertEquals(main.getString(R.string.status_agent_title), text(main, R.id.agent_name));
        assertEquals(main.getString(R.string.status_agent_description), text(main, R.id.agent_description));
        assertFalse(((CheckBox) main.findViewById(R.id.agent_enabled)).isChecked());
    }

    @Test
    public void backOnTheOnlyWelcomePageFinishes() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheAgentOpensItsThreeTabConfiguration() {
        AgentFactory.getAgent(RuntimeEnvironment.getApplication(), "weltevan.status").install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.agent_row).performClick();
        Intent config = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusAgentConfigurationActivity.class.getName(), config.getComponent().getClassName());

        StatusAgentConfigurationActivity activity = Robolectric.buildActivity(
                StatusAgentConfigurationActivity.class, config).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.agent_menu_description), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.agent_menu_config), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.title_friends), pager.getAdapter().getPageTitle(2));
        assertEquals(activity.getString(R.string.status_agent_title), text(activity, R.id.info_name));
        assertEquals(activity.getString(R.string.status_agent_description_long), text(activity, R.id.info_description));

        LinearLayout settings = (LinearLayout) activity.findViewById(R.id.settings_list);
        assertEquals(8, settings.getChildCount());
        int[] titles = { R.string.config_status_home_network, R.string.config_status_work_network, 0,
            R.string.config_status_home_loc, R.string.config_status_work_loc, 0,
            R.string.config_status_care_about, R.string.config_status_notify_to };
        for (int i = 0; i < 8; i++) {
            TextView title = (TextView) settings.getChildAt(i).findViewById(R.id.setting_title);
            assertEquals(titles[i] == 0 ? null : activity.getString(titles[i]),
                    title == null ? null : title.getText().toString());
        }
    }

    @Test
    public void launchConfigExtraOpensTheConfigurationDirectly() {
        Intent intent = new Intent().putExtra("launch_config", true).putExtra("agentGuid", "weltevan.status");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent config = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusAgentConfigurationActivity.class.getName(), config.getComponent().getClassName());
        assertEquals("weltevan.status", config.getStringExtra("agentGuid"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The events Mixpanel queued on this device, once its worker thread has stored them. */
    private static String trackedEvents() throws InterruptedException {
        String events = "";
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(100);
            if (RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                        .getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT data FROM events", null);
                while (cursor.moveToNext()) {
                    events += cursor.getString(0);
                }
                cursor.close();
                db.close();
            }
        }
        return events;
    }
}
