/*
 * Supplies a fragment pager whose page count is the number of titles; each page is a
 * ForecastWeatherFragment built from the one shared model plus its page index. The page titles
 * come straight from the same array, and every page is treated as changed whenever the data set
 * changes.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braralor.marketyard.fragment.ForecastWeatherFragment;
import com.braralor.marketyard.model.ForecastWeatherModel;

public class JobPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private ForecastWeatherModel jobModel;
    private String[] titles;

    public JobPagerAdapter(FragmentManager fm, ForecastWeatherModel jobModel, String[] titles) {
        super(fm);
        this.jobModel = jobModel;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 build a page; any other position returns null, so a titles array
        // longer than two asks for pages this does not create.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ForecastWeatherFragment.newInstance(0, jobModel);
                break;
            case 1:
                fragment = ForecastWeatherFragment.newInstance(1, jobModel);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

}
