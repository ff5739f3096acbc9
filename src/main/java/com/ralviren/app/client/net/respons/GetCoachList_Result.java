/*
 * Status response holding a CoachCar list, null by default, with the total kept as a string.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.CoachCar;

import java.util.ArrayList;

public class GetCoachList_Result extends API_Result  {
	public ArrayList<CoachCar> coachCarArrayList = null;
	public String total = "";
}
