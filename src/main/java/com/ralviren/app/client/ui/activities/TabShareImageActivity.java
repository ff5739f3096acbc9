/*
 * Shows a set of shared pictures in a swipeable pager and lets the user save the visible one to
 * the device gallery. The picture ids come from the "pics" intent extra, and the start page comes
 * from "pagenum". Each page is a PhotoView filled from local storage at APPSettings.IMG_SHARE_PATH
 * plus "F" plus the id. A page-change listener keeps the `path` field on the current page's file,
 * and the save button and LoadTask both read that field. The other helpers share the same loader
 * singletons and the `path`, `mBitmap` and `context` fields.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoadLocale;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;
import com.ralviren.app.client.utils.photozoom.DingyViewPager;
import com.ralviren.app.client.utils.photozoom.PhotoView;

import java.io.File;

public class TabShareImageActivity extends ZDMBaseActivity implements
        View.OnClickListener {
    /**
     * Picture ids, one per pager page; a page's file name is "F" followed by its id.
     */
    private String[] fids;
    /**
     * Index of the page shown first; it is only read from the intent, never from saved state.
     */
    private int num;

    private ViewPager mViewPager;
    private AsyncBitmapLoader asyncBitmapLoader;
    private Bitmap mBitmap;
    private Context context;
    /**
     * Full file path of the selected page, rewritten on each page change and read when saving.
     */
    private String path;
    /**
     * Overwritten by every instantiateItem call, so it refers to the page created most recently,
     * which is not necessarily the visible one.
     */
    private PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabshare_image_main);

        asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        // On recreation only the ids are restored, so `num` keeps its default 0 and the pager
        // opens at the first page.
        if (savedInstanceState != null) {
            fids = savedInstanceState.getStringArray("pics");
        } else {
            fids = getIntent().getStringArrayExtra("pics");
            num = getIntent().getIntExtra("pagenum", 0);
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("pics", fids);
    }

    private void init() {
        // Kept for LoadTask, which needs a Context for its dialog, content resolver and broadcast.
        context = this;

        mViewPager = (DingyViewPager) this.findViewById(R.id.share_img_viewpager);
        ImageButton mbackButton = (ImageButton) findViewById(R.id.img_back_button);
        Button mSaveButton = (Button) findViewById(R.id.save_img_button);
        mSaveButton.setOnClickListener(this);
        mbackButton.setOnClickListener(this);

        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its view itself, so identity comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return fids.length;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, final int position) {
                photoView = new PhotoView(container.getContext());
                // The id gets an "F" prefix here, and showBigBitmapFromSdcard then puts
                // IMG_SHARE_PATH in front of it.
                showBigBitmapFromSdcard(photoView, "F" + fids[position]);
                ((ViewPager) container).addView(photoView, -1,-1);
                // Returning the view makes it the page key that isViewFromObject and destroyItem
                // expect.
                return photoView;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(num);
        // The page listener is attached only after setCurrentItem, so the start page's path must
        // be set here; with ids {"a","b","c"} and num 2 it becomes IMG_SHARE_PATH + "Fc".
        path = APPSettings.IMG_SHARE_PATH + "F" + fids[num];
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                path = APPSettings.IMG_SHARE_PATH + "F" + fids[position];
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_button:
			finish();
			break;
		case R.id.save_img_button:
			// Saving reads the current page's file from `path`; if that gives null, nothing is
			// saved and no message appears.
			mBitmap = AsyncBitmapLoader.getInstance().getBitmapLessThan100K(
					path);
			if (mBitmap != null) {
				String name = "dingding";
				// The returned content URI is ignored, so the toast below depends only on the
				// bitmap being non-null.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						mBitmap, name, "宠物猎手壁纸");
				// Asks the media scanner to scan the external storage root so the gallery picks up
				// the new entry.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				Toast.makeText(getApplicationContext(), "成功保存到像册", Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}
	}

    public void downloadSharePic(final ImageView image, String fid, String fileName){
        // The request carries the fid and the cached user auth code as query parameters.
        String urLString = UrlPool.BASE_URL + "&method=uploader.getImage&fid="+fid+"&authCode="+ UserCache.USER_DATA.authCode;
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, urLString,fileName,new AsyncBitmapLoader.ImageCallBack(){
            @Override
            public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                if(imageDrawable!=null&&!imageDrawable.isRecycled()){
                    imageView.setImageBitmap(imageDrawable);
                }
            }
        });
        // The image may be set either from this direct return value or later from the callback;
        // both paths skip null or recycled bitmaps.
        if(bitmap!=null&&!bitmap.isRecycled()){
            image.setImageBitmap(bitmap);
        }
    }

    private boolean addBitmapToAlbum(final Context context, final Bitmap bm) {
        // insertImage returns the new image's URI string, or null when the insert fails, which
        // becomes the boolean result.
        String uriStr = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "", "");
        return uriStr != null;
    }

    private void showBigBitmapFromSdcard(final ImageView mHead, String fileName){
        String path = APPSettings.IMG_SHARE_PATH+fileName;
        // The loader gets "big" plus the full path as its first string and the bare file name
        // separately.
        Bitmap bitmap = AsyncBitmapLoadLocale.getInstance().loadBigBitmapFromSdcard(mHead, "big"+path,fileName,new AsyncBitmapLoadLocale.ImageCallBack1(){
            @Override
            public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                if(imageView!=null&&imageDrawable!=null){
                    imageView.setImageBitmap(imageDrawable);
                }
                // A null result in the callback tells the user the picture is still loading.
                if(imageDrawable==null){
                    showShortToast("图片加载中...");
                }
            }
        });
        if(bitmap!=null&&!bitmap.isRecycled()){
            mHead.setImageBitmap(bitmap);
        }
    }

    /**
     * Saves whatever `mBitmap` last holds, and requests a scan of the file at `path` only after
     * the insert returns a URI.
     */
    public void saveImageToCamera(){
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "", "");
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    private void getPicFromSdcard(final ImageView mHead, String uid) {
        // The uid is used directly as the file name, without the "F" prefix the pager adds.
        String urLString = APPSettings.IMG_SHARE_PATH+uid;
        Bitmap bitmap = AsyncBitmapLoadLocale.getInstance().loadBitmapFromSdcard(mHead, urLString,uid,new AsyncBitmapLoadLocale.ImageCallBack1(){
            @Override
            public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                imageView.setImageBitmap(imageDrawable);
            }
        });
        if(bitmap!=null&&!bitmap.isRecycled()){
            mHead.setImageBitmap(bitmap);
        }
    }

    /**
     * A background variant of the save button: it shows a progress dialog, loads and inserts the
     * current page's bitmap off the UI thread, then dismisses the dialog.
     */
    class LoadTask extends AsyncTask<String, String, String> {
        ZDMProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ZDMProgressDialog.createDialog(context);
            dialog.setMessage("loading...");
            // A failure to show the dialog is only printed, so the save still goes ahead.
            try {
            dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Falls back to the singleton when the field is unset, because the task does not
            // depend on onCreate having filled it.
            if(asyncBitmapLoader==null){
                asyncBitmapLoader = AsyncBitmapLoader.getInstance();
            }
            mBitmap = asyncBitmapLoader.getBitmapLessThan100K(path);
            if (mBitmap != null) {
                String name = "dingding";
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        mBitmap, name, "宠物猎手壁纸");
                // This broadcasts ACTION_MEDIA_MOUNTED for the storage root, not the scan-file
                // action the onClick path uses.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses only a dialog that is still showing, since showing it may have failed.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
