/*
 * Base menu screen: it hides the support action bar, inflates the menu layout and offers protected
 * helpers that fill the row container (layout) with a cover image and an import row, toggle a
 * progress bar and show, hide or wire the action-bar image button. Tapping the import row opens a
 * confirm dialog whose OK button calls importMenu(true); Cancel only closes it. showProgress,
 * hideProgress and addCoverImage use fields set in onCreate, so they must not run before it.
 */
package com.landario.ruvie;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.landario.ruvie.base.BaseActivity;

public class MenuBaseActivity extends BaseActivity {

	private ProgressBar progressBar;
	protected LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so it is already in effect when the layout's resources load.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);  
		getSupportActionBar().hide();
		
		setContentView(R.layout.activity_menu);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		layout = (LinearLayout) findViewById(R.id.rows);
		// SHOW_DIVIDER_MIDDLE puts dividers only between rows, not before the first or after the
		// last.
		layout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

		setActionbarLogo();
		
		ImageButton importButton = (ImageButton) findViewById(R.id.imageButton1);
		// The button starts hidden; setActionbarItemHidden(false) shows it and setActionbarItem
		// attaches its click handler.
		importButton.setVisibility(View.INVISIBLE);
		
		cancelNotification();
	}

	protected void setActionbarItemHidden(boolean hidden) {
		ImageButton button = (ImageButton) findViewById(R.id.imageButton1);
		if (hidden) {
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setActionbarItem(View.OnClickListener listener) {
		ImageButton importButton = (ImageButton) findViewById(R.id.imageButton1);
		importButton.setOnClickListener(listener);
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Removes this app's notification with id 1000, if one is showing, each time the screen is
		// created.
		notificationManager.cancel(1000);
	}

	protected void importMenu(boolean showProgress) {

	}

	protected void addCoverImage(Drawable cover) {
		if (cover != null) {
			int width;
			int height;
			int h;
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
			// The cover is a quarter of the longer screen side tall, so a 1080x1920 display gives
			// 480 pixels in either orientation.
			h = height>width?height/4:width/4;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);

			ImageView imageview = new ImageView(activity);
			imageview.setImageDrawable(cover);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Appended after any rows already added, so it sits on top only when added before the
			// menu rows.
			layout.addView(imageview, params);
		}
	}

	protected View createImportRow() {
		View view = getLayoutInflater().inflate(R.layout.drawer_list_item, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onImportClicked(v);
			}

		});

		Drawable icon = getResources().getDrawable(R.drawable.ic_import);
		Drawable resizedIcon = resize(activity, icon);
		TextView textview = (TextView) view.findViewById(R.id.textView1);
		textview.setTextColor(Color.parseColor("#a3a3a3"));
		textview.setCompoundDrawablesWithIntrinsicBounds(resizedIcon, null, null, null);
		textview.setText(R.string.import_menu);

		return view;
	}

	private void onImportClicked(View view) {
		showImportDialog();
	}

	private void showImportDialog() {
		// Skipped while the activity is finishing, so no dialog is attached to a window that is
		// closing.
		if (!isFinishing()) {
			new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle).setMessage(R.string.import_message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onImportConfirmed(dialog, which);
				}
				
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			})
			.create()
			.show();
		}
	}

	private void onImportConfirmed(DialogInterface dialog, int which) {
		importMenu(true);
	}

	protected void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	protected Drawable resize(Context context, Drawable image) {
		Resources r = getResources();
		Drawable ref = r.getDrawable(R.drawable.abc_ic_ab_back_material);
		int iconSize = ref.getIntrinsicHeight();
		// The cast requires a BitmapDrawable; any other drawable type throws ClassCastException.
		// The result is an iconSize square scaled without filtering.
		Bitmap srcBitmap = ((BitmapDrawable)image).getBitmap();
		Bitmap retBitmap = Bitmap.createScaledBitmap(srcBitmap, iconSize, iconSize, false);
		return new BitmapDrawable(context.getResources(), retBitmap);
	}

	/**
	 * Sizes the logo view from the reference icon's height: 48 pixels gives a 288 by 48 box
	 * centred in its frame.
	 */
	protected void setActionbarLogo() {
		Resources r = getResources();
		Drawable ref = r.getDrawable(R.drawable.abc_ic_ab_back_material);
		int height_actionbar = ref.getIntrinsicHeight();

		// The logo box is six times as wide as the reference icon is tall.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height_actionbar*6, height_actionbar);
		params.gravity = Gravity.CENTER;
		ImageView img = (ImageView) findViewById(R.id.imageView1);
		img.setLayoutParams(params);
	}
}
