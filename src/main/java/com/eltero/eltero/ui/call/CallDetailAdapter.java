/*
 * Feeds a ListView with one row per call-log entry, showing an icon for the call type, the time of
 * day of the call and, when present, its duration. The constructor keeps the caller's list and
 * creates a ResourceLoader for the icons. getView reuses rows through a CallDetailViewHolder
 * stored as each view's tag, so a row inflates its layout and looks up its child views only once.
 * Failures in setup or in binding a row are logged rather than thrown.
 */
package com.eltero.eltero.ui.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CallDetailAdapter extends BaseAdapter {
    private List calls;
    private ResourceLoader imageLoader;
    private LayoutInflater inflater;

    /**
     * Keeps a reference to the given list rather than a copy, so changes the caller makes to it
     * show up on the next redraw.
     */
    public CallDetailAdapter(Context context, List list) {
        try {
            this.calls = list;
            this.imageLoader = new ResourceLoader(context);
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public final int getCount() {
        return this.calls.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        CallDetailViewHolder callDetailViewHolder;
        CallLogEntry callLogEntry = (CallLogEntry) this.calls.get(i);
        // A null view means there is no row to recycle: inflate the row layout and cache its three
        // child views in a holder on the tag; otherwise take the holder back from the tag.
        if (view == null) {
            callDetailViewHolder = new CallDetailViewHolder();
            view = this.inflater.inflate(R.layout.adapter_call_detail, null);
            callDetailViewHolder.icon = (ImageView) view.findViewById(R.id.call_type);
            callDetailViewHolder.time = (TextView) view.findViewById(R.id.call_time);
            callDetailViewHolder.duration = (TextView) view.findViewById(R.id.call_duration);
            view.setTag(callDetailViewHolder);
        } else {
            callDetailViewHolder = (CallDetailViewHolder) view.getTag();
        }
        try {
            if (!this.calls.isEmpty()) {
                String callType = callLogEntry.callType;
                long time = callLogEntry.dateTime;
                String duration = callLogEntry.duration;
                try {
                    // dateTime is held in seconds, so it is multiplied by 1000 to get the
                    // milliseconds Date expects; the pattern is formatted in the device's default
                    // time zone and locale.
                    String toLocalTimeWithoutDate = new SimpleDateFormat("dd/MM/yyyy h:mm aa").format(new Date(time * 1000));
                    // Cuts everything up to and including the first space, so the date part is
                    // dropped and a value ending in "4:07 PM" shows as "4:07 PM".
                    toLocalTimeWithoutDate = toLocalTimeWithoutDate.substring(toLocalTimeWithoutDate.indexOf(' ') + 1);
                    callDetailViewHolder.time.setText(toLocalTimeWithoutDate);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                try {
                    // Only a duration containing a colon is shown; any other value hides the view,
                    // and setting visibility both ways clears state left over from a recycled row.
                    if (duration.contains(":")) {
                        callDetailViewHolder.duration.setVisibility(View.VISIBLE);
                        callDetailViewHolder.duration.setText(duration);
                    } else {
                        callDetailViewHolder.duration.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e2) {
                    callDetailViewHolder.duration.setVisibility(View.GONE);
                }
                // Types are compared ignoring case; anything other than INCOMING or MISSED gets
                // the outgoing icon, and a null type skips icon loading.
                if (callType != null) {
                    if (callType.equalsIgnoreCase("INCOMING")) {
                        this.imageLoader.load(callDetailViewHolder.icon, R.drawable.ic_call_in);
                    } else if (callType.equalsIgnoreCase("MISSED")) {
                        this.imageLoader.load(callDetailViewHolder.icon, R.drawable.ic_call_miss);
                    } else {
                        this.imageLoader.load(callDetailViewHolder.icon, R.drawable.ic_call_out);
                    }
                }
            }
        } catch (Exception e3) {
            DebugLog.logException(e3);
        }
        return view;
    }
}
