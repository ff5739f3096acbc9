/*
 * Lets the user pick up to ten subjects from a grid of Game entries, then either returns the
 * choice to the caller or completes a pending registration with it. The selection lives in the
 * static tempList and is mirrored by each Game's isSelect flag in the static aLL_GAMES. Grid taps
 * flip the flag at once and post OBJ_OPERATION, whose handler updates tempList and redraws the
 * chip row. loadGames fills the grid from the local database, then from the network, and saves the
 * network result in the background. Completed rebuilds tempList from the flags, then finishes, or
 * registers when REGIST_DATA is set.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAllGames;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetGameList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.GameAdapter;
import com.ralviren.app.client.utils.AccountSaveUtils;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.SlidWordView;

import java.util.ArrayList;

/**
 * 学科列表<br>
 *
 * 用来给用户选择应该关注的学科
 */
public class GameList extends ZDMBaseActivity implements View.OnClickListener {
    /* 所有的游戏列表 */
    public static ArrayList<Game> aLL_GAMES;
    public static String TITLE_TEXT = "";
    public static int TITLE_RESOURCE = -1;
    /**
     * Reset to false on each onCreate and set to true only when Completed accepts the selection.
     * The back button leaves it false.
     */
    public static boolean NEED_FRESH = false;
    /**
     * When non-null, Completed submits this request with the chosen game ids instead of just
     * finishing. It is cleared after a successful registration.
     */
    public static API_Regist REGIST_DATA = null;

    /**
     * Shared selection list. Both remove overloads first clear isSelect on the aLL_GAMES entry
     * with the same game_id, so the grid stays in step. clear() and add() are not overridden and
     * leave the flags alone, which is why the back handler resets the flags itself.
     */
    public static ArrayList<Game> tempList = new ArrayList<Game>(){

        @Override
        public Game remove(int index) {
            // The entry is looked up before super.remove, while tempList.get(index) is still
            // valid. Only the first id match in aLL_GAMES is cleared.
            for (int i = 0; i < aLL_GAMES.size(); i++) {
                if (aLL_GAMES.get(i).game_id
                        .equals(tempList.get(index).game_id)) {
                    aLL_GAMES.get(i).isSelect = false;
                    break;
                }
            }
            return super.remove(index);
        }

        @Override
        public boolean remove(Object object) {
            for (int i = 0; i < aLL_GAMES.size(); i++) {
                // The argument is cast to Game, so any other type throws ClassCastException before
                // anything is removed.
                if (aLL_GAMES.get(i).game_id.equals(((Game) object).game_id)) {
                    aLL_GAMES.get(i).isSelect = false;
                    break;
                }
            }
            return super.remove(object);
        }
        
    };

    /*
     * handler
     */
    public static final int OBJ_OPERATION = 0;
    public static final int SAVE_GAMES = 1;

    private GridView gridView;
    private GameAdapter adapter;
    private LinearLayout selectedGamesContainer;
    private Button button;
    private ImageButton back;
    private SlidWordView slidWordView;
    private TextView textView;
    private Context context;
    /**
     * Snapshot of tempList taken on entry. The back button restores it to undo this visit's
     * changes.
     */
    public ArrayList<Game> historyList;

    /**
     * Created on the thread that constructs the activity, so its messages run on the UI thread
     * after the posting click has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case OBJ_OPERATION:
                Bundle bundle = msg.getData();
                int index = bundle.getInt("index");
                String mode = bundle.getString("mode");
                // A select appends the same Game object that aLL_GAMES holds. Its flag was already
                // flipped by the click listener.
                if (mode.equals("select")) {
                    tempList.add(aLL_GAMES.get(index));
                } else if (mode.equals("unselect")) {
                    // Removing by index goes through the overridden remove(int), which clears the
                    // flag again. This has no further effect, because the listener already cleared
                    // it.
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).game_id.equals(aLL_GAMES.get(index).game_id)) {
                            tempList.remove(i);
                        }
                    }
                }
                addSelectedGameView();
                break;
            case SAVE_GAMES:
                // The database write runs off the UI thread and is handed the shared aLL_GAMES
                // list itself.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        DBManager.getInstance().saveGames(aLL_GAMES);
                    }
                }).start();
                break;
            default:
                break;
            }
        }
    };
    private AccountSaveUtils accountSaveUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_list);
        historyList = new ArrayList<Game>();
        // The snapshot must be taken before anything on this screen changes tempList.
        historyList.addAll(tempList);
        context = this;
        NEED_FRESH = false;
        // init always leaves aLL_GAMES empty, because it creates or clears the list. The following
        // check therefore always holds, and loadGames runs on every creation.
        init();
        if (aLL_GAMES == null || aLL_GAMES.size() == 0) {
            loadGames();
        }
    }

    private void init() {
        // Clearing instead of reassigning keeps the same list object the adapter is built on, so
        // later fills show up in the grid.
        if (aLL_GAMES == null) {
            aLL_GAMES = new ArrayList<Game>();
        } else {
            aLL_GAMES.clear();
        }
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new GameAdapter(context, aLL_GAMES);
        gridView.setAdapter(adapter);
        button = (Button) findViewById(R.id.completed);
        selectedGamesContainer = (LinearLayout) findViewById(R.id.selected_game_container);
        back = (ImageButton) findViewById(R.id.back);
        button.setOnClickListener(this);
        back.setOnClickListener(this);
        // Shows chips, or the placeholder, for whatever tempList holds on entry, before any games
        // load.
        addSelectedGameView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3) {
                // The limit blocks only new selections. With ten selected, tapping an item that is
                // already selected still deselects it.
                if (tempList.size() >= 10 && !aLL_GAMES.get(position).isSelect) {
                    showShortToast("最多只能选择10个学科领域!");

                } else {
                    // The flag and the item's colours change immediately. tempList is updated
                    // later, when the handler processes the message.
                    aLL_GAMES.get(position).isSelect = !aLL_GAMES.get(position).isSelect;
                    Message message = new Message();
                    message.what = OBJ_OPERATION;
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    TextView disciplineText = (TextView) view
                            .findViewById(R.id.name);
                    RelativeLayout disciplineItem = (RelativeLayout) view
                            .findViewById(R.id.disciplineItem);
                    Resources resource = getBaseContext()
                            .getResources();
                    // Selected items get a red border and red text; unselected ones get the plain
                    // border and dim grey text.
                    if (aLL_GAMES.get(position).isSelect) {
                        bundle.putString("mode", "select");
                        disciplineItem
                                .setBackgroundResource(R.drawable.shape_border_radius_red);
                        ColorStateList csl = resource
                                .getColorStateList(R.color.red);
                        disciplineText.setTextColor(csl);
                    } else {
                        bundle.putString("mode", "unselect");
                        disciplineItem
                                .setBackgroundResource(R.drawable.shape_border_radius);
                        ColorStateList csl = resource
                                .getColorStateList(R.color.dimgray);
                        disciplineText.setTextColor(csl);
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void addSelectedGameView() {
        // The chip row is rebuilt only while fewer than six games are selected. At six or more it
        // keeps its previous contents. Example: selecting a sixth game leaves the five earlier
        // chips shown.
        if (tempList != null && tempList.size() < 6) {
            // An empty selection shows a single placeholder label instead of chips.
            if (tempList.size() == 0) {
                selectedGamesContainer.removeAllViews();
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int mar = R_CommonUtils.dip2px(context, 5);
                params.setMargins(mar, 0, mar, 0);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.chat_date_bg);
                textView.setText("请选择学科进行添加！");
                selectedGamesContainer.addView(textView);
            } else {
                selectedGamesContainer.removeAllViews();
                for (int i = 0; i < tempList.size(); i++) {
                    addGames(tempList.get(i));
                }
            }
        }
    }

    /**
     * Adds one chip for game. Tapping the chip deselects the game in both tempList and the grid,
     * then redraws the row.
     */
    private void addGames(final Game game) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int mar = R_CommonUtils.dip2px(context, 5);
        params.setMargins(mar, 0, mar, 0);
        textView.setLayoutParams(params);
        textView.setBackgroundResource(R.drawable.chat_date_bg);
        textView.setText(game.game_name);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).game_id.equals(game.game_id)) {
                        // remove(int) on tempList already clears the matching flag. The loop below
                        // clears it again and refreshes the grid.
                        tempList.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < aLL_GAMES.size(); i++) {
                    if (aLL_GAMES.get(i).game_id.equals(game.game_id)) {
                        aLL_GAMES.get(i).isSelect = false;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                addSelectedGameView();
            }
        });
        selectedGamesContainer.addView(textView);
        adapter.notifyDataSetChanged();
    }

    private void loadGames() {
        // The local copy is loaded first, so the grid has content while the network request runs.
        aLL_GAMES.addAll(DBManager.getInstance().getAllGames());
        if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
        }
        if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
            // Restores selection flags by matching game_id rather than identity, because the
            // loaded objects may not be the ones tempList holds. This costs size(aLL_GAMES) ×
            // size(tempList) comparisons.
            for (int i = 0; i < aLL_GAMES.size(); i++) {
                Game g1 = aLL_GAMES.get(i);
                if (tempList != null && tempList.size() > 0) {
                    for (int j = 0; j < tempList.size(); j++) {
                        Game g2 = tempList.get(j);
                        if (g1.game_id.equals(g2.game_id)) {
                            aLL_GAMES.get(i).isSelect = true;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        final API_GetAllGames reqAllGames = new API_GetAllGames();
        // Fetches the full game list, showing the loadings_game_list text. On success the result
        // replaces the local copy.
        new NetworkAsyncTask(context, 102, reqAllGames,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                    }

                    @Override
                    public void onResult(Object result) {
                        GetGameList_Result gameResult = (GetGameList_Result) result;
                        if (gameResult != null && gameResult.gameList != null) {
                            // Clears and refills the same list so the adapter keeps seeing it.
                            // Selections are then re-marked the same way as for the local copy.
                            if (aLL_GAMES == null) {
                                aLL_GAMES = new ArrayList<Game>();
                            }
                            aLL_GAMES.clear();
                            aLL_GAMES.addAll(gameResult.gameList);
                            if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
                                for (int i = 0; i < aLL_GAMES.size(); i++) {
                                    Game g1 = aLL_GAMES.get(i);
                                    if (tempList != null && tempList.size() > 0) {
                                        for (int j = 0; j < tempList.size(); j++) {
                                            Game g2 = tempList.get(j);
                                            if (g1.game_id.equals(g2.game_id)) {
                                                aLL_GAMES.get(i).isSelect = true;
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Persisting is posted through the handler, which starts the
                            // background save.
                            handler.sendEmptyMessage(SAVE_GAMES);
                        }
                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);
                    }
                }, getString(R.string.loadings_game_list), true).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            // clear() does not go through the overridden removes, so the flags are reset by hand
            // before the snapshot is restored. The next onCreate re-marks flags from tempList in
            // loadGames.
            tempList.clear();
            for (int i = 0; i < aLL_GAMES.size(); i++) {
                aLL_GAMES.get(i).isSelect = false;
            }
            tempList.addAll(historyList);
            finish();
            break;
        case R.id.completed:
            // The confirmed selection is rebuilt from the flags in aLL_GAMES order, replacing
            // tempList's previous order.
            tempList.clear();
            for (int i = 0; i < aLL_GAMES.size(); i++) {
                if (aLL_GAMES.get(i).isSelect)
                    tempList.add(aLL_GAMES.get(i));
            }
            // With more than ten, the screen stays open and NEED_FRESH is left unchanged.
            if (tempList.size() > 10) {
                showLongToast("最多只能选择10个学科领域");
            } else {
                NEED_FRESH = true;
                if (REGIST_DATA == null) finish(); else startRegist(); // 只选学科时返回给调用者
            }
            break;

        default:
            break;
        }
    }

    private void startRegist() {
        tempList = tempList;
        // With no games selected, game_ids keeps whatever value REGIST_DATA already had.
        if (tempList.size() > 0) {
            String[] games = new String[tempList.size()];
            for (int i = 0; i < tempList.size(); i++) {
                games[i] = tempList.get(i).game_id;
            }
            REGIST_DATA.game_ids = games;
        }
        // Commune ids are taken from the static Regist.COMMUNE_OBJ only when one is set.
        if (Regist.COMMUNE_OBJ != null) {
            REGIST_DATA.commune_ids = Regist.COMMUNE_OBJ.comid;
        }
        new NetworkAsyncTask(context, 103, REGIST_DATA,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                    }

                    @Override
                    public void onResult(Object result) {
                        // The response is taken as the logged-in user and persisted before the
                        // following steps read it.
                        UserCache.USER_DATA = (Login_Result) result;
                        UserCache.saveUser(context);
                        UserInfo.loadUserInfoFromLoginResult(UserCache.USER_DATA).saveUserInfoToCache(); // 之后的请求用它的authCode
                        accountSaveUtils = AccountSaveUtils
                                .getInstance(context);
                        // The account name is read from REGIST_DATA here, before REGIST_DATA is
                        // nulled below.
                        accountSaveUtils.writeSharedPreference("account",
                                REGIST_DATA.userName);
                        // Clearing it makes any later Completed press simply finish.
                        REGIST_DATA = null;
                        Intent intent = new Intent();
                        intent.setClass(context,
                                RelationRecommend.class);
                        context.startActivity(intent);
                        context.sendBroadcast(new Intent("com.ralviren.app.client.page.close"));
                        GameList.this.finish();
                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);
                    }
                }, getString(R.string.loadings_regist), true).execute();
    }

}
