package com.eltero.eltero.ui.activity.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.eltero.DrawableIds;
import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Shows each country's name and flag, reading entries by position from the list it was given.
 */
public final class CountryAdapter extends BaseAdapter {
	private LayoutInflater inflater;  
	private List countries;
	public CountryAdapter(Context context, List countries) {
		
		try {
	        // Stores the caller's list reference, so changes the watcher makes are seen here.
	        this.countries = countries;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
    }
	   
    @Override
    public final int getCount() {
    	return countries.size();
    }

    // Looks up the flag drawable id by its field name, -1 if there is none
    private static int resolveFlagId(final String fieldName) {
    	// Returned when DrawableIds has no public field with that name.
    	int flagId = -1;
    	try {
    		Field field = DrawableIds.class.getField(fieldName); 
    		// The field is static, so no instance is needed.
    		flagId = field.getInt(null);
    	} catch (Exception e) {
    		DebugLog.logError();
    	}
    	return flagId;
    }
    @Override
    public final Object getItem(final int i) {
    	// Items are not exposed here. Click handling indexes filteredCountries directly.
    	return null;
    }

    @Override
    public final long getItemId(final int i) {
    	return 0;
    }

    @Override
    public final View getView(final int index, View view, final ViewGroup parent) {
       
        final CountryEntry entry = (CountryEntry)countries.get(index);
        // layout view holder pattern. First time the view is null, so create holder, otherwise recycle it the old one
        ViewHolder holder;
        // Recycled rows carry their ViewHolder as a tag, which avoids repeated findViewById calls.
        if (view == null) {
        	// no view defined so define it
        	holder = new ViewHolder();
        	// create view
            view = inflater.inflate(R.layout.adapter_country, null);
            holder.title = (TextView)view.findViewById(R.id.txt_title);
            holder.flag = (ImageView)view.findViewById(R.id.img_flag);
            view.setTag(holder);
        } else {
        	// a view is already defined, so grab the stored one to recycle it
        	holder = (ViewHolder)view.getTag();
        }
        final String logMessage = "countries: " + countries.size();
        DebugLog.logDebug();
      
        holder.title.setText(entry.name);
        
        // Locale.ENGLISH keeps "IT" as "flag_it" on every device locale, including Turkish, where
        // "I" would lower-case to a dotless i.
        final String fieldName =  "flag_" + entry.code.toLowerCase(Locale.ENGLISH);
       
        holder.flag.setImageResource(resolveFlagId(fieldName));
        // displays the view filled
        return view;
    }
    
}
