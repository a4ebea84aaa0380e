/*
 * Supplies the pages of a market-rates pager. Page 0 is an MRatesFragment built from detailItems,
 * and page 1 is one built from listItems; both get the same rateType. The page count and tab
 * titles come from the titles array, and the FragmentStatePagerAdapter base class asks getItem for
 * each page when it needs one.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braralor.marketyard.fragment.MRatesFragment;
import com.braralor.marketyard.model.MRatesModel;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

public class MRatesPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MRatesModel> detailItems;
    private ArrayList<MRatesModel> listItems;
    private String rateType;
    private String[] titles;

    public MRatesPagerAdapter(FragmentManager fm, String[] titles, ArrayList<MRatesModel> detailItems,
                              ArrayList<MRatesModel> listItem, String rateType) {
        super(fm);
        this.titles = titles;
        this.detailItems = detailItems;
        this.listItems = listItem;
        this.rateType = rateType;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page passes its own position to newInstance as the first argument, together with
        // the list that page shows.
        Fragment fragment = null;
        Logger.debug("MRatesVpAdapter", "getItem >> position: " + position);
        switch (position) {
            case 0:
                fragment = MRatesFragment.newInstance(0, detailItems, rateType);
                break;
            case 1:
                fragment = MRatesFragment.newInstance(1, listItems, rateType);
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
