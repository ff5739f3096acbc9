/*
 * Status response holding a PubSharePhotoResult list in circles, null by default.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.PubSharePhotoResult;

import java.util.ArrayList;

public class PubSharePhot_Result extends API_Result {
    public ArrayList<PubSharePhotoResult> circles = null;
}
