/*
 * Status response holding a Circle list in gameCircleList, null until a response fills it.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;

import java.util.ArrayList;

public class GetGameRelatedCircles_Result extends API_Result   {
	public ArrayList<Circle> gameCircleList = null;
}
