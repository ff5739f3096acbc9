/*
 * Builds the parameters for a paged coach search with no authCode. page and size are always sent;
 * when coachSearch is set, each filter adds its pair only if it holds a value, and with
 * coachSearch null the request carries paging alone.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.SearchCoach;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetNearByCoaches extends RequestAPI {
	
	public String page = "";
	public String size = "50";
	public SearchCoach coachSearch = null;

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "search.index"));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		// An empty string or a false flag leaves its key out entirely instead of sending a blank.
		// The string filters and gear_type must be non-null here, since equals and size are called
		// on them directly.
		if(coachSearch != null){
			//按城市
			if(!coachSearch.city_code.equals(""))
				params.add(new BasicNameValuePair("city_code",coachSearch.city_code));
			//按经纬度
			if(!coachSearch.coordinate.equals(""))
				params.add(new BasicNameValuePair("coordinate",coachSearch.coordinate));
			//价格区间
			if(!coachSearch.price_range.equals(""))
				params.add(new BasicNameValuePair("price_range",coachSearch.price_range));
			//仅注册教练
			if(coachSearch.valid_only)
				params.add(new BasicNameValuePair("valid_only","true"));
			//自动挡 手动挡
			if(coachSearch.gear_type.size() > 0){
				// Each gear type adds its own "gear_type[]" pair, so a list of two entries yields
				// two pairs with the same key, in list order.
				for(String type : coachSearch.gear_type)
					params.add(new BasicNameValuePair("gear_type[]",type));
			}
			//可接单的时间
			if(!coachSearch.date.equals(""))
				params.add(new BasicNameValuePair("date",coachSearch.date));
			
		}
		return params;
	}

}
