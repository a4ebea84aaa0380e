package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.s;

import com.braralor.marketyard.fragment.SearchOrPostFragment;
import com.braralor.marketyard.utils.Logger;

public class DashboardPagerAdapter extends s {

    private String[] titles;

    public DashboardPagerAdapter(n_2 fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int a() {
        return titles.length;
    }

    @Override
    public Fragment c(int position) {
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
    public CharSequence a(int position) {
        return titles[position];
    }
}
