/*
 * Launcher screen for the status agent, built through AgentFactory with guid "weltevan.status" and
 * cast to StatusAgent. It fills the agent row, opens the agent's configuration activity on a tap
 * and toggles the agent with the checkbox. The row stays hidden until the agent is installed. A
 * start may also launch the battery percentage service, jump straight to a configuration, or open
 * the welcome screen, whose result installs the agent.
 */
package com.weltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltevan.R;
import com.weltevan.item.AgentFactory;
import com.weltevan.item.StatusAgent;
import com.weltevan.service.BatteryPercentageService;
import com.weltevan.util.Preferences;

/**
 * The launcher: shows the status agent, which a tap configures. On first start the welcome
 * screen offers to install it.
 */
public class MainActivity extends FragmentActivity {
    private static final int REQUEST_WELCOME = 1;

    private StatusAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = (StatusAgent) AgentFactory.getAgent(this, "weltevan.status");
        setContentView(R.layout.activity_main);

        ((ImageView) findViewById(R.id.agent_icon)).setImageResource(agent.getIconResId());
        ((TextView) findViewById(R.id.agent_name)).setText(agent.getNameResId());
        ((TextView) findViewById(R.id.agent_description)).setText(agent.getDescriptionLines(this, 0, false)[0]);
        findViewById(R.id.agent_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfiguration(agent.getGuid());
            }
        });
        CheckBox enabled = (CheckBox) findViewById(R.id.agent_enabled);
        enabled.setChecked(agent.isEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The toggle is stored twice: in the app preference prefUseStatusShare and,
                // through setEnabled, in the agent's own settings, where StaticAgent also starts
                // or stops the agent.
                Preferences.putBoolean(MainActivity.this, "prefUseStatusShare", isChecked);
                agent.setEnabled(isChecked);
                agent.refreshGeofences(MainActivity.this);
            }
        });
        findViewById(R.id.agent_row).setVisibility(agent.isInstalled() ? View.VISIBLE : View.GONE);

        if (BatteryPercentageService.isBatteryAgentInstalled(this)) {
            startService(new Intent(this, BatteryPercentageService.class));
        }
        // A launch_config start opens the configuration for the guid in agentGuid and skips the
        // welcome check entirely.
        if (getIntent().getBooleanExtra("launch_config", false)) {
            openConfiguration(getIntent().getStringExtra("agentGuid"));
        } else if (!agent.isInstalled()) {
            startActivityForResult(new Intent(this, WelcomeActivity.class), REQUEST_WELCOME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.refreshGeofences(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK with install true installs; any other result leaves the agent uninstalled and
        // the row hidden.
        if (requestCode == REQUEST_WELCOME && resultCode == RESULT_OK && data.getBooleanExtra("install", false)) {
            agent.install();
            findViewById(R.id.agent_row).setVisibility(View.VISIBLE);
        }
    }

    private void openConfiguration(String guid) {
        // The activity class always comes from the status agent; the guid travels as agentGuid,
        // which AgentConfigurationActivity reads into agentKey.
        startActivity(new Intent(this, agent.getConfigurationActivity()).putExtra("agentGuid", guid));
    }
}
