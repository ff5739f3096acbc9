/*
 * Status response with a string total and a Commune list that starts null.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Commune;

import java.util.ArrayList;

public class GetResponseCommuneList_Result extends API_Result {
	public String total = "";
	public ArrayList<Commune> communes = null;
}
