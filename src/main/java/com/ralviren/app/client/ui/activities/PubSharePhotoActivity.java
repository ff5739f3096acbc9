/*
 * Screen for composing a text post, attaching up to nine pictures and choosing target circles
 * before publishing it. The photo dialog reports a camera or gallery choice through the handler.
 * Each returned picture is re-encoded as a JPEG in a temporary directory, and its bare file name
 * goes into fileNames, which drives the photo grid. On confirm, a non-empty fileNames is uploaded
 * first and the returned fids are joined for the share request; otherwise the share goes out
 * without pictures. Circle ids come from cached user circles unless the circle picker returns a
 * selection, while an emoji pager, keyboard buttons and a touch interceptor decide which input
 * panel is visible.
 */
package com.ralviren.app.client.ui.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.R_MultiHeaderUploader;
import com.ralviren.app.client.net.R_MultiHeaderUploader.OnUpLoadListener;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_ShareToCircle;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;
import com.ralviren.app.client.ui.views.PhotoDialog;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.ResizeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 发布信息(分享服务) 带图片 ， 圈子选择
 */
public class PubSharePhotoActivity extends ZDMBaseActivity implements OnClickListener {
    
    private ImageView I_add;// 添加按钮
    private View btn_ll;
    private Context context;
    
    private GridView mGridView;
    private PhotoAdapter mPhotoAdapter;
    private ImageView btnkey;
    private View btnkeyRel;
    
    /**
     * Allocated together on the first ACTION_DOWN in dispatchTouchEvent and refilled on every
     * later down event, so no Rect is created per touch.
     */
    private Rect mRect, mRect1, mRect2;
    
    private View mPubRangeRl;
    /* 选中的圈子id数组 */
    private ArrayList<String> selectArray;
    private TextView mTextNumTextView;
    private TextView mShareScopeTv;
    
    private EditText mEditSignNameText;
    private ImageButton mBackButton;
    private Button mSureButton;
    
    private R_MultiHeaderUploader fileUploader; // 批量上传
    
    private InputMethodManager imm;
    
    private RelativeLayout toolsContainer;
    private ImageView deleteExpress;
    private ViewPager viewPager;
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;
    private ArrayList<Expression> exp1;
    private ArrayList<Expression> exp2;
    private ImageView page0;
    private ImageView page1;
    
    /**
     * The counter label shows this limit minus the current length, so 12 typed characters display
     * 4988.
     */
    private int mTextNumMax = 5000; // 最大字数
    
    /* 选中的圈子信息 */
    public ArrayList<String> selectedCircleId = null;// 选中圈子id
    /**
     * Parallel to selectedCircleId; set only from the picker result and joined with spaces into
     * the scope label.
     */
    public ArrayList<String> selectedCircleName = null;
    // 在点击选择标签时，选中的圈子信息
    public ArrayList<String> selectedCircleName2 = null;
    /**
     * MediaStore row inserted just before the camera starts; the camera writes into it, and
     * onActivityResult falls back to it when the result intent carries no data URI.
     */
    private Uri photoUri = null;
    
    /**
     * Request codes that route onActivityResult; both picture codes share one handling path.
     */
    private final int TAKE_FROM_CAMERA = 10001;
    private final int TAKE_FROM_GALLERY = 10002;
    private final int SELECT_CIRCLE_ACTIVITY = 10003;
    
    /**
     * Set by initData from a cached circle of category "1", with the last such circle winning. It
     * keeps its initial value when none is cached, yet it is still added to both default id lists.
     */
    private String COMMUNE_CIRCLE_ID = "";
    
    private ArrayList<Circle> friendCircle = null;
    /**
     * Filled by initData from cached circles of category "2" (gameCircle) and "3" (favorCircle);
     * both feed the default id lists in initData, sendShareTheme and defaultSelectAll.
     */
    private ArrayList<Circle> gameCircle = null;
    private ArrayList<Circle> communeCircle = null;
    private ArrayList<Circle> favorCircle = null;
    
    /**
     * Message codes for the handler: BIGGER and SMALLER come from the resize listener, and
     * CLOSEKEY is posted 200 ms after the emoji button hides the keyboard.
     */
    private static final int BIGGER = 1;// 大
    private static final int SMALLER = 2;// 小
    private static final int CLOSEKEY = 3;// 显示表情面板
    
    /**
     * Bare names of saved pictures under IMG_SHARETEMP_PATH, in grid order; a non-empty list makes
     * confirm upload before sharing.
     */
    private ArrayList<String> fileNames = new ArrayList<String>();
    /**
     * Replaced on every showDialog call; closeDailog dismisses whichever instance it currently
     * holds.
     */
    private ZDMProgressDialog progressDialog;
    /**
     * Set only once a picture has been saved, so upload success deletes the temporary folder only
     * when this screen actually wrote to it.
     */
    private File dirFile = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: init binds the text field, imm and the photo grid that initBrowBtn
        // later uses, and initData only fills the lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_share_photo);
        context = this;
        init();
        initData();// 初始化相关数据
        initBrowBtn();
        
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected void onResume() {
        super.onResume();
    }
    
    // 初始化TextView数据
    private void initData() {
        
        // Also called again when the circle picker returns no ids, so every list is recreated here
        // to reset the default audience.
        friendCircle = new ArrayList<Circle>();
        gameCircle = new ArrayList<Circle>();
        communeCircle = new ArrayList<Circle>();
        favorCircle = new ArrayList<Circle>();
        
        selectArray = new ArrayList<String>();
        
        selectedCircleName2 = new ArrayList<String>();
        
        friendCircle.clear();
        communeCircle.clear();
        gameCircle.clear();
        favorCircle.clear();
        selectArray.clear();
        
        // Walks the cached user circles once and sorts them by cate_id; circles with any other
        // category are ignored.
        if ((UserCache.USER_DATA.circles != null) && (UserCache.USER_DATA.circles.size() > 0)) {
            for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2")) {
                    gameCircle.add(UserCache.USER_DATA.circles.get(i));
                }
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("1")) {
                    COMMUNE_CIRCLE_ID = UserCache.USER_DATA.circles.get(i).circle_id;// 社区的id
                }
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("3")) {
                    favorCircle.add(UserCache.USER_DATA.circles.get(i));
                }
            }
        }
        // Default order is the literal "1", the community id, then favorite ids, then game ids, so
        // two favorite circles and one game circle give five entries.
        selectArray.add("1");// 朋友圈
        selectArray.add(COMMUNE_CIRCLE_ID);
        for (int i = 0; i < favorCircle.size(); i++) {
            selectArray.add(favorCircle.get(i).circle_id);
        }
        for (int i = 0; i < gameCircle.size(); i++) {
            selectArray.add(gameCircle.get(i).circle_id);
        }
        
        // The caller receives this single-entry list on success unless a picker result replaced
        // it.
        selectedCircleName2.add("全部");
    }
    
    /************************************************************************** 主页信息 *******************************************************************************/
    private void init() {
        // Looks up the header and input views, keeps send disabled until there is content, and
        // attaches the length watcher and click handlers.
        mTextNumTextView = (TextView) findViewById(R.id.settings_sign_name_tip_num);
        mShareScopeTv = (TextView) findViewById(R.id.id_share_scope_tv);
        mPubRangeRl = findViewById(R.id.pub_range_rl);
        mEditSignNameText = (EditText) findViewById(R.id.settings_sign_name_edit_view);
        // Hides any soft keyboard when the screen opens.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditSignNameText.getWindowToken(), 0);
        mBackButton = (ImageButton) findViewById(R.id.settings_sign_name_back_button);
        mSureButton = (Button) findViewById(R.id.settings_sign_name_sure_button);
        // Send stays disabled and grey until non-blank text is typed or a picture is saved.
        mSureButton.setEnabled(false);
        mSureButton.setBackgroundResource(R.drawable.pub_share_grey);
        
        mGridView = (GridView) findViewById(R.id.gridview);
        mPhotoAdapter = new PhotoAdapter();
        mGridView.setAdapter(mPhotoAdapter);
        mEditSignNameText.setSelection(0);
        mTextNumTextView.setText("" + mTextNumMax);
        // onTextChanged keeps the counter and send button in step with the text, and
        // afterTextChanged trims input that grows beyond the limit.
        mEditSignNameText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置
            
            @Override
            public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                // Re-checks the whole text on each change: send is enabled when
                // R_CommonUtils.isEmpty says the text is not empty and disabled otherwise, even
                // while pictures are attached.
                mTextNumTextView.setText("" + (mTextNumMax - charSequence.length()));
                if (R_CommonUtils.isEmpty(mEditSignNameText.getText().toString())) {
                    mSureButton.setEnabled(false);
                    mSureButton.setBackgroundResource(R.drawable.pub_share_grey);
                }
                else {
                    mSureButton.setEnabled(true);
                    mSureButton.setBackgroundResource(R.drawable.pub_share_bg);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // When the held sequence is longer than the limit, a toast is shown, one character
                // before the cursor is cut, and the text and cursor are reset. For example, a
                // cursor at 5001 removes the character spanning 5000 to 5001.
                editStart = mEditSignNameText.getSelectionStart();
                editEnd = mEditSignNameText.getSelectionEnd();
                if (temp.length() > mTextNumMax) {
                    Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    mEditSignNameText.setText(s);
                    mEditSignNameText.setSelection(tempSelection);
                }
            }
        });
        mBackButton.setOnClickListener(this);
        mSureButton.setOnClickListener(this);
        mPubRangeRl.setOnClickListener(this);
    }
    
    // 完成点击事件
    @Override
    public void onClick(View v) {
        // Back closes the screen. Confirm uploads pictures first when any are attached, and
        // otherwise shares at once with null pictures. The scope row clears selectArray and opens
        // the circle picker for a result.
        switch (v.getId()) {
            case R.id.settings_sign_name_back_button:
                finish();
                break;
            case R.id.settings_sign_name_sure_button:
                if ((fileNames != null) && (fileNames.size() > 0)) {
                    multiPicUploading();
                }
                else {
                    sendShareTheme(null);
                }
                break;
            
            case R.id.pub_range_rl:// 选择圈子的范围
                selectArray.clear();
                Intent intent = new Intent();
                intent.setClass(this, PubSelectCirclesActivity.class);
                startActivityForResult(intent, SELECT_CIRCLE_ACTIVITY);
                break;
        }
    }
    
    /**
     * 从相机获取图片
     */
    public void getPicFromCapture() {
        // Does nothing unless external storage is mounted. The timestamp name only titles the
        // inserted MediaStore row, and that row's URI is passed as EXTRA_OUTPUT for the camera to
        // fill.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(APPSettings.IMG_SHARETEMP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File mCurrentPhotoFile = new File(APPSettings.IMG_SHARETEMP_PATH, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, mCurrentPhotoFile.getName());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, TAKE_FROM_CAMERA);
            
        }
    }
    
    /**
     * 生成照片文件名
     * 
     * @return
     */
    private String getPhotoFileName() {
        // The pattern quotes IMG as literal text, then adds an eight-digit date and a six-digit
        // time joined by underscores, and the .jpg suffix is appended afterwards.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
    /**
     * 从图库获取图片
     */
    private void getPicFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 相片类型
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_FROM_GALLERY);
    }
    
    // 显示选择相机和图库的dialog
    private void showChangePhoto() {
        // The dialog gets this activity's handler, so the user's choice comes back as a
        // SELECT_FROM_CAMERA or SELECT_FROM_GALLERY message; it is anchored to the bottom of the
        // window.
        PhotoDialog mPhotoDialog = new PhotoDialog(context, handler);
        mPhotoDialog.getWindow().setGravity(Gravity.BOTTOM);
        mPhotoDialog.show();
    }
    
    /**
     * 保存照片到sdcard
     * 
     * @param bm
     *            图片Bitmap
     * @throws IOException
     */
    private String savePic2SDCard(Bitmap bm) throws IOException {
        // When storage is not mounted, nothing is written or recorded and the empty initial name
        // is returned.
        String state = Environment.getExternalStorageState();
        String pngName = "";// 图片的URI
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The name is the current milliseconds followed by "pdl" with no extension; the full
            // path is the temp directory plus this name.
            String fileName1 = System.currentTimeMillis() + "pdl";
            // Enabling send here lets a post with pictures but no text be confirmed.
            mSureButton.setEnabled(true);
            mSureButton.setBackgroundResource(R.drawable.pub_share_bg);
            dirFile = new File(APPSettings.IMG_SHARETEMP_PATH);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            pngName = APPSettings.IMG_SHARETEMP_PATH + fileName1;
            File myCaptureFile = new File(pngName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Re-encodes the bitmap as JPEG at quality 80 and closes the stream before the name is
            // recorded.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            
            // The name is recorded only after the file is written, and the grid refresh then shows
            // the new thumbnail in front of the add tile.
            fileNames.add(fileName1);
            mPhotoAdapter.notifyDataSetChanged();
        }
        return pngName;
    }
    
    /**
     * 调用相机和图库后的处理
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, gallery or picker leaves all state
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_FROM_CAMERA:
                case TAKE_FROM_GALLERY:
                    Bitmap photo = null;
                    Uri uri = null;
                    // A gallery result supplies its URI in the intent data; a camera result
                    // usually does not, so the URI inserted in takePhoto is used instead.
                    try {
                        // 处理相册回调。
                        if (data != null && data.getData() != null) {
                            uri = data.getData();
                        }
                        
                        // 处理拍照回调。
                        if (uri == null) {
                            if (photoUri != null) {
                                uri = photoUri;
                            }
                        }
                        
                        // Resolves the content URI to a file path through the DATA column; if the
                        // column is missing, the path stays empty.
                        Cursor c2 = context.getContentResolver().query(uri, null, null, null, null);
                        c2.moveToFirst();
                        int code = c2.getColumnIndex(MediaStore.MediaColumns.DATA);
                        String photoTemp2 = "";
                        if (code != -1) {
                            photoTemp2 = c2.getString(code);
                        }
                        c2.close();
                        
                        if (uri != null) {
                            // Loads the bitmap from the resolved path through AsyncBitmapLoader,
                            // and savePic2SDCard then writes the temp copy and adds it to the
                            // grid.
                            photo = AsyncBitmapLoader.getInstance().getBitmapLessThan100K(photoTemp2);
                        }
                        savePic2SDCard(photo);
                    }
                    catch (Exception e) {
                        // Any exception in this path, such as a failed query or write, only shows
                        // a short failure toast.
                        Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case SELECT_CIRCLE_ACTIVITY:
                    // A non-empty id list replaces the ids and both name lists, and the names are
                    // joined with trailing spaces, so A and B display as "A B ". An empty or
                    // missing list makes initData rebuild the defaults and reset the returned
                    // names to the single default entry.
                    if (data.getStringArrayListExtra("idArray") != null && data.getStringArrayListExtra("idArray").size() > 0) {
                        selectedCircleId = data.getStringArrayListExtra("idArray");
                        selectedCircleName = data.getStringArrayListExtra("nameArray");
                        selectedCircleName2 = data.getStringArrayListExtra("nameArray2");
                        StringBuilder sb = new StringBuilder();
                        for (String ss : selectedCircleName) {
                            sb.append(ss + " ");
                        }
                        mShareScopeTv.setText(sb.toString());
                    }
                    else {
                        // 选中的圈子id为空
                        initData();
                    }
                    break;
            }
        }
    }
    
    /********************************************************************************** 多张图片上传 *****************************************************************************/
    /**
     * 多张照片上传，并且返回服务器接收到的图片fileid
     */
    public void multiPicUploading() {
        // The progress dialog opens before the upload starts, and both upload callbacks close it.
        showDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "uploader.uploadImage");
        map.put("authCode", UserCache.USER_DATA.authCode);
        try {
            fileUploader = new R_MultiHeaderUploader();
            // Sends every bare name in fileNames to BASE_URL, with the upload method name and the
            // cached authCode as extra fields.
            fileUploader.upload(UrlPool.BASE_URL, fileNames, map, new OnUpLoadListener() {
                
                @Override
                public void onUpLoadSuccess(String result) {
                    // The order on success is: parse the fids, close the progress dialog, send the
                    // share with them, then delete the temp folder when this screen created one.
                    String pics = parsePicJsonArray(result);// 服务器上fileid的信息
                    closeDailog();
                    sendShareTheme(pics);
                    if (dirFile != null) {
                        R_CommonUtils.deleteFoder(dirFile);
                    }
                    
                }
                
                @Override
                public void onUpLoadFail() {
                    // On failure, no share is sent; the pictures stay in fileNames, so confirming
                    // again retries the upload.
                    closeDailog();
                    showShortToast(R.string.share_theme_failed);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送带图片的分享话题
     */
    public void sendShareTheme(String pics) {
        // pics is either null (no pictures) or the comma-joined fid string from parsePicJsonArray.
        String content = mEditSignNameText.getText().toString().trim();
        API_ShareToCircle api_SignName = new API_ShareToCircle();
        api_SignName.content = content;
        api_SignName.pictures = pics;
        // If the picker never returned ids, this builds the same default order as initData: "1",
        // the community id, favorites, then games.
        if (selectedCircleId == null) {
            selectedCircleId = new ArrayList<String>();
            selectedCircleId.clear();
            selectedCircleId.add("1");
            selectedCircleId.add(COMMUNE_CIRCLE_ID);
            for (int i = 0; i < favorCircle.size(); i++) {
                selectedCircleId.add(favorCircle.get(i).circle_id);
            }
            for (int i = 0; i < gameCircle.size(); i++) {
                selectedCircleId.add(gameCircle.get(i).circle_id);
            }
        }
        
        // Copies the ids into a plain array in the same order for the request field.
        String[] strings = new String[selectedCircleId.size()];
        for (int i = 0; i < selectedCircleId.size(); i++) {
            strings[i] = selectedCircleId.get(i);
        }
        api_SignName.circle_ids = strings;
        
        // Runs the request with the loading message. Only a non-null result closes the screen; the
        // null and exception callbacks are empty, so the screen stays open and the user can retry.
        new NetworkAsyncTask(
                                context,
                                700,
                                api_SignName,
                                new OnNetworkResult() {
                                    
                                    @Override
                                    public void onResultNull() {
                                    }
                                    
                                    @Override
                                    public void onResult(Object result) {
                                        // Hands selectedCircleName2 back to the calling screen
                                        // under "nameArray2" before finishing.
                                        showShortToast(R.string.share_theme_success);
                                        // 点完成后,把选择圈子的信息传给上一页
                                        Intent data = new Intent();
                                        data.putStringArrayListExtra("nameArray2", selectedCircleName2);// 把圈子名字传回上一页
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                    
                                    @Override
                                    public void onException(API_Result obj) {
                                    }
                                },
                                R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }
    
    /**
     * 获取发布话题上传图片的id
     * 
     * @param src
     * @return 以逗号分隔的fid
     */
    public String parsePicJsonArray(String src) {
        // A null upload result yields null, which sendShareTheme passes as the pictures field.
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Expects a JSON array of objects and keeps only those that have a fid.
            JSONArray valueArray = new JSONArray(src);
            for (int i = 0; i < valueArray.length(); i++) {
                JSONObject pubObj = valueArray.getJSONObject(i);
                if (pubObj.has("fid")) {
                    // Every fid is followed by a comma, so fids a and b give "a,b,", and a parse
                    // error returns whatever was collected before it.
                    sb.append(pubObj.getString("fid") + ",");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    public void showDialog() {
        // Creates a new dialog with a fixed "..." message on each call.
        progressDialog = ZDMProgressDialog.createDialog(context);
        progressDialog.setMessage("...");
        progressDialog.show();
        
    }
    
    /**
     * 关闭进度条
     */
    public void closeDailog() {
        // Dismisses only a dialog that is still showing; a failure during dismiss is just printed.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 照相
     */
    private void takePhoto() {
        // This is the camera path the handler uses. Unlike getPicFromCapture, it skips the
        // storage-state check and also stamps DATE_TAKEN on the MediaStore row before the camera
        // fills it.
        File file = new File(APPSettings.IMG_SHARETEMP_PATH); // 照片保存路径
        if (!file.exists()) {
            file.mkdirs();
        }
        File mCurrentPhotoFile = new File(APPSettings.IMG_SHARETEMP_PATH, getPhotoFileName());
        // 打开拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 插入/拍照生成的文件
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, mCurrentPhotoFile.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, TAKE_FROM_CAMERA);
    }
    
    /**
     * Refills the existing selectedCircleId list in place with the default order, so the list must
     * already exist.
     */
    public void defaultSelectAll() {
        selectedCircleId.clear();
        selectedCircleId.add("1");
        selectedCircleId.add(COMMUNE_CIRCLE_ID);
        for (int i = 0; i < favorCircle.size(); i++) {
            selectedCircleId.add(favorCircle.get(i).circle_id);
        }
        for (int i = 0; i < gameCircle.size(); i++) {
            selectedCircleId.add(gameCircle.get(i).circle_id);
        }
    }
    
    /************************************************************************************** 表情加载 **********************************************************************************/
    
    public void initBrowBtn() {
        // Needs imm and mEditSignNameText from init, so it must run after init.
        I_add = (ImageView) findViewById(R.id.btnbrow); // 更多
        btnkey = (ImageView) findViewById(R.id.btnkey); // 键盘
        btnkeyRel = findViewById(R.id.btnkey_rl);
        toolsContainer = (RelativeLayout) findViewById(R.id.tools_container);
        // The emoji panel starts hidden and appears only through the CLOSEKEY message.
        toolsContainer.setVisibility(View.GONE);
        btn_ll = findViewById(R.id.btn_pub_brow_ll);
        // Tapping the keyboard row hides both the emoji panel and the row itself.
        btnkeyRel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                toolsContainer.setVisibility(View.GONE);
                btnkeyRel.setVisibility(View.GONE);
            }
        });
        // This row hides the keyboard, the panel and itself; the SMALLER resize message shows it
        // again.
        btn_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                toolsContainer.setVisibility(View.GONE);
                btn_ll.setVisibility(View.GONE);
            }
        });
        deleteExpress = (ImageView) findViewById(R.id.delete_express);
        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        // Both expression pages must be loaded before initViewPager, because the grid adapters and
        // click handlers read exp1 and exp2.
        exp1 = ExpressionFactory.getExpressionList(0);
        exp2 = ExpressionFactory.getExpressionList(1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();
        // Switches from emojis to typing: the text field is focused, the keyboard is shown, the
        // panel is hidden, and the keyboard row is kept visible.
        btnkey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditSignNameText.requestFocus();
                imm.showSoftInput(mEditSignNameText, 0);
                toolsContainer.setVisibility(View.GONE);
                btnkeyRel.setVisibility(View.VISIBLE);
            }
        });
        // Hides the keyboard, then shows the panel through CLOSEKEY after 200 ms, and only when
        // the panel is currently hidden.
        I_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (toolsContainer.getVisibility() == View.GONE) {
                    handler.sendEmptyMessageDelayed(CLOSEKEY, 200);
                }
            }
        });
        // Tapping the text field while the panel is open closes the panel.
        mEditSignNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);
                }
            }
            
        });
        deleteExpress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that ends in "]" and contains a "[" loses everything from the last "[" on,
                // so "hi[smile]" becomes "hi". Other non-empty text loses one character, and empty
                // text is left alone. In both cases the cursor is moved to the end.
                String str = mEditSignNameText.getText().toString();
                // 以"]"结尾且前面有"["时按整个表情删除
                if (str.length() > 0 && str.lastIndexOf("]") == str.length() - 1 && str.lastIndexOf("[") != -1) {
                    int index = str.lastIndexOf("[");
                    str = str.substring(0, index);
                    Log.i("AAA", "str = " + str);
                    mEditSignNameText.setText(str);
                    mEditSignNameText.setSelection(str.length());
                }
                else if (str.length() > 0) {
                    str = str.substring(0, str.length() - 1);
                    Log.i("AAA", "str = " + str);
                    mEditSignNameText.setText(str);
                    mEditSignNameText.setSelection(str.length());
                }
            }
        });
        
        // A shrinking height sends SMALLER, which shows btn_ll; any other resize sends BIGGER,
        // which hides it.
        ResizeLayout layout = (ResizeLayout) findViewById(R.id.edtInputBox_ll);
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    handler.sendEmptyMessage(SMALLER);
                }
                else {
                    handler.sendEmptyMessage(BIGGER);
                }
            }
        });
    }
    
    /**
     * 加载表情
     */
    private void initViewPager() {
        // Builds two emoji pages from the same grid layout, each with its own adapter and a
        // transparent selector.
        LayoutInflater inflater = LayoutInflater.from(context);
        grids = new ArrayList<GridView>();
        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter simpleAdapter = new ExpressionAdapter(context, exp1);
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Appends the tapped expression's code at the end of the text, not at the cursor,
                // and the length watcher counts it like typed text.
                mEditSignNameText.append(exp1.get(arg2).code);
            }
        });
        grids.add(gView1);
        gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter simpleAdapter2 = new ExpressionAdapter(context, exp2);
        gView2.setAdapter(simpleAdapter2);
        gView2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mEditSignNameText.append(exp2.get(arg2).code);
            }
        });
        
        grids.add(gView2);
        
        // The pages are the two prebuilt grids. instantiateItem attaches a grid and returns it as
        // the page key, isViewFromObject compares by identity, and destroyItem detaches it again.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
            
            public int getCount() {
                return grids.size();
            }
            
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(grids.get(arg1));
            }
            
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(grids.get(arg1));
                return grids.get(arg1);
            }
        };
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            }
        });
        // The page listener moves the focused indicator between page0 and page1.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }
    
    // 按键按下时若表情面板显示则先隐藏
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key-down while the emoji panel is visible only hides the panel and consumes the event;
        // otherwise the case falls through so the default key handling runs.
        boolean flag;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);
                    flag = true;
                    break;
                }
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        // 若此事件不是所期望的，则交给上一层
        return flag;
    }
    
    // 触屏时，关闭键盘的回调事件处理，如果要在某个位置处理softkeyboard事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the text field, the btn_ll row and the emoji panel, the keyboard and
        // all three input rows are hidden. The event is still dispatched normally in every case.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRect == null) {
                    mRect = new Rect();
                    mRect1 = new Rect();
                    mRect2 = new Rect();
                }
                // Hit rects are refreshed on every press because the views' visibility and layout
                // change as panels open and close.
                mEditSignNameText.getHitRect(mRect);
                btn_ll.getHitRect(mRect1);// 点击闲藏键盘Rectangle大小
                toolsContainer.getHitRect(mRect2);// 表情包容器的大小
                
                // 使EditText触发一次单击事件
                if (mRect.contains(x, y)) {
                    // Presses inside these areas return early so their own click handlers can
                    // still run without the panels being closed first.
                    return super.dispatchTouchEvent(ev);
                }
                
                if (mRect1.contains(x, y)) {
                    return super.dispatchTouchEvent(ev);
                }
                
                if (mRect2.contains(x, y)) {
                    return super.dispatchTouchEvent(ev);
                }
                
                imm.hideSoftInputFromWindow(mEditSignNameText.getWindowToken(), 0);
                
                toolsContainer.setVisibility(View.GONE);
                btn_ll.setVisibility(View.GONE);
                btnkeyRel.setVisibility(View.GONE);
                
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Handles only pages 0 and 1, matching the two grids in initViewPager; the scroll callbacks
     * just print progress.
     */
    class GuidePageChangeListener implements OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int state) {
            System.out.println("页面滚动" + state);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("换页了" + arg0);
        }
        
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                    page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
                    break;
                case 1:
                    page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                    page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
                    break;
            }
        }
        
    }
    
    /**
     * 处理拍照、选图以及界面显示的消息
     */
    Handler handler = new Handler() {
        // Runs on the looper of the thread that constructs the activity, so the dialog choices and
        // resize messages all touch views on that thread.
        @Override
        public void handleMessage(Message msg) {
            // Camera and gallery codes come from PhotoDialog; the other three codes come from this
            // class.
            switch (msg.what) {
                case PhotoDialog.SELECT_FROM_CAMERA:
                    takePhoto();
                    break;
                case PhotoDialog.SELECT_FROM_GALLERY:
                    getPicFromGallery();
                    break;
                case BIGGER:
                    btn_ll.setVisibility(View.GONE);
                    break;
                case SMALLER:
                    btn_ll.setVisibility(View.VISIBLE);
                    break;
                case CLOSEKEY:
                    btnkeyRel.setVisibility(View.VISIBLE);
                    toolsContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    
    /**
     * 图片管理
     * 
     */
    class PhotoAdapter extends BaseAdapter {
        
        public PhotoAdapter() {
        }
        
        @Override
        public int getCount() {
            // Zero pictures give one cell (the add tile), one to eight give n+1 cells, and nine or
            // more give nine cells, so three pictures show four cells and nine pictures leave no
            // add tile.
            int count = 9;
            if (fileNames.size() == 0) {
                count = 1;
            }
            else if (fileNames.size() > 0 && fileNames.size() < 9) {
                count = fileNames.size()+1;
            }
            return count;
        }
        
        @Override
        public Object getItem(int position) {
            // Only picture positions have an entry in fileNames.
            return fileNames.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses a cell through its tagged holder; the delete badge starts hidden on each
            // newly inflated cell.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.pub_photo_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.pub_photo_iv);
                holder.del = (ImageView) convertView.findViewById(R.id.pub_photo_del);
                holder.del.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell just after the last picture is the add tile, which shows the default icon
            // and never a delete badge.
            if ((position == fileNames.size()) && (fileNames.size() < 10)) {
                holder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_manager_icon));
                holder.del.setVisibility(View.GONE);
            }
            else {
                String imageUrl = fileNames.get(position);
                // Thumbnails are loaded from the temp directory plus the stored bare name.
                holder.icon.setImageBitmap(AsyncBitmapLoader.getInstance().loadLocalImg(APPSettings.IMG_SHARETEMP_PATH + imageUrl));
            }
            
            // Listeners are re-attached on every bind so they capture the current position; only
            // the add tile opens the camera or gallery dialog.
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == fileNames.size()) {
                        showChangePhoto();
                    }
                }
            });
            holder.icon.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on a picture cell toggles its delete badge, and a long press on
                    // the add tile is consumed without any change.
                    if (position < fileNames.size()) {
                        if (holder.del.getVisibility() == View.VISIBLE) {
                            holder.del.setVisibility(View.GONE);
                        }
                        else {
                            holder.del.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
            });
            
            holder.del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the name at this position and refreshes the grid, so the later
                    // pictures move one cell forward.
                    fileNames.remove(position);
                    // Removing the picture at position 0 disables send until the text changes or
                    // another picture is saved.
                    if(position==0){
                        mSureButton.setEnabled(false);
                        mSureButton.setBackgroundResource(R.drawable.pub_share_grey);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
        
        /**
         * Holds the two views of one grid cell, cached through the cell's tag.
         */
        private class ViewHolder {
            ImageView icon;// 图片
            ImageView del;// 删除
        }
    }
}
