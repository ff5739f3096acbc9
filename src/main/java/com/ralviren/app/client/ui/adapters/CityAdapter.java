/*
 * Reuses ProvinceAdapter's behaviour unchanged for an array of city names.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;

/**
 * 某省份下的城市列表，显示方式同省份列表
 */
public class CityAdapter extends ProvinceAdapter {

	public CityAdapter(Context context, String[] citys) {
		super(context, citys);
	}
}
