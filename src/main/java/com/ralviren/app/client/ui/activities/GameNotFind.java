/*
 * Screen with three buttons: back closes it, add_game opens FindGameCirclesToAdd with a static
 * flag set, and set_fav_games opens AddGamesListActivity. Both launches finish this screen, so it
 * does not stay beneath the new one.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralviren.app.client.R;

/**
 * 
 * 游戏不存在<br>
 */
public class GameNotFind extends ZDMBaseActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private ImageButton rightBtn;
    private Button setFavGames;

    public static final String INTENT_CLOSE = "com.ralviren.app.client.ui.activities.GameNotFind.close";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_not_find);
        init();
    }

    private void init() {
        backBtn = (ImageButton) findViewById(R.id.back);
        rightBtn = (ImageButton) findViewById(R.id.add_game);
        setFavGames = (Button) findViewById(R.id.set_fav_games);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        setFavGames.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.add_game:
            addGameCircle();
            break;
        case R.id.set_fav_games:
            startGameSelector();
            break;
        default:
            break;
        }
    }

    public void addGameCircle() {
        // The static flag is set before the launch, so FindGameCirclesToAdd can read it when it
        // starts.
        FindGameCirclesToAdd.IS_FROM_NO_GAME = true;
        Intent intent = new Intent();
        intent.setClass(this, FindGameCirclesToAdd.class);
        startActivity(intent);
        finish();
    }

    private void startGameSelector() {
        Intent intent = new Intent();
        intent.setClass(this, AddGamesListActivity.class);
        startActivity(intent);
        finish();
    }
}
