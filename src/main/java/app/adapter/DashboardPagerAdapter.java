/*
 * Supplies a view pager with two SearchOrPostFragment pages, created with arguments 1 and 2 for
 * positions 0 and 1, while the page count and tab titles both come from the titles array given to
 * the constructor.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braralor.marketyard.fragment.SearchOrPostFragment;
import com.braralor.marketyard.utils.Logger;

public class DashboardPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    public DashboardPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 leave fm null, and getCount follows titles.length, so a
        // third title would produce a page with no fragment.
        Fragment fm = null;
        Logger.log("DashboardVpAdapter", "getItem >> position: " + position);
        switch (position) {
            case 0:
                fm = SearchOrPostFragment.newInstance(1);
                break;
            case 1:
                fm = SearchOrPostFragment.newInstance(2);
                break;
        }
        return fm;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
