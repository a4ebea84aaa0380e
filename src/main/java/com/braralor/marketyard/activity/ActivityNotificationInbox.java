/*
 * Shows the stored notifications as a vertical list, with an empty-state text when there are none.
 * On creation it restores the last opened position, loads the list once from NotificationDbMethods
 * and hands it to NotificationInboxAdapter through updateAdapter. Opening an item marks its row
 * read and launches the screen the item describes. Deleting asks for confirmation, removes the row
 * from the database and from the in-memory list, then refreshes the list and the notification
 * count. selectedPosition links an opened item to a later result that can delete it.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;

import app.adapter.NotificationInboxAdapter;

import java.util.ArrayList;

public class ActivityNotificationInbox extends BaseActivity implements
		NotificationInboxAdapter.NotificationListener {
	private RecyclerView inboxRecyclerView;
	private NotificationInboxAdapter adapter;
	private TextView emptyTextView;
	private NotificationDbMethods database;
	private ArrayList<ActivityLauncherModel> notifications;
	/**
	 * Index of the last opened item, -1 when none; it is saved across recreation so that a
	 * returning result still points at the same entry.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
		}
		setContentView(R.layout.activity_notification_inbox);
		setupInbox();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPosition", selectedPosition);
	}

	/**
	 * Keeps the given list as the activity's own reference, so later lookups and removals by
	 * position use it, then shows exactly one of the list or the empty text.
	 */
	private void updateAdapter(ArrayList<ActivityLauncherModel> notifications) {
		Logger.debug("ActivityNotificationInbox", "updateAdapter");
		this.notifications = notifications;
		adapter.setNotifications(notifications);
		adapter.notifyDataSetChanged();

		if (adapter.getItemCount() == 0) {
			emptyTextView.setVisibility(View.VISIBLE);
			inboxRecyclerView.setVisibility(View.GONE);
		} else {
			inboxRecyclerView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// the opened notification asked to be deleted
		if (requestCode == 222 && resultCode == 999999) {
			// Reuses the delete flow, confirmation dialog included, for the position stored in
			// onNotificationOpened.
			onNotificationDeleted(selectedPosition);
		}
	}

	@Override
	public void onNotificationOpened(int position) {
		Logger.debug("ActivityNotificationInbox", "onItemClick >> position: "
				+ position);
		selectedPosition = position;

		// A short-lived helper is opened writable just to mark the item read, and it is closed
		// before the next screen is launched.
		NotificationDbMethods notificationDbMethods = new NotificationDbMethods(
				this);
		notificationDbMethods.openWritableDatabase();
		notificationDbMethods.markAsRead("" + notifications.get(position)
				.getColId());
		notificationDbMethods.close();

		ActivityLauncherUtils.launchScreen(this, null,
				notifications.get(position));
	}

	/**
	 * Builds the whole screen: views, adapter and the initial load from the database.
	 */
	private void setupInbox() {
		// set title bar
		setToolbarTitle(R.string.title_activity_notifications);

		emptyTextView = findViewById(R.id.tvEmptyInboxText);
		inboxRecyclerView = findViewById(R.id.rvNotificationInbox);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getApplicationContext());
		inboxRecyclerView.setLayoutManager(linearLayoutManager);

		inboxRecyclerView.setHasFixedSize(true);

		adapter = new NotificationInboxAdapter(this, this);
		inboxRecyclerView.setAdapter(adapter);

		// The field is kept after this first read because the delete confirmation reopens it
		// writable.
		database = new NotificationDbMethods(this);
		database.openReadableDatabase();

		ArrayList<ActivityLauncherModel> notificationList = database
				.getNotificationsList();
		database.close();

		updateAdapter(notificationList);
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void onNotificationDeleted(int position) {
		Logger.debug("ActivityNotificationInbox", "onDeleteItemClick >> position: "
				+ position);
		DialogUtils.showMessageDialog(ActivityNotificationInbox.this,
				getString(R.string.delete_this_notification),
				"onDeleteItemClick", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						database.openWritableDatabase();

						// The row is deleted before the list entry is removed, because the entry
						// is looked up by position and removing it first would shift the index.
						database.deleteNotification(notifications.get(position));

						database.close();

						notifications.remove(position);

						updateAdapter(notifications);

						// Runs after the list change so the count reflects the deletion.
						updateNotificationCount();
					}
				});
	}
}
