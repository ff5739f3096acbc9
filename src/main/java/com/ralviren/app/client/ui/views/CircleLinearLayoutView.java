/*
 * Custom LinearLayout that, once inflated, binds its circle_listview child to a CircleItemAdapter
 * over a list that starts empty. The view must be inflated from XML, because the list and adapter
 * are made in onFinishInflate.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.ui.adapters.CircleItemAdapter;

import java.util.ArrayList;

public class CircleLinearLayoutView extends LinearLayout implements OnClickListener {
    private Context context;
    private final String TAG = "CircleLinearLayoutView";
    private ListView listView;
    /**
     * Backing list handed to the adapter. Changes to it show only after the adapter is notified.
     */
    private ArrayList<Circle> circles;
    private CircleItemAdapter adapter;

    public CircleLinearLayoutView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Requires a circle_listview child in the inflated layout, or setAdapter is called on null.
     */
    private void init(){
        listView = (ListView) findViewById(R.id.circle_listview);
        circles = new ArrayList<>();
        adapter = new CircleItemAdapter(context,circles);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }
}
