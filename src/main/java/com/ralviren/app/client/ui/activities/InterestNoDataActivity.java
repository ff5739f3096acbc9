/*
 * Shows the screen for a user with no interest circles, offering back, search-circle and
 * create-circle buttons. onCreate hides the title bar, inflates the layout and routes all three
 * buttons to this activity's onClick, which dispatches by view id.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralviren.app.client.R;

/**
 * 主页兴趣页面，无圈子数据时
 */
public class InterestNoDataActivity extends ZDMBaseActivity implements View.OnClickListener {

    private Context context;
    private ImageButton backBtn;
    private Button findCommune, createCommune;//搜索、创建圈子

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interest_not_find);
        // Kept so the click handlers can start the next activity from it.
        context = this;
        init();
    }

    private void init() {
        backBtn = (ImageButton) findViewById(R.id.back);
        findCommune = (Button) findViewById(R.id.find_commune);
        createCommune = (Button) findViewById(R.id.create_commune);
        backBtn.setOnClickListener(this);
        findCommune.setOnClickListener(this);
        createCommune.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.find_commune://搜索圈子
                findCommune();
                break;
            case R.id.create_commune://创建圈子
                createCommune();
                break;

        }
    }

    //搜索圈子
    private void findCommune() {
        Intent intent = new Intent();
        intent.setClass(context, SearchInterestCircleActivity.class);
        context.startActivity(intent);
        // Finishing after the launch drops this screen from the back stack, so back from search
        // skips it.
        finish();
    }

    private void createCommune() {
        Intent intent = new Intent();
        intent.setClass(context, CreateInterestCircleActivity.class);
        context.startActivity(intent);
        // Same as search: this screen is closed once creation opens.
        finish();
    }

}
