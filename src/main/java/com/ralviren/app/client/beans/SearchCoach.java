/*
 * Holds coach search filters: coordinate, city code, date, sets of brands, car types and gear
 * types, a price range, and a valid-only flag that defaults to true.
 */
package com.ralviren.app.client.beans;

import java.util.HashSet;
import java.util.Set;

/**
 * 搜索教练的bean
 */

public class SearchCoach {
	
	public String coordinate = "";
	public String city_code = "";
	public String date = "";
	public Set<String> brand = new HashSet<String>();
	public Set<String> carType = new HashSet<String>();
	public Set<String> gear_type = new HashSet<String>();
	public boolean valid_only = true;
	public String price_range = "";
}
