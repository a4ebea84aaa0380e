/*
 * Lets the user pick a phone contact and returns its name and number to the caller. onCreate wires
 * the search field, asks for the contacts permission and loads contacts once the helper allows it.
 * A background CacheClearTask runs first; its completion callback reads the cached contacts and
 * builds the adapter, and only then does filtering take effect. Tapping a contact puts it on the
 * launching intent, sets result code 103 and finishes.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ContactItem;
import com.braralor.marketyard.request.CacheClearTask;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.PermissionsUtils;

import app.adapter.ContactAdapter;
import app.ui.callback.DoneCallback;
import app.contacts.CacheManager;

import java.util.List;

public class ContactListActivity extends BaseActivity {

    private SearchView searchView;
    private RecyclerView contactRecycler;
    private EditText searchInput;
    private List<ContactItem> contacts;
    private ContactAdapter contactAdapter;
    private PermissionsUtils permissionHelper;
    /**
     * Taken from the caller's "requestCode" extra, or 0 if absent, and handed to the adapter. It
     * is separate from the permission request code 102.
     */
    private int requestCode;

    @Override
    public void refreshContent() {

    }

    private void init() {
        searchView = findViewById(R.id.searchView);
        contactRecycler = findViewById(R.id.recyclerContacts);
        searchInput = findViewById(R.id.etSearch);
        // Filters as the user types; text typed before the contacts finish loading is not
        // filtered.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter stays null until loadContacts has finished, so earlier keystrokes
                // are ignored here.
                if (contactAdapter != null) {
                    contactAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    private void requestContactsPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionsUtils();
        }
        AnalyticsTracker.logEvent("askPermission54");
        // The callback is driven through onRequestPermissionsResult. When askForPermissions
        // returns false, contacts are loaded at once instead.
        boolean askPermission = permissionHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted(boolean granted, String[] permissions) {
                if (granted) {
                    loadContacts();
                }
            }

            @Override
            public void onPermissionsDenied(String[] deniedPermissions, String[] permanentDeniedPermissions) {

            }
        }, new String[]{Manifest.permission.READ_CONTACTS}, 102, false, "", "");
        if (!askPermission) {
            loadContacts();
        }
    }

    private void setupSearchView() {
        // Expands the search view and then clears its focus, so it shows open with its hint
        // without holding focus.
        searchView.setActivated(true);
        searchView.setQueryHint(getResources().getString(R.string.search_contact_by_name_mobile));
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // This listener filters only on submit, since onQueryTextChange does nothing. Live
                // filtering comes from searchInput instead.
                if (contactAdapter != null) {
                    contactAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void loadContacts() {
        DialogUtils.showProgress(ContactListActivity.this);
        CacheClearTask task = new CacheClearTask(false, new DoneCallback() {
            @Override
            public void onDone() {
                contacts = CacheManager.getInstance().getContacts();
                // The adapter is created only in the task's completion callback, after the
                // contacts have been read from CacheManager.
                contactAdapter = new ContactAdapter(ContactListActivity.this, requestCode, contacts);
                contactAdapter.setContactClickListener(new ContactAdapter.ContactClickListener() {
                    @Override
                    public void onContactClick(ContactItem item) {
                        returnContact(item);
                    }
                });
                contactRecycler.setAdapter(contactAdapter);
                // Hides the progress dialog shown when loadContacts started, once the list is in
                // place.
                DialogUtils.hideProgress();
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        requestCode = getIntent().getIntExtra("requestCode", 0);
        init();
        requestContactsPermission();
        setupSearchView();
        hideAds();
    }

    /**
     * Forwards permission results so the helper can invoke the callback passed in
     * requestContactsPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null)
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void returnContact(ContactItem contactItem) {
        // Reuses the launching intent, so any extras the caller sent, such as requestCode, go back
        // with the result.
        Intent intent = getIntent();
        // Concatenating with an empty string turns a null name or number into the text "null".
        intent.putExtra("Name", contactItem.getName() + "");
        intent.putExtra("MobileNumber", contactItem.getMobileNumber() + "");
        setResult(103, intent);
        finish();
    }
}
