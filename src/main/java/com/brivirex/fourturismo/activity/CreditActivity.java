/*
 * Shows the credits layout and puts the credit string as the action bar title.
 */
package com.brivirex.fourturismo.activity;

import android.os.Bundle;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.markupartist.android.widget.ActionBar;

public class CreditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit);
	}
	
	@Override
	public void initActionBar(ActionBar actionBar) {
		setActionbarText(getString(R.string.credit));
	}
}
