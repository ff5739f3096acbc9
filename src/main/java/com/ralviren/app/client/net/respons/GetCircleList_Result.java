/*
 * Status response holding a Circle list in circlesInfo, null when not filled.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;

import java.util.ArrayList;

public class GetCircleList_Result extends API_Result {
	public ArrayList<Circle> circlesInfo = null;;

}
