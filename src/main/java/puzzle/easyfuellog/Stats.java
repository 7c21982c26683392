/*
 * Builds the statistics screen as a two-page ViewPager whose pages are created on demand by a
 * FragmentPagerAdapter: page 0 is StatsSimple and page 1 is StatsFull.
 */
package puzzle.easyfuellog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Statistics screen: a pager with the simple page (StatsSimple) first and the full page
 * (StatsFull) second.
 */
public class Stats extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stats_layout, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment, so they are handled
        // with it rather than with the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return new StatsSimple();
                return new StatsFull();
            }

            @Override
            public int getCount() {
                // Must stay in step with getItem, which returns StatsFull for every position but
                // 0.
                return 2;
            }
        });
        return rootView;
    }
}
