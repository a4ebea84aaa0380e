/*
 * Builds a land-record search filter through a chain of dependent selections, then hands it to the
 * next screen as JSON. onCreate reads the division from the intent, binds the views, asks the
 * server for a session cookie in loadHeaders, and fills the district spinner from resource arrays
 * chosen by divisionId. Picking a district creates a fresh LandFilter and triggers startSession
 * and loadTalukas. Picking a taluka triggers loadVillages. The filter object and the cookie-based
 * headers map are shared by every request and by submitSearch, which validates the form, completes
 * the filter and forwards it.
 */
package com.braralor.marketyard.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.callback.SelectionCallback;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.KeyValue;
import com.braralor.marketyard.request.LandFilter;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.request.TalukaItem;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandFilterActivity extends BaseActivity {
    private EditText nameInput;
    private TextView villageText;
    private TextView districtText;
    private TextView talukaText;
    private TextView errorValueText;
    private TextView errorDistrictText;
    private TextView errorTalukaText;
    private TextView errorVillageText;
    private Spinner villageSpinner;
    private Spinner districtSpinner;
    private Spinner talukaSpinner;

    private RadioButton radioFirstName;
    private RadioButton radioLastName;
    private RadioButton radioGatNo;
    private RadioButton radio712;
    private RadioGroup searchTypeGroup;
    private RadioGroup documentTypeGroup;

    private CheckBox termsCheckBox;
    /**
     * Chooses which pair of sub_division resource arrays supplies the district names and ids; only
     * values 0 to 5 are matched, and readIntentExtras defaults it to 0.
     */
    private int divisionId;
    private String divisionName;
    /**
     * Replaced by a new instance on every district selection, so taluka and village values from an
     * earlier district never carry over; the spinner callbacks and submitSearch fill it in place.
     */
    private LandFilter filter;
    /**
     * Parsed taluka list; spinner position p maps to element p - 1 because spinner index 0 holds a
     * placeholder label.
     */
    private List<TalukaItem> talukas;
    /**
     * Parsed village list, indexed the same way as talukas: spinner position p reads element p -
     * 1.
     */
    private List<KeyValue> villages;

    /**
     * Stays null until loadHeaders gets a 200 reply; then it holds the cookie headers sent with
     * every later request and passed on by submitSearch.
     */
    private HashMap<String, String> headers = null;

    /**
     * One counter shared by loadTalukas and loadVillages; only a successful, non-empty village
     * parse resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Set in onCreate so the spinner setup inside network callbacks has a Context.
     */
    private Context mContext = null;


    /**
     * Opens the session by sending the fixed browser-like headers; on a 200 it swaps the headers
     * field for the cookie headers built from the reply, while any other code leaves the field as
     * it was.
     */
    private void loadHeaders() {
        Logger.log("LandFilterActivity", "getHeaderFileds >> ");
        showProgress();

        RetrofitRequestManager.getClient().create(ApiInterface.class).getHeaderData(buildRequestHeaders()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // string() reads the body fully and closes it; the text itself is not
                        // used, only the response headers matter here.
                        response.body().string();
                        headers = buildCookieHeaders(response.headers());
                    }
                    hideProgress();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Logger.log("LandFilterActivity", "onFailure >> " + t.getMessage());
            }
        });
    }

    /**
     * Registers the division with the server using the current cookie headers; the body is read
     * and thrown away. setupDistrictSpinner enqueues this and loadTalukas back to back, and
     * nothing waits for this call to finish first.
     */
    private void startSession() {
        Logger.log("LandFilterActivity", "getHeaderFileds >> ");
        showProgress();

        RetrofitRequestManager.getClient().create(ApiInterface.class).generateSessionGetR12(divisionName, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log("LandFilterActivity", "onFailure >> " + t.getMessage());
            }
        });
    }


    /**
     * Headers for the very first request, which has no session cookie yet; buildCookieHeaders
     * supplies a different set for later calls.
     */
    private HashMap<String, String> buildRequestHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:61.0) Gecko/20100101 Firefox/61.0");
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

        return headers;
    }

    /**
     * Requests villages for the taluka that setupTalukaSpinner last wrote into filter, then
     * rebuilds the village spinner from the parsed reply.
     */
    private void loadVillages() {
        showProgress();

        RetrofitRequestManager.getClient().create(ApiInterface.class).villages(divisionName, headers, filter).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Logger.log("LandFilterActivity", "getPlaces >> " + response.code());

                    if (response.code() == 200) {
                        String str = response.body().string();
                        Logger.log("LandFilterActivity", "getPlaces >> " + str);

                        // The server may refuse the request; retry up to three times
                        if (str.contains("refused") && retryCount < 3) {
                            loadVillages();
                            // enqueue returns immediately, so the counter is raised before the
                            // retried reply can arrive.
                            retryCount++;
                            return;
                        }

                        // An empty body skips parsing and leaves the previous village list and
                        // spinner as they were.
                        if (!TextUtils.isEmpty(str)) {
                            villages = parseVillages(str);

                            // When the list is empty or unparsable, the method hides the progress
                            // and returns before the spinner is set up.
                            if (villages == null || villages.size() == 0) {
                                hideProgress();
                                return;
                            }

                            // A good village list clears the shared retry budget for the next
                            // taluka or village load.
                            retryCount = 0;
                            setupVillageSpinner();

                            villageText.setEnabled(true);
                        }
                    }
                    hideProgress();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log("LandFilterActivity", "onFailure >> " + t.getMessage());
                hideProgress();
            }
        });
    }

    /**
     * Requests the talukas for the district held in filter; a non-empty parse rebuilds the taluka
     * spinner, whose selection then drives loadVillages.
     */
    private void loadTalukas() {
        Logger.log("LandFilterActivity", "getTalukaList >> ");
        showProgress();

        RetrofitRequestManager.getClient().create(ApiInterface.class).taluka(divisionName, headers, filter).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String str = response.body().string();

                        // The server may refuse the request; retry up to three times
                        if (str.contains("refused") && retryCount < 3) {
                            loadTalukas();
                            retryCount++;
                            return;
                        }

                        Logger.log("LandFilterActivity", "getTalukaList >> " + str);

                        if (!TextUtils.isEmpty(str)) {
                            talukas = parseTalukas(str);

                            // When there are no talukas, the method hides the progress and returns
                            // here without setting up the spinner.
                            if (talukas == null || talukas.size() == 0) {
                                hideProgress();
                                return;
                            }

                            setupTalukaSpinner();
                        }
                    }

                    hideProgress();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Logger.log("LandFilterActivity", "onFailure >> " + t.getMessage());
            }
        });
    }

    private void readIntentExtras() {
        // Both extras are read once in onCreate; a missing "DivisionId" gives 0 and so the first
        // set of sub-division arrays.
        divisionName = getIntent().getStringExtra("Division");
        divisionId = getIntent().getIntExtra("DivisionId", 0);
    }

    /**
     * Fills the district spinner from the names array chosen by divisionId; a selection resets the
     * filter and starts loading talukas for that district.
     */
    private void setupDistrictSpinner() {
        String[] items = getSubDivisionNames();

        CommonUtils.setupSpinner(this, districtText,
                districtSpinner, items, 0, new SelectionCallback() {
                    @Override
                    public void onSelected(int position, String item) {
                        districtText.setText("" + item);

                        // A fresh filter drops any taluka and village set for the previous
                        // district, and the village label stays disabled until a taluka is chosen
                        // again.
                        filter = new LandFilter();
                        talukaText.setEnabled(true);
                        villageText.setEnabled(false);
                        filter.setDn(item);
                        // Shifts the spinner position down by one before the id lookup, e.g.
                        // position 3 reads element 2 of the id array.
                        filter.setDid(getSubDivisionId(position - 1));
                        // The id field is given the same value as the district id.
                        filter.setId(filter.getDid());
                        startSession();
                        loadTalukas();
                    }
                });
    }

    /**
     * Builds n + 1 labels with the placeholder at index 0; for example four villages give five
     * items, and selecting position 2 stores villages.get(1).
     */
    private void setupVillageSpinner() {
        String[] items = new String[villages.size() + 1];
        items[0] = "गाव निवडा";
        int index = 1;

        for (KeyValue string : villages) {
            items[index] = string.getValue();
            index++;
        }

        CommonUtils.setupSpinner(mContext, villageText,
                villageSpinner, items, 0, new SelectionCallback() {
                    @Override
                    public void onSelected(int position, String item) {
                        villageText.setText("" + item);
                        filter.setVn(item);
                        // The village key comes from the "ccode" field read in parseVillages,
                        // while the label comes from "village_name".
                        filter.setVid(villages.get(position - 1).getKey());
                    }
                });
    }

    /**
     * Builds the taluka labels with the placeholder at index 0; the label is whatever parseTalukas
     * stored from "dtname", and the code comes from "talukacode".
     */
    private void setupTalukaSpinner() {
        String[] items = new String[talukas.size() + 1];
        items[0] = "तालुका निवडा";
        int index = 1;

        for (TalukaItem item : talukas) {
            items[index] = item.getDistrictName();
            index++;
        }

        CommonUtils.setupSpinner(mContext, talukaText,
                talukaSpinner, items, 0, new SelectionCallback() {
                    @Override
                    public void onSelected(int position, String item) {
                        // position - 1 skips the placeholder; the code is read before the label is
                        // set so both come from the same list entry.
                        int talukaCode = talukas.get(position - 1).getTalukaCode();
                        talukaText.setText("" + item);
                        villageText.setEnabled(true);
                        filter.setTn(item);
                        filter.setTid(talukaCode);
                        // Each taluka pick triggers a new village request, which rebuilds the
                        // village spinner from scratch.
                        loadVillages();
                    }
                });
    }

    /**
     * Binds the views and wires the inputs; the search-type radio buttons only change the hint of
     * the single text field, and their checked state is read later in submitSearch.
     */
    private void init() {
        nameInput = findViewById(R.id.etFirstName);
        documentTypeGroup = findViewById(R.id.Group_document_type);
        searchTypeGroup = findViewById(R.id.group_search_type);

        RadioButton radio8a = findViewById(R.id.radio_8a);
        radio712 = findViewById(R.id.radio_712);

        radioFirstName = findViewById(R.id.fn);
        radioLastName = findViewById(R.id.ln);
        radioGatNo = findViewById(R.id.gatno);
        districtText = findViewById(R.id.tvSelectDistrict);
        talukaText = findViewById(R.id.tvSelectTaluka);
        villageText = findViewById(R.id.tvSelectPlace);

        districtSpinner = findViewById(R.id.spinner_district);
        talukaSpinner = findViewById(R.id.spinner_taluka);
        villageSpinner = findViewById(R.id.spinner_place);

        errorDistrictText = findViewById(R.id.tvErrorSelectDistrict);
        errorTalukaText = findViewById(R.id.tvErrorSelectTaluka);
        errorVillageText = findViewById(R.id.tvErrorSelectPlace);
        errorValueText = findViewById(R.id.tvErrorEnterValue);

        TextView tnc = findViewById(R.id.tvTnc);
        termsCheckBox = findViewById(R.id.cbTermsAndCondition);

        radioFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setHint("नाव");
            }
        });

        radioLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setHint("आडनाव");
            }
        });

        radioGatNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setHint("गट नं.");
            }
        });

        // The bottom button is the only path to submitSearch shown here.
        setBottomButton("शोधा", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        CommonUtils.hideKeyboard(this);
    }

    private void showLongToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs one combined check and, only when it fails, sets each error label on its own condition;
     * when it passes, all four labels are hidden.
     */
    private boolean validateForm() {
        String district = districtText.getText().toString().trim();
        String taluka = talukaText.getText().toString().trim();
        String village = villageText.getText().toString().trim();
        int radioDocId = documentTypeGroup.getCheckedRadioButtonId();
        int radioSearchId = searchTypeGroup.getCheckedRadioButtonId();
        String inputText = nameInput.getText().toString().trim();

        boolean validated = true;

        // The "Select" and "निवडा" checks catch a taluka or village label still showing a
        // placeholder, since the placeholders set in the spinner setup methods contain that word;
        // the district is checked for blankness only. An unchecked radio group fails this test but
        // has no error label of its own.
        if (CommonUtils.isBlankOrNull(district)
                || CommonUtils.isBlankOrNull(taluka)
                || CommonUtils.isBlankOrNull(inputText)
                || CommonUtils.isBlankOrNull(village)
                || radioDocId == -1
                || radioSearchId == -1
                || taluka.contains("Select")
                || taluka.contains("निवडा")
                || village.contains("Select")
                || village.contains("निवडा")) {

            validated = false;

            if (CommonUtils.isBlankOrNull(inputText)) {
                errorValueText.setVisibility(View.VISIBLE);
                errorValueText.setText("शोधायची माहिती भरा");
            } else {
                errorValueText.setVisibility(View.INVISIBLE);
            }

            if (CommonUtils.isBlankOrNull(district)) {
                errorDistrictText.setVisibility(View.VISIBLE);
                errorDistrictText.setText("कृपया जिल्हा निवडा");
            } else {
                errorDistrictText.setVisibility(View.INVISIBLE);
            }

            if (CommonUtils.isBlankOrNull(taluka)
                    || taluka.contains("Select")
                    || taluka.contains("निवडा")) {
                errorTalukaText.setVisibility(View.VISIBLE);
                errorTalukaText.setText("कृपया तालुका निवडा");
            } else {
                errorTalukaText.setVisibility(View.INVISIBLE);
            }

            if (CommonUtils.isBlankOrNull(village)
                    || village.contains("Select")
                    || village.contains("निवडा")) {
                errorVillageText.setVisibility(View.VISIBLE);
                errorVillageText.setText("कृपया गाव निवडा");
            } else {
                errorVillageText.setVisibility(View.INVISIBLE);
            }
        } else {
            errorValueText.setVisibility(View.INVISIBLE);
            errorDistrictText.setVisibility(View.INVISIBLE);
            errorTalukaText.setVisibility(View.INVISIBLE);
            errorVillageText.setVisibility(View.INVISIBLE);
        }

        return validated;
    }

    /**
     * Returns the district names for divisionId, or null when divisionId is outside 0 to 5.
     */
    private String[] getSubDivisionNames() {
        switch (divisionId) {
            case 0:
                return getResources().getStringArray(R.array.sub_division_1);

            case 1:
                return getResources().getStringArray(R.array.sub_division_2);

            case 2:
                return getResources().getStringArray(R.array.sub_division_3);

            case 3:
                return getResources().getStringArray(R.array.sub_division_4);

            case 4:
                return getResources().getStringArray(R.array.sub_division_5);

            case 5:
                return getResources().getStringArray(R.array.sub_division_6);
        }

        return null;
    }

    /**
     * readIntentExtras must run before setupDistrictSpinner because divisionId picks the names
     * array, and init must run before anything that touches the views. loadHeaders is
     * asynchronous, so headers may still be null when the district spinner is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_land_filter);

        hideTitle();
        readIntentExtras();
        init();
        loadHeaders();
        setupDistrictSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refreshContent() {

    }

    /**
     * The terms box is checked first, then validateForm, and only then is the filter completed and
     * forwarded.
     */
    public void submitSearch() {
        if (termsCheckBox.isChecked()) {
            if (validateForm()) {
                // The opt code combines the document type (712 checked or not) with the search
                // type (first name, last name, or otherwise gat number); for example 712 unchecked
                // with last name checked gives "8aln".
                if (radio712.isChecked()) {
                    if (radioFirstName.isChecked()) {
                        filter.setOpt("712fn");
                    } else if (radioLastName.isChecked()) {
                        filter.setOpt("712ln");
                    } else {
                        filter.setOpt("change712");
                    }
                } else {
                    if (radioFirstName.isChecked()) {
                        filter.setOpt("8afn");
                    } else if (radioLastName.isChecked()) {
                        filter.setOpt("8aln");
                    } else {
                        filter.setOpt("change8a");
                    }
                }

                filter.setPtxt(nameInput.getText().toString().trim());

                GsonBuilder gson = new GsonBuilder();
                // serializeNulls makes every unset filter field appear as a JSON null instead of
                // being left out.
                gson.serializeNulls();

                String filterJson = gson.create().toJson(filter);
                // The next screen receives the division name, the filter as JSON and the same
                // cookie headers, so it can reuse the session.
                IntentUtils.goToLandOwnerActivity(this, null, divisionName, filterJson, headers);
            }
        } else {
            showLongToast("आपल्याला अटी व शर्तींशी सहमत होणे आवश्यक आहे");
        }
    }

    /**
     * Returns the id at index from the id array chosen by divisionId, or 0 when divisionId is
     * outside 0 to 5; an index of -1 or past the end throws ArrayIndexOutOfBoundsException.
     */
    private int getSubDivisionId(int index) {
        switch (divisionId) {
            case 0:
                return getResources().getIntArray(R.array.sub_division_ids_1)[index];

            case 1:
                return getResources().getIntArray(R.array.sub_division_ids_2)[index];

            case 2:
                return getResources().getIntArray(R.array.sub_division_ids_3)[index];

            case 3:
                return getResources().getIntArray(R.array.sub_division_ids_4)[index];

            case 4:
                return getResources().getIntArray(R.array.sub_division_ids_5)[index];

            case 5:
                return getResources().getIntArray(R.array.sub_division_ids_6)[index];
        }

        return 0;
    }

    /**
     * The reply is a JSON object whose "d" field is a string that itself holds a JSON array, so it
     * is parsed twice. A single bad element or missing "dtname" or "talukacode" key makes the
     * whole result null rather than a partial list.
     */
    private List<TalukaItem> parseTalukas(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            data = jobj.getString("d");

            JSONArray jsonArray = new JSONArray(data);
            List<TalukaItem> items = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                TalukaItem item = new TalukaItem();
                item.setDistrictName(jsonObject.getString("dtname"));
                item.setTalukaCode(jsonObject.getInt("talukacode"));

                items.add(item);
            }

            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Builds the request headers from the session id found in the first Set-Cookie header
    private HashMap<String, String> buildCookieHeaders(Headers responseHeaders) {
        // Example: a first Set-Cookie value "ASP.NET_SessionId=abc; path=/" gives content
        // "ASP.NET_SessionId=abc" and sessId "abc". With no Set-Cookie header the map is returned
        // empty, not null, and a value without ';' makes substring throw.
        HashMap<String, String> headers = new HashMap<>();

        for (String each : responseHeaders.names()) {
            // The name comparison is exact and case-sensitive; only the first value of the first
            // matching header is used, and break stops the scan there.
            if (each.equals("Set-Cookie")) {
                String key = responseHeaders.values(each).get(0);
                String content = key.substring(0, key.indexOf(";"));
                String sessId = content.split("=")[1];

                headers.put("Cookie", "ASP.NET_SessionId=" + sessId);
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                break;
            }
        }

        Logger.log("getHeaders", "header Map: " + headers.keySet());

        return headers;
    }

    /**
     * Parses the same double-encoded "d" format as parseTalukas, storing "ccode" as key and
     * "village_name" as value; any JSONException returns null for the whole list.
     */
    private List<KeyValue> parseVillages(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            data = jobj.getString("d");

            JSONArray jsonArray = new JSONArray(data);
            List<KeyValue> items = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                KeyValue item = new KeyValue();
                item.setKey(jsonObject.getString("ccode"));
                item.setValue(jsonObject.getString("village_name"));

                items.add(item);
            }

            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
