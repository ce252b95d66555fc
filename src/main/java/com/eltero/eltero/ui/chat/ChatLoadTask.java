/*
 * Loads the chat log on a background thread and updates ChatFragment's list on the main thread.
 * loadChats returns a status code that onPostExecute turns into a view state: -1 for an exception
 * and 0 for no chats both show the empty image, 1 creates the adapter on the first load, and 2
 * refreshes the existing adapter.
 */
package com.eltero.eltero.ui.chat;

import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class ChatLoadTask extends AsyncTask {
	
	final ChatFragment fragment;
	ArrayList items;
	
	private ChatLoadTask(final ChatFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	ChatLoadTask(final ChatFragment fragment, final byte marker) {
		this(fragment);
	}
	
	private final Integer loadChats() {
		Integer result = -1;
		try {
			this.items = new ArrayList();
			this.items.addAll(ChatModel.getAllChatLog(this.fragment.getActivity()));
			// Whether the result is 1 or 2 depends only on whether the fragment already has an
			// adapter, so every load after the first on the same fragment takes the update path.
			if ((this.items != null) && (!this.items.isEmpty()))
				result = (this.fragment.chatAdapter == null) ? 1 : 2;
			else
				result = 0;
		} catch (final Exception e) {
			DebugLog.logException(e);
			result = -1;
		}
		return result;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return this.loadChats();
	}
	
	@Override
	protected final void onPostExecute(final Object obj) {
		final Integer val = (Integer) obj;
			try {
				this.fragment.progressBar.setVisibility(View.GONE);
				switch (val) {
					case -1: // exception
					case 0: // empty
						this.fragment.chatList.setVisibility(View.GONE);
						this.fragment.emptyImage.setVisibility(View.VISIBLE);
						break;
					case 1: // first load
						this.fragment.chatList.setVisibility(View.VISIBLE);
						this.fragment.emptyImage.setVisibility(View.GONE);
						this.fragment.chatItems = new ArrayList();
						this.fragment.chatItems.addAll(this.items);
						this.fragment.chatAdapter = new ChatListAdapter(this.fragment.getActivity(), this.fragment.chatItems);
						this.fragment.chatList.setAdapter(this.fragment.chatAdapter);
						break;
					case 2: // update
						this.fragment.chatList.setVisibility(View.VISIBLE);
						this.fragment.emptyImage.setVisibility(View.GONE);
						// chatItems is cleared and refilled in place because the adapter holds
						// this same list; assigning a new list would leave the adapter showing the
						// old rows.
						this.fragment.chatItems.clear();
						this.fragment.chatItems.addAll(this.items);
						this.fragment.chatAdapter.notifyDataSetChanged();
						break;
				}
				super.onPostExecute(obj);
			} catch (final Exception e) {
				DebugLog.logException(e);
			}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
