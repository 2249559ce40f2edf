/*
 * Background loader for the friends' status list of an AgentSharingStatusesFragment. It adds
 * itself to the fragment's pendingTasks before running and removes itself when done or cancelled.
 * doInBackground fetches the states into the fragment's sharingStatuses and formats one line per
 * friend. onPostExecute hides the loading view and then shows either the error view, or the list
 * with its footer.
 */
package com.weltevan.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import com.weltevan.util.FriendState;
import com.weltevan.util.FriendStates;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the friends' states in the background, then shows them, one line each, or the error
 * view when none came back.
 */
public class LoadStatusesTask extends AsyncTask<Void, Void, Void> {
    private final AgentSharingStatusesFragment fragment;

    private final Context context;

    private List<String> lines = new ArrayList<String>();

    public LoadStatusesTask(AgentSharingStatusesFragment fragment) {
        this.fragment = fragment;
        // Taken while the fragment is attached; the background step uses only this application
        // context.
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        fragment.pendingTasks.add(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.sharingStatuses = FriendStates.fetch(context);
        for (FriendState friend : fragment.sharingStatuses) {
            // String.format fills the state message's placeholder with the friend's name, giving
            // one list line per friend.
            lines.add(String.format(context.getString(friend.getStateDetails().getState().getMessageResId()),
                    friend.getName(context)));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.pendingTasks.remove(this);
        fragment.loadingView.setVisibility(View.GONE);
        if (lines.isEmpty()) {
            fragment.errorView.setVisibility(View.VISIBLE);
        } else {
            fragment.statusesListView.setAdapter(new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, lines));
            fragment.footerView.setVisibility(View.VISIBLE);
            fragment.statusesOuter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCancelled() {
        fragment.pendingTasks.remove(this);
    }
}
