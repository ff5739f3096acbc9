/*
 * Builds the parameters for search.index from a coordinate and a date, plus optional filters. Each
 * brand and gear type becomes its own repeated array-style pair, valid_only is sent as "1" only
 * when true, and price_range is sent whenever it is not null.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CoachSearch extends RequestAPI{

	public String coordinate = "";
	public String date = "";
	public Set<String> brand;
	public Set<String> gear_type;
	public boolean valid_only = false;
	public String price_range = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "search.index"));
		params.add(new BasicNameValuePair("coordinate", coordinate));
		params.add(new BasicNameValuePair("date", date));
		// A null or empty set adds nothing. Brands {"a","b"} yield two brand[] pairs, in the set's
		// iteration order.
		if (brand != null) {
			for (String s : brand) {
				params.add(new BasicNameValuePair("brand[]", s));
			}
		}
		if (gear_type != null) {
			for (String s : gear_type) {
				params.add(new BasicNameValuePair("gear_type[]", s));
			}
		}
		// When false, the key is left out rather than sent as "0".
		if (valid_only) {
			params.add(new BasicNameValuePair("valid_only", "1"));
		}
		if (price_range != null) {
			params.add(new BasicNameValuePair("price_range", price_range));
		}
		
		return params;
	}

}
