/*
 * Lists directory entries supplied by InfoDirectoryListAdapter and opens a tel: URI for the tapped
 * entry's phone number. The list needs no input from the intent or saved state.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.InfoDirectoryListAdapter;
import com.brivirex.fourturismo.models.InfoDirectory;
import com.markupartist.android.widget.ActionBar;

public class InfoDirectoryActivity extends BaseListActivity {

    /**
     * Prefix that turns a phone number into a URI the dialer understands, e.g. "tel:" +
     * "912345678".
     */
    private static final String TEL_INTENT = "tel:";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup content view
        setContentView(R.layout.list_view);

        ListAdapter infoDirectoryList = new InfoDirectoryListAdapter(this);
        setListAdapter(infoDirectoryList);
    }

    @Override
    public void initActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.infoDirectory);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items are cast to InfoDirectory, so it must hold only that type.
        InfoDirectory infoDirectory = (InfoDirectory) l.getItemAtPosition(position);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(TEL_INTENT + infoDirectory.getPhone()));
        startActivity(i);
    }
}
