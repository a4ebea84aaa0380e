/*
 * Shows one tab of market rates as a searchable list and opens a details screen for a tapped
 * entry. The tab position, the rate list and a cookie string arrive through arguments built by
 * newInstance and are read in onCreate. The search box filters the adapter after every edit, and
 * the position decides which details parameter receives the tapped entry's code.
 */
package com.braralor.marketyard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.MRatesModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;

import app.adapter.MRatesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MRatesFragment extends Fragment {
    /**
     * 0 marks the first tab; any other value takes the other branch of the click handler.
     */
    private int position = 0;
    private List<MRatesModel> rates;
    private Context context;
    /**
     * Passed unchanged to the details screen on every tap.
     */
    private String cookie;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
            rates = (ArrayList<MRatesModel>) getArguments().getSerializable("list");
            cookie = getArguments().getString("cookie", "");
        }

        Logger.log("MRatesFragment", "position: " + position + " >> list: " + rates.size());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mrates_frag, null);
        RecyclerView recyclerView = view.findViewById(R.id.rvList);
        EditText editText = view.findViewById(R.id.etSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final MRatesListAdapter adapter = new MRatesListAdapter(context, rates, new MRatesListAdapter.ListClickListener() {
            @Override
            public void onListItemClick(MRatesModel model) {
                // On position 0 the code goes in the first code parameter with the second empty;
                // on any other position the two swap.
                if (position == 0)
                    IntentUtils.goToMRatesDetailsActivity(null, context, model.getCode(), "", model.getName(), cookie);
                else
                    IntentUtils.goToMRatesDetailsActivity(null, context, "", model.getCode(), model.getName(), cookie);

            }
        });
        recyclerView.setAdapter(adapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before filtering, so typing "  rice " filters on "rice".
                adapter.filter(s.toString().trim());
            }
        });


        return view;
    }

    public static MRatesFragment newInstance(int position, ArrayList<MRatesModel> ratesModels, String cook) {
        MRatesFragment fragment = new MRatesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", ratesModels);
        // Stored as a Serializable, which a String is; onCreate reads it back with getString,
        // defaulting to an empty string if absent.
        bundle.putSerializable("cookie", cook);
        fragment.setArguments(bundle);
        return fragment;
    }
}
