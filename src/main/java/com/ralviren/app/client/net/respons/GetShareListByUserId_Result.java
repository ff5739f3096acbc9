/*
 * Status response holding a ShareEntity list and a separate single ShareEntity, each null by
 * default, plus a string total.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.ShareEntity;

import java.util.ArrayList;

public class GetShareListByUserId_Result extends API_Result {
    public ArrayList<ShareEntity> shareEntities = null;
    public ShareEntity shareEntitie = null;
    public String total = "";
}
