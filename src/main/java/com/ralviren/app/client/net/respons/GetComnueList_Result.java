/*
 * Status response with a Commune list in communeinfos, null by default, and a total starting at
 * -1.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Commune;

import java.util.ArrayList;

public class GetComnueList_Result extends API_Result {
	public ArrayList<Commune> communeinfos = null;;
	public int total = -1;
}
