/*
 * Keeps a TabHost and a ViewPager in step and supplies the pager's fragments. addTab records each
 * fragment class in tabs in the same order the TabHost receives the tab, so a tab index and a page
 * position name the same fragment. Selecting a page fires side effects for that page, such as
 * unread indicators and missed-call handling. Changing the tab hides the keyboard and scrolls the
 * pager. The constructor registers this object as the adapter and as both listeners, so the host
 * and the pager must already exist.
 */
package com.eltero.eltero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.option.OptionFragment;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

public final class TabPagerAdapter
    extends FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener,
    TabHost.OnTabChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Parallel to the TabHost's tab list: index i holds the TabInfo for tab i.
     */
    private final ArrayList tabs = new ArrayList();

    public TabPagerAdapter(FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager) {
        super(fragmentActivity.getSupportFragmentManager());
        this.context = fragmentActivity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class fragmentClass) {
        // The TabHost needs content for each tab, while the fragment itself is shown by the pager.
        tabSpec.setContent(new EmptyTabFactory(this.context));
        tabSpec.getTag();
        TabInfo tabInfo = new TabInfo(fragmentClass);
        this.tabs.add(tabInfo);
        this.tabHost.addTab(tabSpec);
        // Tells the pager that the count has grown, so the new page can be reached.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    @Override
    public final Fragment getItem(int index) {
        TabInfo tabInfo = (TabInfo)this.tabs.get(index);
        // A new fragment is instantiated each time the adapter is asked, and FragmentPagerAdapter
        // asks only for positions it has not already attached.
        return Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.args);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        TabWidget tabWidget = this.tabHost.getTabWidget();
        int descendantFocusability = tabWidget.getDescendantFocusability();
        // The descendant focusability is swapped for this value around setCurrentTab and then
        // restored, so the original setting survives the tab change made in code.
        tabWidget.setDescendantFocusability(393216);
        // setCurrentTab calls back into onTabChanged, which asks the pager for the page it already
        // shows, so the exchange stops there.
        this.tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(descendantFocusability);
        // Cleared on every page change, whatever position is selected.
        ElteroMessagingService.msgNotify = false;
        Intent unreadIntent;
        switch (position) {
            case 0:
                unreadIntent = new Intent("com.eltero.eltero.chat.indicator");
                unreadIntent.putExtra("from", "main");
                this.context.sendBroadcast(unreadIntent);
                // On page 0, a positive call badge count marks the call log read, starts the
                // messaging service with mode 33 and refreshes the missed-call notification; page
                // 2 repeats the same steps.
                if (CallModel.getCallBadges(MainActivity.activity) > 0) {
                    CallModel.updateCallLogIsRead(MainActivity.activity);
                    unreadIntent = new Intent(MainActivity.activity, ElteroMessagingService.class);
                    unreadIntent.putExtra("MODE", 33);
                    MainActivity.activity.startService(unreadIntent);
                    GlobalNotifier.showMissedCalls(MainActivity.activity);
                }
                break;
            case 1:
                unreadIntent = new Intent("com.eltero.eltero.call.indicator");
                unreadIntent.putExtra("from", "main");
                this.context.sendBroadcast(unreadIntent);
                break;
            case 2:
                // Only when backPressEnabled is false is the option section reset to 0 and the
                // profile menu broadcast sent.
                if (!MainActivity.backPressEnabled) {
                    OptionFragment.section = 0;
                    unreadIntent = new Intent("com.eltero.eltero.profile.menu");
                    this.context.sendBroadcast(unreadIntent);
                }
                if (CallModel.getCallBadges(MainActivity.activity) > 0) {
                    CallModel.updateCallLogIsRead(MainActivity.activity);
                    unreadIntent = new Intent(MainActivity.activity, ElteroMessagingService.class);
                    unreadIntent.putExtra("MODE", 33);
                    MainActivity.activity.startService(unreadIntent);
                    GlobalNotifier.showMissedCalls(MainActivity.activity);
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard for the whole window on every tab change, then scrolls the pager
     * with animation to the new tab index; a failure in the pager is only logged.
     */
    @Override
    public final void onTabChanged(String tabId) {
        ((InputMethodManager)this.context.getSystemService("input_method")).hideSoftInputFromWindow(this.tabHost.getApplicationWindowToken(), 0);
        int currentTab = this.tabHost.getCurrentTab();
        try {
            this.viewPager.setCurrentItem(currentTab, true);
        }
        catch (Exception e) {
            String tag = MainActivity.TAG;
            String message = "onTabChanged Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }
}
