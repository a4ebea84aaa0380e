/*
 * Lists the land owners that match a land search and opens the record of a tapped owner. onCreate
 * first reads the division, the cookie map and the search filter from the intent. It then titles
 * the toolbar from the filter and builds the list before it sends the single request. The reply's
 * owners are appended to one list that the adapter also holds. A tap writes that owner's code into
 * the shared filter and passes the whole filter on to the detail screen, together with the same
 * division and cookies.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LandOwnerAdapter;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.LandFilter;
import com.braralor.marketyard.request.LandOwner;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Land owners found for the search of LandFilterActivity (7/12 through names712, 8A through
 * names8a); a tapped owner's survey/khata number opens the record in LandDetailActivity.
 */
public class LandOwnerActivity extends BaseActivity {

    private RecyclerView ownerList;
    private TextView noOwnerText;
    private LandFilter landFilter;
    private String divisionName;
    private HashMap<String, String> cookies;
    /**
     * The adapter is built on this same list object, so loads only append to it and notify;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<LandOwner> owners = new ArrayList<>();
    private LandOwnerAdapter ownerAdapter;

    private void loadIntentExtras() {
        divisionName = getIntent().getStringExtra("Division");
        // The cookie map is never read here; it is passed unchanged to the names request and to
        // the detail screen.
        cookies = (HashMap<String, String>) getIntent().getSerializableExtra("Cookie");
        // The filter must be set before onCreate reads its vn for the title and before loadOwners
        // reads its opt, so this runs first.
        landFilter = new Gson().fromJson(getIntent().getStringExtra("LandDetails"), LandFilter.class);
    }

    private void init() {
        ownerList = findViewById(R.id.recycler_land_owner);
        noOwnerText = findViewById(R.id.tvNoOwnerFound);

        ownerList.setLayoutManager(new LinearLayoutManager(this));
        ownerAdapter = new LandOwnerAdapter(this, owners);
        ownerList.setAdapter(ownerAdapter);

        ownerAdapter.setOwnerListener(new LandOwnerAdapter.OwnerClickListener() {
            @Override
            public void onOwnerClick(int position) {
                // The record screen reads the number from sno (and moves it to kno for 8A)
                landFilter.setSno(ownerAdapter.getOwnerCode(position));

                GsonBuilder gson = new GsonBuilder();
                // With nulls serialized, every filter field reaches the detail screen as a JSON
                // key, including fields that were never set.
                gson.serializeNulls();
                IntentUtils.goToLandDetailActivity(LandOwnerActivity.this, null,
                        gson.create().toJson(landFilter), divisionName, cookies);
            }
        });
    }

    private void loadOwners() {
        showProgress();

        ApiInterface apiInterface = RetrofitRequestManager.getClient().create(ApiInterface.class);
        // The choice is a substring test: an opt such as "8a" picks names8a, and any opt without
        // "8a" in it picks names712.
        Call<ResponseBody> namesCall = landFilter.getOpt().contains("8a")
                ? apiInterface.names8a(divisionName, cookies, landFilter)
                : apiInterface.names712(divisionName, cookies, landFilter);

        namesCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Progress is hidden before anything else, so it ends on every outcome, including
                // a failed read or parse.
                hideProgress();
                try {
                    // Any code other than 200 adds nothing, and the empty-list text then shows if
                    // the list is still empty.
                    if (response.code() == 200) {
                        // The whole body is read as one string; a failed read lands in the
                        // IOException branch and leaves the list as it was.
                        String str = response.body().string();
                        Logger.log("LandOwnerActivity", "loadOwners >> " + str);
                        if (!TextUtils.isEmpty(str)) {
                            owners.addAll(parseOwners(str));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the list and the empty text are refreshed even
                // after a non-200 reply or an IOException.
                ownerAdapter.notifyDataSetChanged();
                noOwnerText.setVisibility(owners.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Logger.log("LandOwnerActivity", "onFailure >> " + t.getMessage());
                // The empty text is shown on a transport failure without touching the list.
                noOwnerText.setVisibility(View.VISIBLE);
            }
        });
    }

    // Same nested "d" string layout as the taluka and village replies
    private List<LandOwner> parseOwners(String data) {
        List<LandOwner> items = new ArrayList<>();
        try {
            // The reply nests the array as a string, so it is parsed twice:
            // {"d":"[{\"name\":\"A\",\"code\":\"12\"}]"} gives one owner with code 12 and label
            // "12 - A".
            JSONArray jsonArray = new JSONArray(new JSONObject(data).getString("d"));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String code = jsonObject.getString("code");
                items.add(new LandOwner(name, code, code + " - " + name));
            }
        } catch (JSONException e) {
            // A bad row ends the loop, but rows parsed before it are still returned; a bad outer
            // object returns an empty list.
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_owner);

        loadIntentExtras();
        setToolbarTitle(landFilter.getVn());

        init();
        loadOwners();
    }

    @Override
    public void refreshContent() {

    }
}
