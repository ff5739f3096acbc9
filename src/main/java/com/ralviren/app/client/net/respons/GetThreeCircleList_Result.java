/*
 * Status response with three separate Circle lists, communeCircles, GameCircles and JoyCircles,
 * each null until it is filled.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;

import java.util.ArrayList;

public class GetThreeCircleList_Result extends API_Result {
	public ArrayList<Circle> communeCircles = null;
	public ArrayList<Circle> GameCircles = null;
	public ArrayList<Circle> JoyCircles = null;
	
}
