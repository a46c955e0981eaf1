/*
 * Adapts the parent detail screen to a plug by overriding Main3Activity's hooks. It chooses the
 * layout, fills the pager with three tabs, redraws only the first tab after a poll and clears its
 * own static caches along with the inherited ones. The statics are shared with
 * WateringScheduleFragment and keep their values past the activity's life until resetCachedState
 * runs.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.adapter.FragmentTabAdapter;
import zaltelor.glaa91.com.post.clock.CalendarFragment;
import zaltelor.glaa91.com.post.clock.ClockFragment2;
import zaltelor.glaa91.com.post.clock.WateringScheduleFragment;

import androidx.viewpager.widget.ViewPager;

/**
 * Detail screen of a plug: the light, its calendar and its watering schedule. The polling, the
 * bottom navigation, the notifications menu and sendCommand are Main3Activity's; hour and minute
 * are Main3Activity's caches too.
 */
public class Main3Activity_a extends Main3Activity {
    /**
     * Caches of WateringScheduleFragment, with -1 and null meaning "no value yet" as in
     * Main3Activity; resetCachedState puts them back.
     */
    public static int pendingFirst = -1, pendingSecond = -1, durationSeconds = -1;
    /**
     * One entry per weekday, seven in all; null means the day's state is not known yet.
     */
    public static Boolean[] dayStates = {null, null, null, null, null, null, null};
    public static boolean wateringOn;

    @Override
    protected int contentLayout() {
        return R.layout.activity_main3_a;
    }

    @Override
    protected void setupViewPagerAdapter(final ViewPager viewPager) {
        // Tab positions follow the order of addFragment: light is 0, calendar is 1 and watering is
        // 2, which is the index the bottom navigation and the tests select.
        FragmentTabAdapter viewPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new ClockFragment2());
        viewPagerAdapter.addFragment(new CalendarFragment());
        viewPagerAdapter.addFragment(new WateringScheduleFragment());
        viewPager.setAdapter(viewPagerAdapter);
    }

    /** Only the light tab shows the polled state. */
    @Override
    protected void redrawCurrentTab() {
        // The current tab is read from Main2Activity's static viewPager, not from the pager that
        // was passed to setupViewPagerAdapter.
        if (Main2Activity.viewPager.getCurrentItem() == 0) {
            ClockFragment2.updateButtonIcons();
        }
    }

    @Override
    protected void resetCachedState() {
        // The parent's caches are cleared first, then this class's three ints and the day array.
        super.resetCachedState();
        pendingFirst = pendingSecond = durationSeconds = -1;
        // A new array replaces the old one instead of clearing it in place, so any holder of the
        // previous array keeps its old values.
        dayStates = new Boolean[]{null, null, null, null, null, null, null};
    }
}
