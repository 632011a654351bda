/*
 * Compound list row that inflates list_item into itself and shows only the parts a caller sets:
 * title, detail, edit field, icon, trailing arrow or check mark, spinner, star checkbox and
 * switch. initViews hides every part, and each setter fills one child and makes it visible. The
 * switch and star forward changes to listeners kept in fields, which are read when a change
 * happens. Those listeners may therefore be set before or after setSwitch or showStar.
 */
package com.landario.ruvie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class ListItem extends LinearLayout {

	private TextView titleText;
	private TextView detailText;
	private EditText editText;
	private ImageView iconView;
	private ImageView carrotIcon;
	private Context context;
	private ProgressBar progressBar;
	private CheckBox starBox;
	public SwitchCompat switchButton;
	CompoundButton.OnCheckedChangeListener starListener;
	private CompoundButton.OnCheckedChangeListener switchListener;

	public ListItem(Context context) {
		super(context);
		initViews(context);
	}

	public ListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this row and returns
		// this row, which is why the cast to LinearLayout holds.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item, this);

		iconView = (ImageView) layout.findViewById(R.id.imageView2);
		titleText = (TextView) layout.findViewById(R.id.textView1);
		detailText = (TextView) layout.findViewById(R.id.textView2);
		editText = (EditText) layout.findViewById(R.id.editText1);
		starBox = (CheckBox) layout.findViewById(R.id.checkBox1);
		switchButton = (SwitchCompat) layout.findViewById(R.id.switchbutton);
		carrotIcon = (ImageView) layout.findViewById(R.id.imageView1);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		
		iconView.setVisibility(GONE);
		// The title is made INVISIBLE rather than GONE, so the row keeps the title's space until
		// setText is called.
		titleText.setVisibility(INVISIBLE);
		detailText.setVisibility(GONE);
		editText.setVisibility(GONE);
		switchButton.setVisibility(GONE);
		carrotIcon.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		starBox.setVisibility(GONE);
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	public boolean isProgress() {
		return progressBar.getVisibility() == VISIBLE;
	}

	public void setDetailText(String text) {
		detailText.setText(text);
		detailText.setVisibility(VISIBLE);
	}

	public void setOnStarCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		starListener = listener;
	}

	public void setOnSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchListener = listener;
	}

	/**
	 * Besides showing the field, it pads the field's parent by the activity margins and centers
	 * the title. The parent must be a LinearLayout, or the cast throws ClassCastException.
	 */
	public void setEditText(String text) {
		editText.setText(text);
		editText.setVisibility(VISIBLE);
		((LinearLayout)editText.getParent()).setPadding(
				(int) getResources().getDimension(R.dimen.activity_margin),
				(int) getResources().getDimension(R.dimen.activity_margin_half),
				(int) getResources().getDimension(R.dimen.activity_margin),
				(int) getResources().getDimension(R.dimen.activity_margin_half));

		this.titleText.setGravity(Gravity.CENTER);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setSwitch(boolean state) {
		// setChecked runs before this call's listener is attached, so the gray tint for an off
		// state is applied separately at the end.
		switchButton.setChecked(state);
		switchButton.setVisibility(VISIBLE);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (!isChecked) {
					// Off grays the track with an SRC_ATOP color filter, and on removes the
					// filter. The caller's listener is notified only after the tint is updated.
					Drawable trackDrawable = switchButton.getTrackDrawable();
					if (trackDrawable!=null) {
						trackDrawable.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
						switchButton.setTrackDrawable(trackDrawable);
					}
				}
				else if (switchButton.getTrackDrawable()!=null) switchButton.getTrackDrawable().clearColorFilter();
				if (switchListener!=null) switchListener.onCheckedChanged(compoundButton, isChecked);
			}
		});
		// swallow drag gestures so the switch only toggles on tap
		switchButton.setOnTouchListener((view, motionEvent) -> {
			// Returning false for down and up events lets them reach the switch, so taps still
			// toggle it.
			return (motionEvent.getActionMasked()==MotionEvent.ACTION_MOVE);
		});

		if (!state) {
			Drawable trackDrawable = switchButton.getTrackDrawable();
			if (trackDrawable!=null) {
				trackDrawable.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
				switchButton.setTrackDrawable(trackDrawable);
			}
		}

	}

	public void setText(String text) {
		titleText.setText(text);
		titleText.setVisibility(VISIBLE);
	}

	public void setDetailText(int resid) {
		detailText.setText(resid);
		detailText.setVisibility(VISIBLE);
	}

	public void setText(int resid) {
		// The string is resolved from the stored context and passed to the String overload, so
		// visibility is handled the same way.
		setText(context.getString(resid));
	}

	public void setTextIcon(int resid) {
		iconView.setImageResource(resid);
		iconView.setVisibility(VISIBLE);
	}

	public void setTextIcon(Drawable d) {
		// A null drawable hides the icon instead of leaving the previous image showing.
		if (d!=null) {
			iconView.setImageDrawable(d);
			iconView.setVisibility(VISIBLE);
		}
		else iconView.setVisibility(GONE);
	}

	public void showCarrot(boolean show) {
		if (show) carrotIcon.setVisibility(VISIBLE);
		else carrotIcon.setVisibility(GONE);
	}

	public void showChecked(boolean show) {
		if (show) {
			carrotIcon.setVisibility(VISIBLE);
			// This replaces the arrow's image, and showCarrot never restores it, so a later
			// showCarrot(true) shows the check mark.
			carrotIcon.setImageResource(R.drawable.ic_action_selected);
		}
		else carrotIcon.setVisibility(GONE);
	}

	public void showProgress(boolean show) {
		// Showing the spinner hides the switch, arrow and detail. Hiding it brings none of them
		// back, so the caller must show them again.
		if (show) {
			progressBar.setVisibility(VISIBLE);
			switchButton.setVisibility(GONE);
			carrotIcon.setVisibility(GONE);
			detailText.setVisibility(GONE);
		}
		else progressBar.setVisibility(GONE);
	}

	public void showStar(boolean checked) {
		starBox.setVisibility(VISIBLE);
		// The checked state is set before a fresh wrapper listener is attached. The wrapper reads
		// starListener at change time.
		starBox.setChecked(checked);
		starBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (starListener != null) starListener.onCheckedChanged(compoundButton, isChecked);
			}
		});
	}

	public void updateSwitch(boolean on) {
		switchButton.setVisibility(VISIBLE);
	}

	/**
	 * color is an ARGB value, not a resource id, because setTextColor(int) expects a resolved
	 * color.
	 */
	public void setDetailText(int resid, int color) {
		detailText.setText(resid);
		detailText.setVisibility(VISIBLE);
		detailText.setTextColor(color);
	}
}
