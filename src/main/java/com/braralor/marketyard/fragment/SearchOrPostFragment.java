/*
 * Shows a two-column grid of action tiles whose set depends on the page type given to newInstance:
 * page type 1 builds a search menu, and any other value builds a post-ad menu. onCreate reads the
 * page type, onCreateView inflates the layout, and initViews fills the shared item list from
 * parallel resource arrays. loadItems then attaches the adapter once a global post count request
 * finishes, or straight away when offline. A tile click checks connectivity again and opens a
 * listing, the business type screen or a tiles screen built from the tapped item, and the admin
 * checkbox state is read only at click time.
 */
package com.braralor.marketyard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.GlobalPostCountModel;
import com.braralor.marketyard.model.SearchOrPostModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.request.GlobalPostCountServiceHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.adapter.OptionAdapter;

import java.util.ArrayList;

public class SearchOrPostFragment extends Fragment {

    private RecyclerView recyclerView;
    private Context hostContext;
    /**
     * A value of 1 selects the search menu; 0, which is the default when no argument is given, and
     * every other value select the post menu.
     */
    private int pageType = 0;
    /**
     * Set only by the admin checkbox in search mode and read by openItem, so for other users it
     * stays false.
     */
    private boolean showAllPosts = false;
    /**
     * Filled by initViews and read by the click handler through the adapter position, so its order
     * must match the tiles the adapter shows.
     */
    private ArrayList<SearchOrPostModel> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because initViews, which runs later from onCreateView, uses it to read
        // resource arrays and to build the layout manager.
        this.hostContext = getActivity();
        final Bundle arguments = getArguments();
        if (arguments != null) {
            pageType = arguments.getInt("page_type", 0);
        }
        Logger.log("SearchOrPostFragment", "pageType: " + pageType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_or_post, null);
        this.initViews(view);
        return view;
    }

    private void setupAdapter() {
        // Builds a new adapter over the shared items list and the page type each time it is
        // called, replacing any adapter already set on the grid.
        final OptionAdapter optionAdapter = new OptionAdapter(this.hostContext, this.pageType, this.items, new OptionAdapter.OptionListener() {
            @Override
            public void onOptionClick(int position) {
                // Connectivity is checked again at click time; an offline tap shows the network
                // error dialog instead of navigating.
                if(CommonUtils.isConnectedToNetwork(getActivity())) {
                    final SearchOrPostModel searchOrPostModel = items.get(position);
                    // Only the search menu holds action code 11111, appended last in initViews,
                    // and that tile goes to the business type screen instead of openItem.
                    if (searchOrPostModel.getUserAction() == 11111) {
                        IntentUtils.goToBusinessTypeActivity(null, hostContext);
                    } else {
                        openItem(searchOrPostModel);
                    }
                } else {
                    DialogUtils.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), "SearchOrPostFragment", 0);
                }
            }
        });
        this.recyclerView.setAdapter(optionAdapter);
    }

    private void loadItems() {
        // Every branch ends in setupAdapter, so the grid appears whether the count request
        // succeeds, fails or is skipped offline. On success the result is first stored in the
        // static HomeActivity.userProfile.
        if (CommonUtils.isConnectedToNetwork(hostContext)) {
            final GlobalPostCountServiceHandler globalPostCountServiceHandler = new GlobalPostCountServiceHandler(new GlobalPostCountServiceHandler.GlobalPostCountListener() {
                @Override
                public void onCountLoaded(GlobalPostCountModel globalPostCountModel) {
                    HomeActivity.userProfile = globalPostCountModel;
                    setupAdapter();
                }

                @Override
                public void onCountFailed(int status, String statusCode, String statusMessage) {
                    setupAdapter();
                }
            });
            globalPostCountServiceHandler.requestGlobalPostCount();
        } else {
            setupAdapter();
        }
    }

    /**
     * Passes the page type through the argument bundle under page_type, which onCreate reads back.
     */
    public static SearchOrPostFragment newInstance(int pageType) {
        final SearchOrPostFragment pageFragment = new SearchOrPostFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("page_type", pageType);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    private void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.gvUserActionType);
        final TextView tvPageTypeDescription = view.findViewById(R.id.tvPageTypeDescription);
        final CheckBox cbShowAllPost = view.findViewById(R.id.cbShowAllPost);
        // Two columns, so the five search tiles fill three rows with one tile in the last row, and
        // the four post tiles fill two rows.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.hostContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        final String pageTitle;
        int[] userActions;
        String[] userActionIcons, userActionText;

        // Page type 1 builds the search menu; every other value falls through to the post-ad menu
        // below.
        if (this.pageType == 1) {
            pageTitle = getString(R.string.search_for);
            userActionIcons = this.hostContext.getResources().getStringArray(R.array.search_icons);
            userActionText = this.hostContext.getResources().getStringArray(R.array.user_action);
            // These codes line up by index with the text and icon arrays, and the loop below runs
            // over userActionText.length. Both other arrays therefore need at least that many
            // entries; with five search texts, the fifth tile gets 11111.
            userActions = new int[] {1, 2, 4, 3, 11111};

            // The show-all checkbox is made visible and wired only for admins on the search page.
            if (AdminUtils.isAdmin()) {
                cbShowAllPost.setVisibility(View.VISIBLE);
                cbShowAllPost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showAllPosts = isChecked;
                    }
                });
            }
        } else {
            pageTitle = getString(R.string.post_new_ad_to);
            userActionIcons = this.hostContext.getResources().getStringArray(R.array.search_icons);
            userActionText = this.hostContext.getResources().getStringArray(R.array.user_action_post_ad);
            userActions = new int[] {1, 2, 4, 3};
        }
        tvPageTypeDescription.setText(pageTitle);

        // Cleared before refilling because the field outlives the view, and a recreated view would
        // otherwise append duplicate tiles.
        this.items.clear();

        for (int i = 0; i < userActionText.length; i++) {
            final SearchOrPostModel item = new SearchOrPostModel();
            item.setText(userActionText[i]);
            item.setImageName(userActionIcons[i]);
            item.setUserAction(userActions[i]);
            this.items.add(item);
        }

        loadItems();
    }

    private void openItem(SearchOrPostModel item) {
        // With show-all on, the listing screen opens with fixed arguments and only the tapped
        // item's action code varies.
        if (this.showAllPosts) {
            IntentUtils.goToProductListingActivity(null, this.hostContext, "999999", "999999999", item.getUserAction(),
                    "", true, false, false, false, "", "", true);
        } else {
            final TilesModel tilesModel = new TilesModel();
            // The tiles page type keeps 1 for search and maps every other page type to 2; for
            // example, page type 0 becomes 2.
            if (this.pageType == 1) {
                tilesModel.setPageType(1);
            } else {
                tilesModel.setPageType(2);
            }
            tilesModel.setActivityTitle(item.getText());
            tilesModel.setTileType(1);
            tilesModel.setRequestType(1);
            tilesModel.setUserAction(item.getUserAction());
            // The tiles screen is scoped to the location id saved for the current user.
            tilesModel.setSelectedLocationId(SavedUserDetails.getInstance().getLid());
            IntentUtils.goToTilesActivity(null, this.hostContext, tilesModel, 0);
        }
    }

}
