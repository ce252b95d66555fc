/*
 * Tracks a fast-scroll thumb laid over a ListView. It maps a touch y-coordinate to a section index
 * taken from the adapter's SectionIndexer, and it runs a four-state show and fade cycle. setState
 * changes the state and queues messages on a ScrollHandler. The handler reads and updates state
 * and progress, and invalidates the list so it redraws on every fade step.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public final class FastScroller 
{
//###############################################################################################################################################
// Variables
//###############################################################################################################################################
	// 0 = hidden, 1 = fading in, 2 = visible, 3 = fading out
	public int state = 0;
	public float density;
	public float scaledDensity;
	public float thumbWidth;
	public float edgePadding;
	public float smallPadding;
	public int currentSection = -1;
	public float progress;
	public boolean visible = false;
	public int index;
	public ListView listView = null;
	public SectionIndexer sectionIndexer = null;
	public String[] sections = null;
	/**
	 * Set from outside this class; sectionForPosition and isTouchOnThumb read it, so it must be
	 * non-null before either is called.
	 */
	public RectF thumbRect;
	public int sectionCount;
	
	/**
	 * Built with the no-argument Handler constructor, so the scroller must be created on a thread
	 * that has a Looper, normally the UI thread.
	 */
	private Handler handler = new ScrollHandler(this);
	
//###############################################################################################################################################
// Methods
//###############################################################################################################################################
	public FastScroller(Context context, ListView listView) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.listView = listView;
		setAdapter(this.listView.getAdapter());
		// Sizes are dp converted to pixels: at density 2.0 the thumb is 40 px wide, edge padding
		// 20 px and small padding 10 px.
		thumbWidth = 20 * density;
		edgePadding = 10 * density;
		smallPadding = 5 * density;
	}

	public final int sectionForPosition(float y)
	{
		 if (sections != null && sections.length != 0) {
			 // Touches inside the top or bottom edge padding clamp to the first or last section.
			 if (y < thumbRect.top + edgePadding) {
				 return 0;
			 }
			 if (y >= (thumbRect.top + thumbRect.height()) - edgePadding) {
				 return sections.length - 1;
			 }
			 
			 // Example: thumbRect.top 100, height 540 and edgePadding 20 leave a 500 px band. With
			 // 5 sections each is 100 px, so y 350 gives (350 - 100 - 20) / 100 = 2.3, truncated
			 // to section 2.
			 float heightWithoutPadding = thumbRect.height() - 2 * edgePadding;
			 float eachSectionHeight = heightWithoutPadding / sections.length;
			 return (int) ((((float) (y - thumbRect.top)) - ((float) edgePadding))
					 / (float) eachSectionHeight);
		 } 
		 
		 return 0;
	}
	
	public final void setState(int state) {
		if (state >= 0 && state <= 3) {
			this.state = state;
			switch (this.state) {
				case 0:
					handler.removeMessages(0);
					break;

				case 1:
					progress = 0.0f;
					long delay = 0L;
					sendDelayedMessage(delay);
					break;

				case 2:
					handler.removeMessages(0);
					break;

				case 3:
					progress = 1.0f;
					// Fading out begins with a 30-second wait before ScrollHandler takes its first
					// fade step.
					sendDelayedMessage(30000L);
					break;
			}
		}
			
	}
	
	final void sendDelayedMessage(long delay)
	{
		// Clearing first keeps at most one message queued, so repeated calls restart the timer
		// instead of stacking steps.
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);		
	}
	
	public final void setAdapter(Adapter adapter)
	{
		if (adapter instanceof SectionIndexer) 
		{
		    sectionIndexer = (SectionIndexer) adapter;
		    // The cast needs getSections to return a String[]; any other array type throws
		    // ClassCastException.
		    sections = (String []) sectionIndexer.getSections();
		}
	}
	
	public final boolean isTouchOnThumb(float x, float y) 
	{
		return x >= thumbRect.left && y >= thumbRect.top && y <= thumbRect.top + thumbRect.height();
	}
}
