package zaltelor.glaa91.com.post.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.q;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends q {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentTabAdapter(m fm) {
        super(fm);
    }

    @Override
    public int e() {
        return this.fragments.size();
    }

    @Override
    public Fragment s(int position) {
        return this.fragments.get(position);
    }

    /**
     * Pages follow insertion order: s(n) returns the n-th fragment added, and e() counts them.
     */
    public void addFragment(Fragment fragment){
        this.fragments.add(fragment);
    }
}
