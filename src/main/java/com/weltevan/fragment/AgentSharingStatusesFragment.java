/*
 * Shows the statuses shared with friends in a list, switching between loading, error and content
 * views around a LoadStatusesTask. onCreateView wires the list, an add-friend footer, and the
 * refresh and reload buttons to listener classes built with this fragment, then starts a load.
 * onResume starts another load through refreshStatuses. Tasks held in pendingTasks are cancelled
 * in onDestroy.
 */
package com.weltevan.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltevan.R;
import com.weltevan.util.FriendState;

import java.util.ArrayList;
import java.util.List;

public class AgentSharingStatusesFragment extends Fragment {
    LinearLayout statusesOuter;

    LinearLayout loadingView;

    LinearLayout errorView;

    TextView refreshButton;

    TextView reloadButton;

    ListView statusesListView;

    List<FriendState> sharingStatuses;

    View footerView;

    /**
     * Each task listed here gets cancel(true) in onDestroy, which may interrupt its worker thread.
     */
    protected ArrayList<AsyncTask<Void, Void, Void>> pendingTasks = new ArrayList<AsyncTask<Void, Void, Void>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sharing_statuses, null);

        statusesListView = (ListView) rootView.findViewById(R.id.statuses_list_view);

        footerView = inflater.inflate(R.layout.layout_simple_button, null);
        TextView buttonText = (TextView) footerView.findViewById(R.id.button_text);
        buttonText.setText(R.string.friends_add);
        footerView.setOnClickListener(new AddFriendClickListener(this));

        // The footer starts hidden, so the add button shows only once something makes it visible.
        footerView.setVisibility(View.GONE);

        // The footer is added before any adapter is set on the list, the order ListView expects
        // for header and footer views.
        statusesListView.addFooterView(footerView);

        statusesOuter = (LinearLayout) rootView.findViewById(R.id.statuses_outer);
        refreshButton = (TextView) rootView.findViewById(R.id.refresh_button);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        reloadButton = (TextView) rootView.findViewById(R.id.reload_button);

        refreshButton.setOnClickListener(new RefreshClickListener(this));
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        // onResume runs refreshStatuses right after the first view creation, so a first display
        // can start two load tasks.
        new LoadStatusesTask(this).execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatuses();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pendingTasks != null) {
            for (AsyncTask<Void, Void, Void> task : pendingTasks) {
                task.cancel(true);
            }
        }
    }

    /**
     * Needs the views from onCreateView, so it can only run after they are inflated. It shows the
     * loading view, hides the error and content views, then starts a fresh load task.
     */
    protected final void refreshStatuses() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        statusesOuter.setVisibility(View.GONE);

        new LoadStatusesTask(this).execute();
    }
}
