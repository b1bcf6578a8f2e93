/*
 * Lists directory categories that come from the launching intent or from saved state. Tapping a
 * category opens InfoNewDirectoryActivity with that category's phones. The field starts as an
 * empty list, so the adapter gets an empty list when neither source has categories.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.CategoryDirectoryListAdapter;
import com.brivirex.fourturismo.models.CategoryDirectory;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

public class CategoryDirectoryActivity extends BaseListActivity {

	public static final String CATEGORIES = "CATEGORIES";
	
	ArrayList<CategoryDirectory> categories = new ArrayList<CategoryDirectory>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		
		recoverCategories(savedInstanceState);
		
		ListAdapter infoDirectoryList = new CategoryDirectoryListAdapter(this,categories);
		setListAdapter(infoDirectoryList);
	}
	
	private void recoverCategories(Bundle savedInstanceState) {
		// The intent extra wins over saved state, so a recreated activity shows what it was
		// launched with.
		if(this.getIntent()!=null && this.getIntent().hasExtra(CATEGORIES)){
			categories = getIntent().getParcelableArrayListExtra(CATEGORIES);
		} else if(savedInstanceState!=null && savedInstanceState.getParcelableArrayList(CATEGORIES)!=null){
			categories = savedInstanceState.getParcelableArrayList(CATEGORIES);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved; on restore the activity then keeps its initial empty list.
		if(categories.size()>0){
			outState.putParcelableArrayList(CATEGORIES, categories);
		}
	}
	
	@Override
	public void initActionBar(ActionBar actionBar) {
		actionBar.setTitle(R.string.infoDirectory);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CategoryDirectory category = (CategoryDirectory) l.getItemAtPosition(position);
		
		Intent infoDirectoryIntent = new Intent(this, InfoNewDirectoryActivity.class);
		
		// The phones go under the key "PHONES"; the cast needs getPhones to return an ArrayList
		// instance.
		infoDirectoryIntent.putParcelableArrayListExtra("PHONES", (ArrayList) category.getPhones());
		
		startActivity(infoDirectoryIntent);
	}
}
