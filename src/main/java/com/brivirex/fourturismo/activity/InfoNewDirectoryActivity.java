/*
 * Shows a list of phone entries handed over by the launching intent, keeping them across
 * recreation through the saved state. Tapping an entry opens a tel: URI only when its phone text
 * holds at least one digit; otherwise a toast reports that no phone is available.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.InfoNewDirectoryListAdapter;
import com.brivirex.fourturismo.models.InfoDirectory;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

public class InfoNewDirectoryActivity extends BaseListActivity {

    public static final String TEL_INTENT = "tel:";
    public static final String PHONES     = "PHONES";

    /**
     * Starts empty so the adapter and onSaveInstanceState have a list even when neither the intent
     * nor the saved state supplies one.
     */
    ArrayList<InfoDirectory>   phones     = new ArrayList<InfoDirectory>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup content view
        setContentView(R.layout.list_view);

        recoverPhones(savedInstanceState);
        ListAdapter infoDirectoryList = new InfoNewDirectoryListAdapter(this, phones);
        setListAdapter(infoDirectoryList);
    }

    /**
     * The intent extra wins over the saved state, and an absent or null saved list keeps the empty
     * default.
     */
    private void recoverPhones(Bundle savedInstanceState) {
        // check the intent first, then the saved instance
        if (getIntent().hasExtra(PHONES)) {
            phones = getIntent().getParcelableArrayListExtra(PHONES);
        } else if (savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(PHONES) != null) {
            phones = savedInstanceState.getParcelableArrayList(PHONES);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so on recreation the empty default from the field
        // initialiser is used again.
        if (phones.size() > 0) {
            outState.putParcelableArrayList(PHONES, phones);
        }
    }

    @Override
    public void initActionBar(ActionBar actionBar) {
        setActionbarText(getString(R.string.infoDirectory));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        InfoDirectory infoDirectory = (InfoDirectory) l.getItemAtPosition(position);
        // Requires at least one digit anywhere: "Ext. 5" passes, while "n/a" or null shows the
        // no-phone toast.
        if (infoDirectory.getPhone() != null && infoDirectory.getPhone().matches(".*\\d+.*")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TEL_INTENT + infoDirectory.getPhone()));
            startActivity(i);
        } else {
            Toast.makeText(this, R.string.no_phone, Toast.LENGTH_LONG).show();
        }
    }
}
