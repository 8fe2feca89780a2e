/*
 * Adds a save button and a tag show/hide toggle to the parent image pager screen. mCurrentImgUrl
 * follows the page in view: it starts from the intent's "image_urls" array at pagerPosition and
 * changes on each page selection. The save button only acts while that URL is non-null. Saving
 * renders the drawable shown in the current page's fragment into a bitmap and writes it as a PNG
 * to a picture folder. The tag toggle flips the current page's tag layout, and the page-change
 * listener keeps the toggle's label matched to the new page.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePagerActivityV2 extends ImagePagerActivity {
	private TextView mTxtViewDownload = null;
	/**
	 * Stays null when the intent carries no URL array, so the save button then does nothing; it is
	 * only logged and checked, while the saved image comes from the view.
	 */
	private String mCurrentImgUrl = null;
	private TextView imagebrowserHide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtViewDownload = (TextView)findViewById(R.id.id_txt_button_imagebrowser_download);
		imagebrowserHide = (TextView) findViewById(R.id.id_txt_button_imagebrowser_hide);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		if (null != urls) {
			// pagerPosition, tags, mPager and indicator belong to the parent class and must be set
			// by super.onCreate before this point.
			mCurrentImgUrl = urls[pagerPosition];
		}
		mTxtViewDownload.setVisibility(View.VISIBLE);
		mTxtViewDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					LogUtil.i("pager", "当前Url：" + mCurrentImgUrl);
					if(null != mCurrentImgUrl){
						download();
					}
			}
		});
		
		
		// With no tags there is nothing to toggle, so the button is removed from the layout
		// entirely.
		if(TextUtils.isEmpty(tags)) {
			imagebrowserHide.setVisibility(View.GONE);
		}
		else{
			imagebrowserHide.setVisibility(View.VISIBLE);
		}
		
		imagebrowserHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gets the fragment for the current page from the adapter and flips its tag
				// layout; the label always names the action the next tap will take.
				RelativeLayout  relativeLayout = (RelativeLayout) ((Fragment)mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem()))
						.getView().findViewById(R.id.image_tag_layout);
				if(relativeLayout.getVisibility() == View.GONE){
					relativeLayout.setVisibility(View.VISIBLE);
					imagebrowserHide.setText("隐藏标签");
				}else{
					relativeLayout.setVisibility(View.GONE);
					imagebrowserHide.setText("显示标签");
				}
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {

				// The indicator is 1-based: position = 0 of 5 pages gives format arguments 1 and 5.
				CharSequence text = getString(R.string.viewpager_indicator, position + 1,
						mPager.getAdapter().getCount());
				// The URL array is indexed by page position, so page 2 maps to urls[2].
				mCurrentImgUrl = urls[position];
				indicator.setText(text);
				
				// Each page keeps its own tag visibility, so the label is read back from the newly
				// selected page rather than carried over.
				RelativeLayout  relativeLayout = (RelativeLayout) ((Fragment)mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem()))
						.getView().findViewById(R.id.image_tag_layout);
				if(relativeLayout.getVisibility() == View.GONE){
					imagebrowserHide.setText("显示标签");
				}else{
					imagebrowserHide.setText("隐藏标签");
				}
			}

		});

	}

	/**
	 * Saves the pixels already on screen instead of downloading the URL again, so the file matches
	 * what the user sees.
	 */
	protected void download() {
		int currentItem = mPager.getCurrentItem();
		Fragment item = (Fragment) mPager.getAdapter().instantiateItem(mPager, currentItem);
		ImageView img = (ImageView) (item).getView().findViewById(R.id.image);
		Drawable bd = img.getDrawable();
		String path = null;
		// Uses a Picture folder on external storage when it is mounted, otherwise a folder under
		// the data directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
			path = sdCardDir.getPath() + "/Picture";
			File picDir = new File(path);
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
		} else {
			// 内存
			File picDir = Environment.getDataDirectory();
			path = picDir.getPath() + "/SameWay/Picture";
			picDir = new File(path);
			if (!picDir.exists()) {
				picDir.mkdir();
			}
		}
		// 输出图片文件
		if (path != null) {

			// A drawable that is not opaque gets ARGB_8888 to keep its alpha; an opaque one gets
			// RGB_565 at 2 bytes per pixel instead of 4.
			Bitmap bitmap = Bitmap.createBitmap(bd.getIntrinsicWidth(), bd.getIntrinsicHeight(), bd.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Bounds match the intrinsic size, so an 800x600 drawable fills the 800x600 bitmap
			// exactly.
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
			bd.draw(canvas);
			// A fresh UUID per save gives each save its own file name, so earlier saves are never
			// overwritten.
			String fileName = Utils.getInstance().getUUID();
			File file = new File(path + "/" + fileName + ".png");
			if (!file.exists()) {
				try {
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					// PNG is lossless, so Android ignores the quality value of 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Utils.getInstance().showTextToast("save failed!", getApplicationContext());
					// Returning here keeps the success toast below from appearing after a failed
					// write.
					return;
				}

			}
			Utils.getInstance().showTextToast("save to " + path + "/" + fileName + ".png", getApplicationContext());
		}
	}

}
