/*
 * Bottom-sheet picker for province, city and district, built on three WheelViews fed from
 * assets/address.json. show loads the whole array and fills the province wheel, then cascades: a
 * province change rebuilds the city wheel at its first city, which rebuilds the district wheel, so
 * the three indexes always point into the same branch. OK reads the indexes back out of mProvinces
 * and hands the names to the listener; cancel only dismisses.
 */
package com.ixrelin.aopayun.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 省、市、区三级地址选择框，数据在 assets/address.json：
 * [{"name":省,"city":[{"name":市,"area":[区,...]},...]},...]
 */
public class AddressDialog {

	/** 地址数据文件 */
	private static final String ADDRESS_FILE = "address.json";

	private Activity mActivity;
	private Dialog builder;
	/**
	 * Reloaded on every show and read by both update methods and the OK handler.
	 */
	private JSONArray mProvinces;

	private WheelView mProvinceWheel;
	private WheelView mCityWheel;
	private WheelView mDistrictWheel;

	private AddressDialog(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Returns a new instance on each call, so every dialog has its own wheels and data.
	 */
	public static AddressDialog getInstence(Activity activity) {
		return new AddressDialog(activity);
	}

	/**
	 * 选好地址后回调：address[0] 省，address[1] 市，address[2] 区
	 */
	public interface OnChooseAddressListener {
		void address(String[] address);
	}

	public void show(final OnChooseAddressListener listener) {
		mProvinces = loadAddress();

		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_address, null);
		builder = new Dialog(mActivity, R.style.Translucent_NoTitle_dialog);
		builder.setContentView(view);
		// Touching outside does not close it, so the user leaves only through OK or cancel.
		builder.setCanceledOnTouchOutside(false);

		mProvinceWheel = (WheelView) view.findViewById(R.id.dialog_address_province);
		mCityWheel = (WheelView) view.findViewById(R.id.dialog_address_city);
		mDistrictWheel = (WheelView) view.findViewById(R.id.dialog_address_district);

		mProvinceWheel.setViewAdapter(newAdapter(names(mProvinces)));
		mProvinceWheel.setCurrentItem(0);
		// Filled by hand because the change listeners are attached only afterwards, so nothing
		// else would populate the city and district wheels at first.
		updateCities();

		mProvinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		mCityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDistricts();
			}
		});

		view.findViewById(R.id.dialog_address_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		view.findViewById(R.id.dialog_address_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				JSONObject province = mProvinces.optJSONObject(mProvinceWheel.getCurrentItem());
				JSONObject city = province.optJSONArray("city").optJSONObject(mCityWheel.getCurrentItem());
				// area holds plain strings, while province and city entries are objects carrying a
				// name.
				String district = city.optJSONArray("area").optString(mDistrictWheel.getCurrentItem());
				if (listener != null) {
					// Example: the second province, its first city and its third district arrive
					// as one array of three names in that order.
					listener.address(new String[] { province.optString("name"), city.optString("name"), district });
				}
			}
		});

		DialogFactory.showAtBottom(builder, mActivity);
	}

	/**
	 * 省变了：换成该省的市，回到第一个市
	 */
	private void updateCities() {
		JSONObject province = mProvinces.optJSONObject(mProvinceWheel.getCurrentItem());
		mCityWheel.setViewAdapter(newAdapter(names(province.optJSONArray("city"))));
		// Resetting to 0 keeps the city index inside the new province's list, which may be shorter
		// than the old one.
		mCityWheel.setCurrentItem(0);
		// Called directly rather than waiting for a city-change callback, so districts always
		// follow the new city.
		updateDistricts();
	}

	/**
	 * 市变了：换成该市的区，回到第一个区
	 */
	private void updateDistricts() {
		JSONObject province = mProvinces.optJSONObject(mProvinceWheel.getCurrentItem());
		JSONObject city = province.optJSONArray("city").optJSONObject(mCityWheel.getCurrentItem());
		JSONArray areas = city.optJSONArray("area");
		// Copied into a String array because the adapter is built from an array.
		String[] items = new String[areas.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = areas.optString(i);
		}
		mDistrictWheel.setViewAdapter(newAdapter(items));
		mDistrictWheel.setCurrentItem(0);
	}

	private ArrayWheelAdapter<String> newAdapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, items);
		adapter.setTextSize(16);
		return adapter;
	}

	private String[] names(JSONArray array) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			// Every entry must be an object with a name; the string becomes the wheel label.
			names[i] = array.optJSONObject(i).optString("name");
		}
		return names;
	}

	/**
	 * Reads the whole asset in 4 KB chunks and decodes it as UTF-8 only once at the end, so
	 * multi-byte characters split across chunks stay intact.
	 */
	private JSONArray loadAddress() {
		InputStream in = null;
		try {
			in = mActivity.getAssets().open(ADDRESS_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new JSONArray(new String(out.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any read or parse failure ends here with an empty array.
		return new JSONArray();
	}
}
