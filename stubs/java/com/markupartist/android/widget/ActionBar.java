/*
 * Stand-in for the markupartist android-actionbar library's ActionBar view. It keeps the members
 * the app calls: a title, a home action and added actions shown as image buttons, built on the
 * library's R and the actionbar/actionbar_item layouts.
 */
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.actionbar.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {

	private final LayoutInflater inflater;
	private final ImageButton homeButton;
	private final TextView titleView;
	private final LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.actionbar_background);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.actionbar, this);
		homeButton = (ImageButton) findViewById(R.id.actionbar_home_btn);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
		titleView.setText(a.getString(R.styleable.ActionBar_title));
		a.recycle();
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int resid) {
		titleView.setText(resid);
	}

	public void setHomeAction(Action action) {
		setAction(homeButton, action);
		homeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the action as an image button at the end of the bar; a click passes that button to
	 * performAction.
	 */
	public void addAction(Action action) {
		ImageButton button = (ImageButton) inflater.inflate(R.layout.actionbar_item, actions, false);
		setAction(button, action);
		actions.addView(button);
	}

	private void setAction(ImageButton button, Action action) {
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		((Action) view.getTag()).performAction(view);
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	/**
	 * Starts the intent; shows a toast when no activity handles it.
	 */
	public static class IntentAction implements Action {
		private final Context context;
		private final Intent intent;
		private final int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
