/*
 * Lets ActivityHelper fetch an activity's action bar and hand it back for subclass setup.
 */
package com.brivirex.fourturismo.activity.base;

import com.markupartist.android.widget.ActionBar;

public interface IBaseActivity {

	ActionBar getActionBarView();

	void initActionBar(ActionBar actionbar);

}
