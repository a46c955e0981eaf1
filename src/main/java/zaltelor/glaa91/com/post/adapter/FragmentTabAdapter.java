/*
 * Supplies a fixed set of fragments to a ViewPager from a list filled by addFragment, so every
 * fragment should be added before the adapter is attached to its pager.
 */
package zaltelor.glaa91.com.post.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Pages follow insertion order: getItem(n) returns the n-th fragment added, and getCount() counts them.
     */
    public void addFragment(Fragment fragment){
        this.fragments.add(fragment);
    }
}
