/*
 * Lists the available routes and opens the one tapped. A tap sets map view mode and the route's
 * map in the shared RouteManager. It then starts the Google map screen only for GOOGLE_MAP, or the
 * local map screen for any other map type, passing the route URL under ROUTE_NAME.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.RouteListAdapter;
import com.brivirex.fourturismo.enums.MapType;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.models.TourRouteFileUri;
import com.markupartist.android.widget.ActionBar;

public class RouteListActivity extends BaseListActivity {

    /**
     * Intent and saved-state key under which both map activities read the route name.
     */
    public final static String ROUTE_NAME = "ROUTE_NAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view);
        ListAdapter routeListAdapter = new RouteListAdapter(this);

        setListAdapter(routeListAdapter);
    }

    @Override
    public void initActionBar(ActionBar actionBar) {
        setActionbarText(getString(R.string.routes));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Set before launch so the map activity's recoverViewMode, finding no saved state, draws
        // routes.
        RouteManager.getInstance().setViewMode(ViewMode.MAP_VIEW);
        TourRouteFileUri tourRouteFileUri = (TourRouteFileUri) l.getItemAtPosition(position);

        // setMap must run before getMapType so the switch sees the type of this route's map.
        RouteManager.getInstance().setMap(tourRouteFileUri.getMap(), getBaseContext());
        MapType mapType = RouteManager.getInstance().getMapType();

        Intent intent;

        switch (mapType) {
            case GOOGLE_MAP:
                intent = new Intent(this, RouteGoogleMapActivity.class);
                break;
            case OPEN_STREET_MAP:
                intent = new Intent(this, RouteLocalMapActivity.class);
                break;
            default:
                intent = new Intent(this, RouteLocalMapActivity.class);
                break;
        }

        intent.putExtra(ROUTE_NAME, tourRouteFileUri.getUrl());
        startActivity(intent);
    }
}
