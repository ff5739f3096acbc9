/*
 * On each broadcast, empties the static runTimeRec queue from its head and sends every record as a
 * separate request through NetworkAsyncTask. Nothing is sent while Login.OFF_LINE is set, and
 * queued records then wait for a later broadcast.
 */
package com.ralviren.app.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviren.app.client.beans.RunTimeRec;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.ui.activities.API_RunTimeRec;
import com.ralviren.app.client.ui.activities.Login;

import java.util.ArrayList;
import java.util.List;

public class RunTimeRecordReceiver extends BroadcastReceiver {
    public static List<RunTimeRec> runTimeRec = new ArrayList<RunTimeRec>();
    API_RunTimeRec api_runtime = new API_RunTimeRec();
    @Override
    public void onReceive(final Context context, Intent intent) {

        if (Login.OFF_LINE) {
            return;
        }
        // The size is read once, so exactly c records are taken; records appended after this read
        // stay queued until the next broadcast.
        int c = runTimeRec.size();
        if (c == 0) {
            return;
        }
        for (int i = 0; i < c; i++) {
            api_runtime = new API_RunTimeRec(); // 每条记录各用一个请求（请求在后台线程才读取字段）
            api_runtime.flag = runTimeRec.get(0).flag;
            api_runtime.page = runTimeRec.get(0).page;
            api_runtime.runTime = runTimeRec.get(0).runTime;
            // Removing the head after copying it makes get(0) point at the next oldest record on
            // the following pass.
            runTimeRec.remove(0);
            // The callbacks are empty and the record is already removed, so a failed send is not
            // queued again.
            new NetworkAsyncTask(context, 800, api_runtime, new NetworkAsyncTask.OnNetworkResult() {
                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object obj) {
                }

                @Override
                public void onException(API_Result ex) {
                }
            }, "", false).execute();
        }

    }
}
