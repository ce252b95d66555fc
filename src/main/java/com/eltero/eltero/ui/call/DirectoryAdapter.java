/*
 * Feeds a ListView with directory rows, each showing a name, a status text, an avatar and a
 * trailing call icon. Rows are recycled through a DirectoryViewHolder kept in each view's tag, so
 * inflation and child lookups happen only for new rows. The list passed in is kept as given and
 * read by position, and exceptions in setup or binding are caught.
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

import java.util.List;

public final class DirectoryAdapter extends BaseAdapter {
    private List entries;
    private LayoutInflater inflater;
    private ResourceLoader imageLoader;

    public DirectoryAdapter(Context context, List list) {
        try {
            this.entries = list;
            this.imageLoader = new ResourceLoader(context);
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public final int getCount() {
        return this.entries.size();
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
        DirectoryViewHolder directoryViewHolder;
        DirectoryEntry directoryEntry = (DirectoryEntry) this.entries.get(i);
        if (view == null) {
            directoryViewHolder = new DirectoryViewHolder();
            // With a null root, layout params declared on the row layout's root element are not
            // applied against the list.
            view = this.inflater.inflate(R.layout.adapter_directory, null);
            directoryViewHolder.nameView = (TextView) view.findViewById(R.id.directory_name);
            directoryViewHolder.statusView = (TextView) view.findViewById(R.id.directory_status);
            directoryViewHolder.avatar = (ImageView) view.findViewById(R.id.directory_avatar);
            directoryViewHolder.arrow = (ImageView) view.findViewById(R.id.directory_arrow);
            view.setTag(directoryViewHolder);
        } else {
            directoryViewHolder = (DirectoryViewHolder) view.getTag();
        }
        try {
            if (!this.entries.isEmpty()) {
                String name = directoryEntry.name;
                String status = directoryEntry.status;
                int type = directoryEntry.type;
                directoryViewHolder.nameView.setText(name);
                directoryViewHolder.statusView.setText(status);
                // The entry's type is what ResourceLoader is asked to load into the avatar.
                this.imageLoader.load(directoryViewHolder.avatar, type);
                // Position, not entry data, decides the arrow: the row at index 2 hides it and
                // every other row shows the call icon, and both branches set visibility because
                // recycled rows keep their previous state.
                if (i != 2) {
                    directoryViewHolder.arrow.setVisibility(View.VISIBLE);
                    this.imageLoader.load(directoryViewHolder.arrow, R.drawable.ic_action_call);
                } else {
                    directoryViewHolder.arrow.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            String message = "getView Exception" + e.getMessage() + "#" + e.getCause();
            DebugLog.logDebug();
        }
        return view;
    }
}
