/*
 * Keeps two lists of (name, address) pairs, paired first and found second, and exposes them to a
 * ListView as one flat sequence. The section methods reset or pad the found list and return header
 * positions that callers hand straight to SectionWrapperAdapter.setSections. Each row shows the
 * name and hides the address line when the address is empty.
 */
package com.welritor.erp.library.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

	/**
	 * Null until setPairedDevices is called; a null list counts as zero rows.
	 */
	private List<Pair<String, String>> pairedDevices;
	/**
	 * Null after setPairedDevices, and an empty list once a scan starts.
	 */
	private List<Pair<String, String>> foundDevices;
	private Context context;

	/**
	 * Index 0 to pairedLen-1 reads the paired list, and later indexes read the found list; with 2
	 * paired devices, position 3 is found index 1. Positions must be below getCount.
	 */
	public Pair<String, String> getPair(int position) {
		int pairedLen = pairedDevices == null ? 0 : pairedDevices.size();
		return (position < pairedLen ? pairedDevices.get(position)
				: foundDevices.get(position - pairedLen));
	}

	public void addFoundDevice(Pair<String, String> device) {
		if (foundDevices == null) {
			foundDevices = new ArrayList<Pair<String, String>>();
		}
		foundDevices.add(device);
	}

	public SectionWrapperAdapter.Section[] getSectionsForScan() {
		// Replacing the list discards the results of any earlier scan.
		foundDevices = new ArrayList<Pair<String, String>>();
		List<SectionWrapperAdapter.Section> sections = new ArrayList<SectionWrapperAdapter.Section>();
		sections.add(new SectionWrapperAdapter.Section(0, "可用蓝牙设备"));
		sections.add(new SectionWrapperAdapter.Section(
				pairedDevices != null ? pairedDevices.size() : 0, "其它蓝牙设备"));
		return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
	}

	public SectionWrapperAdapter.Section[] setPairedDevices(
			List<Pair<String, String>> devices) {
		pairedDevices = devices;
		// Found devices are cleared, so the list shows only paired ones under the single header.
		foundDevices = null;
		List<SectionWrapperAdapter.Section> sections = new ArrayList<SectionWrapperAdapter.Section>();
		sections.add(new SectionWrapperAdapter.Section(0, "可用蓝牙设备"));
		return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
	}

	public SectionWrapperAdapter.Section[] getSectionsWithEmptyHint() {
		if (foundDevices == null) {
			foundDevices = new ArrayList<Pair<String, String>>();
		}
		if (foundDevices.size() <= 0) {
			// A placeholder with an empty address; getView hides its address line.
			foundDevices.add(new Pair<String, String>("未发现其它可用设备", ""));
		}
		List<SectionWrapperAdapter.Section> sections = new ArrayList<SectionWrapperAdapter.Section>();
		sections.add(new SectionWrapperAdapter.Section(0, "可用蓝牙设备"));
		sections.add(new SectionWrapperAdapter.Section(
				pairedDevices != null ? pairedDevices.size() : 0, "其它蓝牙设备"));
		return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
	}

	public BluetoothDeviceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return (pairedDevices == null ? 0 : pairedDevices.size())
				+ (foundDevices != null ? foundDevices.size() : 0);
	}

	@Override
	public Object getItem(int i) {
		return getPair(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled rows are reused; only a new row is inflated.
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.list_item_bt, viewGroup, false);
		}
		// Caches the two TextViews in the view's tag, so a recycled row skips findViewById.
		Holders.ViewHolder holder = Holders.getHolder(view);

		Pair<String, String> pair = getPair(i);
		holder.nameView.setText(pair.first);
		if (TextUtils.isEmpty(pair.second)) {
			holder.addressView.setText("");
			holder.addressView.setVisibility(View.GONE);
		} else {
			holder.addressView.setText(pair.second);
			holder.addressView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public static class Holders {

		public static ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.bt_name);
				holder.addressView = (TextView) view
						.findViewById(R.id.bt_address);
				view.setTag(holder);
			}
			return holder;
		}

		public static class ViewHolder {
			public TextView nameView;
			public TextView addressView;
		}
	}

	/**
	 * These four methods only delegate to the methods above.
	 */
	public Pair<String, String> getDevice(int position) {
		return getPair(position);
	}

	public SectionWrapperAdapter.Section[] startScanning() {
		return getSectionsForScan();
	}

	public SectionWrapperAdapter.Section[] stopScanning() {
		return getSectionsWithEmptyHint();
	}

	public SectionWrapperAdapter.Section[] setBondedDevices(List<Pair<String, String>> devices) {
		return setPairedDevices(devices);
	}
}
