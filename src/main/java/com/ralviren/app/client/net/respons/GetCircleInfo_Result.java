/*
 * Status response wrapping a single Circle, null until a response supplies one.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;

public class GetCircleInfo_Result extends API_Result  {
	public Circle circle = null;
}
