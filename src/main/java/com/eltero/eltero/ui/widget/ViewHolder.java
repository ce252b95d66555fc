/*
 * Holds one row's subviews for StickerAdapter; each row layout fills only some of these fields.
 */
package com.eltero.eltero.ui.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
    TextView codeView;
    TextView descriptionView;
    ImageView photoView;
    TextView emoticonView;
}
