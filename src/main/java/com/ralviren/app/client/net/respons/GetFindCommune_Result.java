/*
 * Status response holding a Commune list, null by default, with the total kept as text.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Commune;

import java.util.ArrayList;

public class GetFindCommune_Result  extends API_Result{
	public ArrayList<Commune> communes = null;
	public String total = "";
}
