/*
 * Runnable that shows a long Toast built from the friend's current state message, with
 * String.format filling in the contact's name rather than the friend's own name.
 */
package com.weltevan.service;

import android.content.Context;
import android.widget.Toast;

import com.weltevan.util.ContactInfo;
import com.weltevan.util.FriendState;

/**
 * Warns, in a Toast, that the friend being called is busy.
 */
public class NumberMatchRunnable implements Runnable {
	private final Context context;
	private final FriendState friend;
	private final ContactInfo contact;

	public NumberMatchRunnable(Context context, FriendState friend, ContactInfo contact) {
		this.context = context;
		this.friend = friend;
		this.contact = contact;
	}

	@Override
	public void run() {
		String message = context.getString(friend.getStateDetails().getState().getMessageResId());
		Toast.makeText(context, String.format(message, contact.name), Toast.LENGTH_LONG).show();
	}
}
