/*
 * Status response adding a circle_id string, empty until a response sets it.
 */
package com.ralviren.app.client.net.respons;

public class CreateCircle_Result extends API_Result{
    public String circle_id = "";
}
