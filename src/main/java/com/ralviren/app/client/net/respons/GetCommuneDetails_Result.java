/*
 * Status response wrapping one Commune; the field has no initializer, so it starts null.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Commune;

/**
 * 获取部落部落信息
 */
public class GetCommuneDetails_Result extends API_Result {
    public Commune commune;
}
