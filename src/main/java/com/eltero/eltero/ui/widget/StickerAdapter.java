/*
 * List adapter that shows either stickers or emoticons, chosen once by the mode passed to the
 * constructor. Each item is a MessageItem whose position field, not its list position, indexes a
 * drawable array in sticker mode or a string array in emoticon mode. The constructor builds that
 * one array. getView inflates the matching row layout, caches its subviews in a ViewHolder tag,
 * and binds the indexed image or text.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.message.MessageItem;

import java.util.ArrayList;

public final class StickerAdapter extends BaseAdapter
{
    /**
     * Raw list; getView casts each element to MessageItem, so any other element type fails there
     * with ClassCastException.
     */
    private ArrayList items;

    /**
     * Expected to be R.id.textViewSticker or R.id.textViewEmoticon. The constructor and getView
     * branch on it separately, and only the constructor assigns it.
     */
    private int mode;

    /**
     * Filled only in sticker mode, with the optional raya drawables first and then the fixed set.
     */
    private Integer[] stickerIds;

    /**
     * Filled only in emoticon mode, so exactly one of the two arrays is non-null.
     */
    private String[] emoticons;

    private LayoutInflater inflater;

    /**
     * The list is kept by reference, not copied, so later changes to it show up on the next
     * getCount and getView.
     */
    public StickerAdapter ( Context context, ArrayList arr, int MODE )
    {
        items = arr;
        mode = MODE;
        if ( mode == R.id.textViewSticker )
        {
            // Raya stickers come first only when the AppSettings flag is on; otherwise they stay
            // an empty array and add nothing.
            AppSettings settings = AppSettings.getInstance();
            Integer[] stickerRayaIds = {};
            if ( settings.rayaStickersEnabled )
            {
                stickerRayaIds = new Integer[] { R.drawable.raya_1, R.drawable.raya_2, R.drawable.raya_3,
                                R.drawable.raya_4, R.drawable.raya_5, R.drawable.raya_6, R.drawable.raya_7,
                                R.drawable.raya_8, R.drawable.raya_9, R.drawable.raya_10 };
            }

            // 92 fixed ids: 12 mat, 12 minah, 30 bulat, 26 api and 12 siputih.
            Integer[] stickerMatIds = new Integer[] { R.drawable.mat_1, R.drawable.mat_2, R.drawable.mat_3,
                            R.drawable.mat_4, R.drawable.mat_5, R.drawable.mat_6, R.drawable.mat_7, R.drawable.mat_8,
                            R.drawable.mat_9, R.drawable.mat_10, R.drawable.mat_11, R.drawable.mat_12,
                            R.drawable.minah_1, R.drawable.minah_2, R.drawable.minah_3, R.drawable.minah_4,
                            R.drawable.minah_5, R.drawable.minah_6, R.drawable.minah_7, R.drawable.minah_8,
                            R.drawable.minah_9, R.drawable.minah_10, R.drawable.minah_11, R.drawable.minah_12,
                            R.drawable.bulat_1, R.drawable.bulat_2, R.drawable.bulat_3, R.drawable.bulat_4,
                            R.drawable.bulat_5, R.drawable.bulat_6, R.drawable.bulat_7, R.drawable.bulat_8,
                            R.drawable.bulat_9, R.drawable.bulat_10, R.drawable.bulat_11, R.drawable.bulat_12,
                            R.drawable.bulat_13, R.drawable.bulat_14, R.drawable.bulat_15, R.drawable.bulat_16,
                            R.drawable.bulat_17, R.drawable.bulat_18, R.drawable.bulat_19, R.drawable.bulat_20,
                            R.drawable.bulat_21, R.drawable.bulat_22, R.drawable.bulat_23, R.drawable.bulat_24,
                            R.drawable.bulat_25, R.drawable.bulat_26, R.drawable.bulat_27, R.drawable.bulat_28,
                            R.drawable.bulat_29, R.drawable.bulat_30, R.drawable.api_1, R.drawable.api_2,
                            R.drawable.api_3, R.drawable.api_4, R.drawable.api_5, R.drawable.api_6, R.drawable.api_7,
                            R.drawable.api_8, R.drawable.api_9, R.drawable.api_10, R.drawable.api_11, R.drawable.api_12,
                            R.drawable.api_13, R.drawable.api_14, R.drawable.api_15, R.drawable.api_16,
                            R.drawable.api_17, R.drawable.api_18, R.drawable.api_19, R.drawable.api_20,
                            R.drawable.api_21, R.drawable.api_22, R.drawable.api_23, R.drawable.api_24,
                            R.drawable.api_25, R.drawable.api_26, R.drawable.siputih_1, R.drawable.siputih_2,
                            R.drawable.siputih_3, R.drawable.siputih_4, R.drawable.siputih_5, R.drawable.siputih_6,
                            R.drawable.siputih_7, R.drawable.siputih_8, R.drawable.siputih_9, R.drawable.siputih_10,
                            R.drawable.siputih_11, R.drawable.siputih_12 };

            // Concatenates the two lists, so indices shift with the flag. With raya on there are
            // 102 ids and mat_1 sits at index 10; with it off there are 92 and mat_1 sits at index
            // 0.
            stickerIds = new Integer[stickerRayaIds.length + stickerMatIds.length];
            System.arraycopy( stickerRayaIds, 0, stickerIds, 0, stickerRayaIds.length );
            System.arraycopy( stickerMatIds, 0, stickerIds, stickerRayaIds.length, stickerMatIds.length );
        }
        else
        {
            // Emoticon strings are indexed the same way, by MessageItem.position.
            emoticons = new String[] { "p(^-^q)", "(\u00b4\u25bd\uff40)", "(\uffe3\u30fc\uffe3)",
                            "(\u2312\u2229\u2312)", "(\u3000^\u03c9^)", "\u03c8(\uff40\u2207\u00b4)\u03c8",
                            "(\uff3ev\uff3e)", "(*^-^*)", "(*^o^*)", "(-^\u3007^-)", "(*\u2267\u2207\u2266*)",
                            "(///\u25bd///)", "\u30fe(*\u00b4\u2200\uff40*)\uff89", "(`o\u00b4)",
                            "(\uff40\u0410\u00b4)", "(\uff65A\uff65)", "(*\uff40\uff3e\u00b4)=3", "(* - -)",
                            "( #\uff40\u0414\u00b4)", "(\uff40\u03b5\u00b4)", "( *\uff40\u03c9\u00b4)",
                            "(o\uff40\u0437\u2019*)", "\u3010o\u00b4\uff9f\u25a1\uff9f`o\u3011", "(`\u76bf\u00b4)",
                            "\u30fd(\uff40\u0414\u00b4)\uff89", "(#\uff9f\u0414\uff9f)",
                            "\uff08#\uff3e\u03c9\uff3e\uff09", "\u03c3(o\u0434olll)", "\u03c3(o'\u03c9'o)",
                            "\u03a3(=\u03c9= ;)", "\u03a3(\u00b4\u0434\uff40;)", "(^-^;", "(-o-;)", "(::^\u03c9^::)",
                            "(\uff1b\u00b4\u0414`A", "(^\u25c7^;)", "(\u00b4c_,\uff40lll)", "(>_<)",
                            "(*\u00b4>\u0434<)", "('A`)", "(T-T)", "(\uff1b_\uff1b)", "(/_T)", "(T.T ) ( T.T)",
                            "(\u00b4;\u03c9;`)", "(\u00b4\uff1b\u03c9\uff1b\uff40)", "(P'_`)q", "( . .)",
                            "(\u30fb_\u30fb)", "(\u30fb\u3002\u30fb)", "(\u30fb_\u30fb\uff5c", "(\u0451_\u0451)",
                            "d(-_^)", "(^3^)", "(*'A^q)", "(^_^)/", "\u03c6(._.)", "\uff3c(^o^)\uff0f",
                            "(* -_\uff65)oO\u25cb", "(=^\u30a7^=)", "u\u30fb\u30a7\u30fbu",
                            "\u25bd\u30fb\uff57\u30fb\u25bd", "\uff08\u30fb\u25c7\u30fb\uff09/~~~",
                            "( \u00b4\u0414`)y\u2501\uff65~~", "( ^ ^ )/", "\uff3c(^^\uff3c)",
                            "*\u00b4\u0437)(\u03b5\uff40*)", "...\u03c6(\uff65\u03c9\uff65*)\u2606",
                            "(\uff9f\u0414\uff9f\u2261\uff9f\u0414\uff9f)", "( \uffe3(\u30a8)\uffe3)",
                            "\uff08 ^_^\uff09_\u65e6~~", "(=\uff9f\u03c9\uff9f)\uff89" };
        }

        inflater = LayoutInflater.from( context );
    }

    /**
     * Counts the list items, not the stickers or emoticons available to show.
     */
    @Override
    public final int getCount ()
    {
        return items.size();
    }

    public final Object getItem ( int position )
    {
        return items.get( position );
    }

    /**
     * The position itself serves as the id, so an id stays with an item only while the list order
     * stays the same.
     */
    public final long getItemId ( int position )
    {
        return position;
    }

    /**
     * Reuses a recycled row when given one. Because mode is fixed for each adapter, a recycled row
     * always has the layout and holder fields this mode binds.
     */
    @Override
    public final View getView ( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        if ( convertView == null )
        {
            holder = new ViewHolder();
            // Emoticon rows fill emoticonView and leave photoView null; sticker rows do the
            // reverse.
            if ( mode == R.id.textViewEmoticon )
            {
                convertView = inflater.inflate( R.layout.adapter_emoticon, null );
                holder.codeView = (TextView) convertView.findViewById( R.id.code );
                holder.descriptionView = (TextView) convertView.findViewById( R.id.itemDescription );
                holder.emoticonView = (TextView) convertView.findViewById( R.id.btnemoticons );
            }
            else
            {
                convertView = inflater.inflate( R.layout.adapter_sticker, null );
                holder.codeView = (TextView) convertView.findViewById( R.id.code );
                holder.descriptionView = (TextView) convertView.findViewById( R.id.itemDescription );
                holder.photoView = (ImageView) convertView.findViewById( R.id.photo );
            }

            // The holder is stored as the tag, so later reuse of the row skips findViewById.
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if ( mode == R.id.textViewSticker )
        {
            // Looks up the drawable by the item's position field; a value outside 0 to
            // stickerIds.length - 1 throws ArrayIndexOutOfBoundsException.
            holder.photoView.setImageResource( stickerIds[((MessageItem) items.get( position )).position] );
            // Forces a size of 130 by 130 pixels, which overrides the layout params the inflated
            // row gave the image.
            holder.photoView.setLayoutParams( new RelativeLayout.LayoutParams( 130, 130 ) );
        }
        else
        {
            // Shows the emoticon text at the item's position field; codeView and descriptionView
            // are looked up but not set here.
            holder.emoticonView.setText( emoticons[((MessageItem) items.get( position )).position] );
        }

        return convertView;
    }
}
