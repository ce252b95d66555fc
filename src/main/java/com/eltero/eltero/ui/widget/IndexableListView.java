/*
 * ListView that draws its own fast-scroll overlay through a FastScroller helper, which exists only
 * while fast scroll is enabled. setFastScrollEnabled creates or drops the helper, and
 * onSizeChanged lays out its thumb along the right edge. draw paints the thumb, a popup for the
 * current section and the section labels from the helper's fields. onTouchEvent drives the
 * helper's state by dragging on the thumb and hands flings to FlingListener. The states used here
 * are 0 (hidden), 2 while dragging and 3 after release.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltero.eltero.util.FastScroller;

/**
 * ListView with fast scroll thumb.
 * 
 */
public class IndexableListView extends ListView
{

    private boolean fastScrollEnabled = false;
    FastScroller sideBar = null; // created in setFastScrollEnabled()
    /**
     * Created lazily on the first touch event that reaches the fallback path.
     */
    private GestureDetector gestureDetector = null;


    public IndexableListView(Context context)
    {
        super(context);
    }


    public IndexableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public IndexableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // Overlay fast scroll (state 0 means hidden).
        if ((sideBar != null) && (sideBar.state != 0))
        {
            // Draw the scroll thumb.
            FastScroller sb = sideBar;
            Paint thumbPaint = new Paint();
            thumbPaint.setColor(Color.BLACK);
            // Thumb alpha follows progress, so a progress of 1 gives 64 out of 255 and 0.5 gives
            // 32.
            thumbPaint.setAlpha((int) (64 * sb.progress));
            thumbPaint.setAntiAlias(true);
            canvas.drawRoundRect(sb.thumbRect, sb.density * 5, sb.density * 5, thumbPaint);

            if ((sb.sections != null) && (sb.sections.length > 0))
            {
                // currentSection is reset to -1 when a drag ends, so the popup appears only while
                // a section is chosen.
                if (sb.currentSection >= 0)
                {
                    // Draw the popup window.

                    Paint bubblePaint = new Paint();
                    bubblePaint.setColor(Color.BLACK);
                    bubblePaint.setAlpha(96);
                    bubblePaint.setAntiAlias(true);
                    bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                    Paint p = new Paint();
                    p.setColor(Color.WHITE);
                    p.setAntiAlias(true);
                    p.setTextSize(50f * sb.scaledDensity);
                    float w = p.measureText(sb.sections[sb.currentSection]);

                    // The popup is a square of side h, made of the text height plus smallPadding
                    // above and below.
                    float h = p.descent() - p.ascent();
                    h += sb.smallPadding * 2;
                    // sectionCount and index hold the view's width and height (set in
                    // onSizeChanged), so the square is centred in the view: a width of 480, a
                    // height of 800 and h of 100 give left 190 and top 350.
                    RectF rect = new RectF((sb.sectionCount - h) / 2, (sb.index - h) / 2, (sb.sectionCount - h) / 2 + h, (sb.index - h) / 2 + h);

                    canvas.drawRoundRect(rect, sb.density * 5, sb.density * 5, bubblePaint);
                    // The text is centred horizontally by (h - w) / 2, and subtracting the
                    // negative ascent moves the baseline down below the padding.
                    canvas.drawText(sb.sections[sb.currentSection], rect.left + (h - w) / 2 - 1, rect.top + sb.smallPadding - p.ascent() + 1,
                            p);
                }

                Paint labelPaint = new Paint();
                labelPaint.setColor(Color.WHITE);
                // Labels fade with progress, fully opaque at 1.
                labelPaint.setAlpha((int) (255 * sb.progress));
                labelPaint.setAntiAlias(true);
                labelPaint.setTextSize(12f * sb.scaledDensity);

                // Each label gets an equal slice of the thumb height after removing both edge
                // paddings: a thumb of 700, edgePadding of 10 and 26 sections give about 26.15
                // each.
                float height = (sb.thumbRect.height() - 2 * sb.edgePadding) / sb.sections.length;
                // Centres each label's text height vertically within its slice.
                float marginTop = (height - (labelPaint.descent() - labelPaint.ascent())) / 2;

                // Draw section names.
                for (int i = 0; i < sb.sections.length; ++i)
                {
                    float x = (sb.thumbWidth - labelPaint.measureText(sb.sections[i])) / 2;
                    canvas.drawText(sb.sections[i], x + sb.thumbRect.left, sb.thumbRect.top + sb.edgePadding + height * i + marginTop
                            - labelPaint.ascent(), labelPaint);
                }
            }
        }
    }


    @Override
    public boolean isFastScrollEnabled()
    {
        return fastScrollEnabled;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true intercepts every touch, so events go to this view's onTouchEvent instead
        // of to the row views.
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Update the position of the thumb.
        if (sideBar != null)
        {
            // These fields carry the width and height that draw uses to centre the popup.
            sideBar.sectionCount = w;
            sideBar.index = h;
            // The thumb spans the full height minus edgePadding at the top and bottom, is
            // thumbWidth wide, and is inset by edgePadding from the right edge.
            sideBar.thumbRect = new RectF(w - sideBar.edgePadding - sideBar.thumbWidth, sideBar.edgePadding, w - sideBar.edgePadding, h
                    - sideBar.edgePadding);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (sideBar != null)
        {
            // If the down event happens inside the thumb, start dragging.
            FastScroller sb = sideBar;

            boolean handled = false;
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // If down event occurs inside of thumb then start dragging.
                    if (sb.state != 0 && sb.isTouchOnThumb(ev.getX(), ev.getY()))
                    {
                        sb.setState(2);
                        sb.visible = true;
                        sb.currentSection = sb.sectionForPosition(ev.getY());
                        // Jumps the list to the first position of the chosen section through the
                        // helper's indexer.
                        sb.listView.setSelection(sb.sectionIndexer.getPositionForSection(sb.currentSection));
                        handled = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (sb.visible)
                    {
                        sb.visible = false;
                        sb.currentSection = -1;
                    }
                    // Releasing after a drag moves the helper to state 3; a release without a drag
                    // leaves the state alone.
                    if (sb.state == 2)
                    {
                        sb.setState(3);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // visible marks an active thumb drag, so moves without one fall through to
                    // normal list scrolling.
                    if (sb.visible)
                    {
                        if (sb.isTouchOnThumb(ev.getX(), ev.getY()))
                        {
                            sb.currentSection = sb.sectionForPosition(ev.getY());
                            sb.listView.setSelection(sb.sectionIndexer.getPositionForSection(sb.currentSection));
                        }
                        // While dragging, moves that slide off the thumb are still consumed but do
                        // not change the section.
                        handled = true;
                    }
                    break;

                default:
                    break;
            }

            // Consumed events skip both the gesture detector and ListView's own scrolling.
            if (handled)
            // the event has been fully consumed in the sidebar area.
            {
                return true;
            }
        }

        if (gestureDetector == null)
        {
            gestureDetector = new GestureDetector(getContext(), new FlingListener(this));
        }

        // short flicks should trigger the fast scroll bar.
        gestureDetector.onTouchEvent(ev);

        // Unhandled events reach both the gesture detector, for flings, and ListView's normal
        // scrolling.
        return super.onTouchEvent(ev);
    }


    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);

        // The helper receives the same adapter so its sections follow the list's data.
        if (sideBar != null)
        {
            // Update the FastScroller.
            sideBar.setAdapter(adapter);
        }
    }


    @Override
    public void setFastScrollEnabled(boolean enabled)
    {

        // The platform's built-in fast scroll is not turned on here; this override keeps its own
        // flag and helper.
        fastScrollEnabled = enabled;

        if (fastScrollEnabled)
        {
            if (sideBar == null)
            {
                // Enabling twice reuses the existing helper.
                sideBar = new FastScroller(getContext(), this);
            }
        }
        else
        {
            if (sideBar != null)
            {
                // Dropping the helper hides the overlay and makes touches skip the thumb logic in
                // onTouchEvent.
                sideBar = null;
            }
        }
    }
}
