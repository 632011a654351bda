/*
 * Adapter for the settings country list: each row shows a country name and a radio icon that is on
 * only for the row at selectedIndex. Tapping a row passes its position and data to the registered
 * listener. The listener must be set before any row is tapped, since the click handler calls it
 * directly. Changing the selection does not redraw anything by itself.
 */
package com.landario.ruvie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landario.ruvie.R;

import java.util.ArrayList;

public final class SettingCountryListAdapter extends RecyclableBaseAdapter<SettingCountryData> {

	private Context context;
	/**
	 * Starts at 0, so the first row shows as selected until setSeletedIndex is called.
	 */
	private int selectedIndex = 0;

	private OnSettingCountryListItemClickListerner listener;

	public SettingCountryListAdapter(Context context, ArrayList<SettingCountryData> items) {
		super(context, items);
		this.context = context;
	}

	@Override
	public int getResourceId(SettingCountryData dataItem) {
		return R.layout.item_setting_country_list;
	}

	@Override
	public Holder getViewHolder(int resourceId, View view) {
		SettingCountryHolder holder = null;

		// Only this layout gets a holder; for any other id the tag becomes null and setViewData
		// skips the row.
		if(resourceId == R.layout.item_setting_country_list) {
			holder = new SettingCountryHolder();
			holder.rootLayout = (RelativeLayout) view.findViewById(R.id.setting_country_layout);
			holder.checkIcon = (ImageView) view.findViewById(R.id.setting_country_check);
			holder.titleText = (TextView) view.findViewById(R.id.setting_country_text);
		}

		// Storing the holder as the tag lets RecyclableBaseAdapter.getView fetch it again when the
		// row is reused.
		view.setTag(holder);
		return holder;
	}

	@Override
	public void setViewData(Holder holder, final int position, final SettingCountryData dataItem) {

		if(holder instanceof SettingCountryHolder) {
			final SettingCountryHolder itemHolder = (SettingCountryHolder) holder;

			// 라디오 버튼 설정.
			if(position == selectedIndex) itemHolder.checkIcon.setImageResource(R.drawable.btn_radio_on);		// selected.
			else itemHolder.checkIcon.setImageResource(R.drawable.btn_radio_off);

			// 아래는 공통 설정.
			itemHolder.titleText.setText(dataItem.getName());

			// A new click listener is set on every bind and captures this bind's position and
			// item, so a reused row reports the item it currently shows.
			itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 리스너에 현재위치 번호와 선택된 항목을 전달한다.
					listener.OnListItemClick(position, dataItem);
				}
			});
		}
	}


	private static class SettingCountryHolder implements RecyclableBaseAdapter.Holder {
		RelativeLayout rootLayout;

		ImageView checkIcon;
		TextView titleText;

	}

	public interface OnSettingCountryListItemClickListerner {
		void OnListItemClick(int position, SettingCountryData itemData);
	}

	public void setOnListItemClickListener(OnSettingCountryListItemClickListerner listener) {
		this.listener = listener;
	}

	/**
	 * Redraws nothing; call notifyDataSetChanged afterwards so the radio icons update.
	 */
	public void setSeletedIndex(int index){
		selectedIndex = index;
	}
}
