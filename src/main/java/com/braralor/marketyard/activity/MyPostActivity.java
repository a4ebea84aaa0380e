/*
 * Shows the signed-in user's posts for the selected tab and reloads them from the server on every
 * resume, tab change and refresh. The tab titles come from a string array, and each tab maps to a
 * post type kept in userAction. The same userAction is then used by the fetch, open, edit and
 * delete steps. Every successful fetch builds a new adapter whose action listener routes to
 * onPostAction. A confirmed delete goes through MyPostDeleteHandler, and its success removes the
 * row locally without fetching again.
 */
package com.braralor.marketyard.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.request.MyPostDeleteHandler;
import com.braralor.marketyard.request.MyPostsServiceHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.android.material.tabs.TabLayout;

import app.adapter.MyPostAdapter;

import java.util.ArrayList;

/**
 * The signed-in user's own posts, one tab per user action (buy, sell, rent in, rent out): open,
 * edit or delete each of them.
 */
public class MyPostActivity extends BaseActivity implements MyPostsServiceHandler.MyPostsListener,
        MyPostDeleteHandler.MyPostDeleteListener {

    /**
     * Implemented by the screen that hosts MyPostAdapter; action 0 deletes, 1 edits and 2 opens
     * the post at the given position.
     */
    public interface PostActionListener {
        void onActionSelected(int action, int position);
    }

    private RecyclerView postsList;
    private TextView noPostsView;
    private MyPostAdapter adapter;
    /**
     * Post type of the selected tab, 1 to 4.
     */
    private int userAction = 1;

    private void init() {
        setToolbarTitle(R.string.my_posts);
        postsList = findViewById(R.id.rvMyPosts);
        noPostsView = findViewById(R.id.tvNoProductsFound);
        postsList.setLayoutManager(new LinearLayoutManager(this));
        TabLayout tabLayout = findViewById(R.id.tlTabs);
        // The tabs are added before the listener is attached, so adding them starts no load. The
        // first load comes from onResume with userAction still 1, which matches the first tab.
        for (String title : getResources().getStringArray(R.array.user_action_post_ad)) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tabs are user_action_post_ad, whose labels pair with post types 1, 2, 4, 3.
                userAction = new int[] {1, 2, 4, 3}[tab.getPosition()];
                // For example, the third tab sits at position 2 and selects post type 4.
                loadMyPosts();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void loadMyPosts() {
        // Offline, the refresh screen is shown instead, and its refresh calls this method again.
        if (!CommonUtils.isConnectedToNetwork(this)) {
            showRefreshScreen();
            return;
        }
        // The handler sends these as posttype, sortby (1 recent), sortbyorder (2 newest first),
        // fetchcount and fetchsize.
        new MyPostsServiceHandler(this, userAction + "", "1", "2", "1", "100");
    }

    private void onPostAction(int action, final int position) {
        // The position comes from the adapter row that was acted on, so it indexes the adapter's
        // current list.
        final Product product = adapter.getProduct(position);
        // The detail screen receives the name in the app's current language; the edit screen
        // receives both names.
        String productName = LangUtils.isNonEnglish ? product.getVariantLocal() : product.getVariant();
        Logger.debug("MyPostActivity", "onActionSelected >> action: " + action + " >> postId: " + product.getId());
        if (action == 2) {
            IntentUtils.goToProductDetailActivity(this, null, product.getId() + "", userAction, product.getProductId() + "", productName);
        } else if (action == 1) {
            // The edit screen receives both names joined as variant/local variant, and the post
            // type as a string.
            IntentUtils.goToAddPostActivity(this, null, product, product.getProductId() + "", product.getVariant() + "/" + product.getVariantLocal(), userAction + "");
        } else if (action == 0) {
            // Delete runs only after confirmation; cancel just closes the dialog. The product and
            // position are final because the dialog's click listener uses them later.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delete_post_confirmation)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler sends these as pinnumber, uid, posttype and id.
                            new MyPostDeleteHandler(MyPostActivity.this, position, session.getPinNo(), session.getUid(), userAction + "", product.getId() + "");
                        }
                    }).show();
        }
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    @Override
    public void onFinished() {
        hideProgress();
    }

    @Override
    public void onMyPostsLoaded(ArrayList<Product> posts) {
        // Each load replaces the adapter and its listener, so rows from the previous tab or fetch
        // are dropped.
        adapter = new MyPostAdapter(posts, userAction, this);
        adapter.setListener(new PostActionListener() {
            @Override
            public void onActionSelected(int action, int position) {
                onPostAction(action, position);
            }
        });
        postsList.setAdapter(adapter);
        noPostsView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMyPostsFailed(int errorCode, String msg, String details) {
        // On failure the list is cleared, so the previous tab's posts are not left showing under
        // this tab's error.
        postsList.setAdapter(null);
        noPostsView.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            CommonUtils.handleRequestFailure(new ErrorModel("MyPostActivity", "onMyPostsFailed", errorCode, msg, details, null, this));
        }
    }

    @Override
    public void onDeleted(int id, String message) {
        // The row is removed from the adapter's data instead of fetching the tab again.
        adapter.removeProduct(id);
        // Every row keeps the position it was bound with, so all rows are bound again.
        adapter.notifyDataSetChanged();
        // Removing the last row brings back the empty-list text.
        noPostsView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        if (!isFinishing()) {
            CommonUtils.handleRequestFailure(new ErrorModel("MyPostActivity", "onDeleteFailed", errorCode, errorTitle, errorMessage, null, this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);
        init();
    }

    @Override
    protected void onResume() {
        // Besides returning from other screens, this also makes the first load, because the tab
        // setup in init triggers none.
        super.onResume();
        // Reloaded on every return, so an edit made in AddPostActivity shows at once.
        loadMyPosts();
    }

    @Override
    public void refreshContent() {
        loadMyPosts();
    }
}
