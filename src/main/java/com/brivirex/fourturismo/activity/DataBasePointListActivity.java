/*
 * Lists DataBasePoints that AsyncLoadDataBasePointData loads in the background while a progress
 * dialog is shown. The task receives the tipolistado extra and hands its result back through
 * setData, which builds the adapter. Tapping an item sends that point as a parcelable to
 * DataBaseInfoActivity under DATABASE_POINT.
 */
package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.DataBasePointListAdapter;
import com.brivirex.fourturismo.async.AsyncLoadDataBasePointData;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * Model a ListActivity to load data with AsyncTask
 */
public class DataBasePointListActivity extends BaseListActivity {

    /**
     * The dialog id that onCreateDialog maps to the loading ProgressDialog.
     */
    public static final int DIALOG_DATABASE_POINTS = 0;

    public static final String DB_POINT_LIST_TITLE = "DB_POINT_LIST_TITLE";
    /**
     * The extra key used both here and by DataBaseInfoActivity for its intent and saved state.
     */
    public static final String DATABASE_POINT = "DATABASE_POINT";
    public static final String TIPOLISTADO = "tipolistado";

    private String title;
    private List<DataBasePoint> dataBaseData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        // The dialog is shown before the task starts, so it covers the whole load.
        showDialog(DIALOG_DATABASE_POINTS);
        title = getTitleFromIntent();

        // The extra value is passed as the task's only parameter; it is null when the intent has
        // no extras.
        new AsyncLoadDataBasePointData(this).execute(getUrlFromIntent());
    }

    private String getTitleFromIntent() {
        // Returns null when there are no extras, which leaves the action bar text null.
        return (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getStringExtra(DB_POINT_LIST_TITLE) : null;
    }

    private String getUrlFromIntent() {
        return (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getStringExtra(TIPOLISTADO) : null;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DATABASE_POINTS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.loading));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void setData(List<DataBasePoint> data) {
        // A null result is ignored, so any list already shown stays in place.
        if (data != null) {
            dataBaseData = data;
            redrawList();
        }
    }

    private void redrawList() {
        if (dataBaseData != null)
            setListAdapter(new DataBasePointListAdapter(this, dataBaseData));
    }

    @Override
    public void initActionBar(ActionBar actionBar) {
        setActionbarText(title);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The item comes from the adapter set in redrawList; a null item does nothing.
        DataBasePoint dataBasePoint = (DataBasePoint) l.getItemAtPosition(position);

        if (dataBasePoint != null) {
            Intent intent = new Intent(this, DataBaseInfoActivity.class);
            intent.putExtra(DATABASE_POINT, dataBasePoint);
            startActivity(intent);
        }
    }
}
