/*
 * Status response holding a Circle list in circles, null until filled.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;

import java.util.ArrayList;

public class GetRecommendInterest_Result extends API_Result   {
    public ArrayList<Circle> circles = null;
}
