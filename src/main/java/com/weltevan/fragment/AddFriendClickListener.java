/*
 * Click listener that starts an ACTION_SEND intent carrying the friends_invite string as plain
 * text, so the user picks an app to send the invitation through. The fragment both supplies the
 * string and starts the activity.
 */
package com.weltevan.fragment;

import android.content.Intent;
import android.view.View;

import com.weltevan.R;

/**
 * Sends a friend an invitation as text.
 */
public class AddFriendClickListener implements View.OnClickListener {
    private final AgentSharingStatusesFragment fragment;

    public AddFriendClickListener(AgentSharingStatusesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.friends_invite));
        fragment.startActivity(intent);
    }
}
