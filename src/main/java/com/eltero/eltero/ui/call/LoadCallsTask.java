/*
 * Reads the full call log off the main thread and then updates CallFragment's list on the main
 * thread. doInBackground collects every entry from CallModel into the task's own list and returns
 * a status code. onPostExecute uses that code to show the empty image, create the first
 * CallLogAdapter, or copy the rows into the fragment's existing list and notify its adapter. The
 * task reads and writes the fragment's adapter, calls, listView, progressBar and emptyImage fields
 * directly.
 */
package com.eltero.eltero.ui.call;

import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class LoadCallsTask extends AsyncTask {
    ArrayList calls;
    final CallFragment owner;

    LoadCallsTask(CallFragment fragment) {
        super();
        this.owner = fragment;
    }

    LoadCallsTask(CallFragment fragment, byte b) {
        this(fragment);
    }

    // 0: no calls, 1: first load, 2: refresh of an existing adapter, -1: error
    private Integer loadCalls() {
        try {
            this.calls = new ArrayList();
            this.calls.addAll(CallModel.getAllCallLog(this.owner.getActivity()));
            if (this.calls == null || this.calls.isEmpty()) {
                return Integer.valueOf(0);
            }
            // The adapter check runs on the background thread, so creating versus refreshing
            // follows the fragment's state when the load finished.
            return this.owner.adapter == null ? Integer.valueOf(1) : Integer.valueOf(2);
        } catch (Exception e) {
            String tag = CallFragment.tag;
            DebugLog.logException(e);
            return Integer.valueOf(-1);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadCalls();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer num = (Integer) obj;
        try {
            // The progress bar is hidden for every result, including errors.
            this.owner.progressBar.setVisibility(View.GONE);
            switch (num) {
                case -1:
                case 0:
                    this.owner.listView.setVisibility(View.GONE);
                    this.owner.emptyImage.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    this.owner.listView.setVisibility(View.VISIBLE);
                    this.owner.emptyImage.setVisibility(View.GONE);
                    // The fragment gets its own list rather than this task's, so the adapter's
                    // backing list is not tied to the task.
                    this.owner.calls = new ArrayList();
                    this.owner.calls.addAll(this.calls);
                    this.owner.adapter = new CallLogAdapter(this.owner.getActivity(), this.owner.calls);
                    this.owner.listView.setAdapter(this.owner.adapter);
                    break;
                case 2:
                    this.owner.listView.setVisibility(View.VISIBLE);
                    this.owner.emptyImage.setVisibility(View.GONE);
                    // Clearing and refilling the same list object keeps the adapter's reference
                    // valid, so notifyDataSetChanged is enough to redraw.
                    this.owner.calls.clear();
                    this.owner.calls.addAll(this.calls);
                    this.owner.adapter.notifyDataSetChanged();
                    break;
            }
            super.onPostExecute(num);
        } catch (Exception e) {
            String tag = CallFragment.tag;
            DebugLog.logException(e);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
