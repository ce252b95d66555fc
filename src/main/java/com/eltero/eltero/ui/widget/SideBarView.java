/*
 * Vertical A-to-Z strip that scrolls a ListView to the letter under the finger. Letters are drawn
 * in fixed 29-pixel rows, and a touch's y coordinate is divided by the same row height to pick a
 * letter. setListView must be called before touches arrive, and the list's adapter must implement
 * SectionIndexer, because the letter character itself is passed as the section number.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideBarView extends View
{
    private SectionIndexer indexer = null;
    private char[] letters;
    /**
     * Row height in raw pixels, shared by drawing and hit-testing and not scaled for screen
     * density.
     */
    private final int letterHeight = 29;
    private Paint paint = new Paint();
    private ListView listView;

    public SideBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLetters();
    }

    public SideBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLetters();
    }

    private void initLetters()
    {
        letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
                'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z' };
        setBackgroundColor(0x44FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        this.paint.setColor(0xFFA6A9AA);
        this.paint.setTextSize(15);
        this.paint.setTextAlign(Paint.Align.CENTER);
        float widthCenter = getMeasuredWidth() / 2;
        for (int i = 0; i < letters.length; i++)
        {
            // Row i has its baseline at 29 * (i + 1), so A sits at 29 and Z at 754.
            canvas.drawText(String.valueOf(letters[i]), widthCenter, letterHeight
                    * i + letterHeight, this.paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        int i = (int) event.getY();
        // A y of 100 gives 100 / 29 = 3, the letter D; rows past Z clamp to Z and negative rows to
        // A.
        int idx = i / letterHeight;
        if (idx >= letters.length)
        {
            idx = letters.length - 1;
        }
        else if (idx < 0)
        {
            idx = 0;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (indexer == null)
            {
                // Falls back to the list's current adapter if none was captured.
                indexer = (SectionIndexer) listView.getAdapter();
            }
            // The char is widened to its code, so 'A' arrives as 65 and the indexer must read
            // section numbers as characters.
            int position = indexer.getPositionForSection(letters[idx]);
            // -1 means the letter has no entry, so the list stays where it is.
            if (position == -1)
            {
                return true;
            }
            else
            {
                listView.setSelection(position);
            }
        }
        // Every touch is consumed, including up and cancel events.
        return true;
    }

    public void setListView(ListView _listView)
    {
        listView = _listView;
        indexer = (SectionIndexer) listView.getAdapter();
    }
}
