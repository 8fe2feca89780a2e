/*
 * Lets the user write a question with text, inline emoticons, pictures and a chosen reward, then
 * posts it as a multipart request. Pictures come from a gallery activity, camera capture, a system
 * pick or a crop result. Each of these paths appends to three lists, files, bitmaplist and
 * taglist, which stay index-aligned so one position holds a picture's upload file, its thumbnail
 * and its tag. The emoticon panel is a ViewPager of grid pages built from asset file names, with
 * one dot per page. The picture folder on external storage is emptied when the screen opens and
 * again after a successful post.
 */
package com.lanvotia.sameway.activity.square.question;

import albumgallery.ui.PhotoWallActivity;
import albumgallery.utils.ScreenUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布问题页面发送动态
 */
public class SendQuestionActivity extends BaseActivity implements OnClickListener{
	/**
	 * Request code for PhotoWallActivity; onActivityResult routes that result to handleImage
	 * through this value.
	 */
	private static final int REQUEST_CODE_PHOTO_GALLERY = 1000;
	private TextView titleBack;
	private TextView titleText;
	private TextView titleNext;	
	private EditText questionText;
	private GridForScrollView dynamicImageSend;
	private TextView moneyText;
	private TextView sendadd;
	/**
	 * Backed directly by bitmaplist, so every add, set or remove on that list must be followed by
	 * notifyDataSetChanged to refresh the grid.
	 */
	private CommonAdapter<Bitmap> adapter;//动态图片适配器
	private Bitmap bitMap;//裁剪得到的图片
	private File tempFile;//临时文件，用户存放拍照的照片
	private File imgFile;//选择本地图库的照片
	ImageView choose;
	TextView chooseText;
	private Button imgSelect;
	private Button cameraSelect;
	private Button cancelBtn;
	/**
	 * Filled by showMoney in ascending reward order; onClick relies on each button sitting at a
	 * fixed index (tb5 at 1, tb20 at 3, and so on).
	 */
	Button[] tb = new Button[8];
	private Button tb0;
	private Button tb5;
	private Button tb10;
	private Button tb20;
	private Button tb30;
	private Button tb50;
	private Button tb70;
	private Button tb100;
	Dialog dia;
	private Context context;
	/**
	 * Upload files, sent by sendInfo as file1..fileN in this order; must stay the same length as
	 * bitmaplist and taglist.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	private ArrayList<String> taglist = new ArrayList<String>();
	/**
	 * Working folder for every saved or compressed picture; initData and a successful sendInfo
	 * delete its contents.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
	/**
	 * Created on the main thread, so Runnables posted from handleImage's worker thread change the
	 * lists and adapter on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Picks the mode of showDialog: 2 turns the second button into a delete action for one
	 * thumbnail, 1 makes it launch the camera.
	 */
	int dex = 0;
	/**
	 * Reward ceiling parsed from the dialog's tv_momey text; buttons whose value exceeds it are
	 * disabled.
	 */
	int num;
	/**
	 * Sent as the beanNumber parameter and stays "0" if the reward dialog is never used.
	 */
	String beanNumber = "0";//选中的悬赏值
	int close = 0;
	private TextView tvmoney;
	ImageView ivmoney;
	ImageView iv_face;
	public static final int ERROR = 1001;//错误
	/**
	 * Request code whose result carries "position" and "tagResult" extras for an already added
	 * picture.
	 */
	public final static int REQUEST_RESULT_IMAGEEDIT = 5;//编辑图片
	private List<String> staticFacesList;
	private ViewPager mViewPager;//表情显示主体的viewpager
	private LinearLayout mDotsLayout;//表情viewpager的点
	private LinearLayout chat_bottom_more;//表情区
	/**
	 * Each emoticon page has columns * rows = 24 cells, one kept for the delete icon, so 23 faces
	 * fit per page.
	 */
	private int columns = 6;
	private int rows = 4;
	private List<View> views = new ArrayList<View>();
	private ArrayList<String> imagePathList = new ArrayList<String>(6);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initStaticFaces must run before initData, because initViewPager reads staticFacesList.
		// initView must run before initData and initEvent, which use the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_question);
		context = this;
		initStaticFaces();
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView() {
		titleBack = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleNext = (TextView) findViewById(R.id.title_next);
		questionText = (EditText) findViewById(R.id.question);
		dynamicImageSend = (GridForScrollView) findViewById(R.id.dynamic_image_send);
		moneyText = (TextView) findViewById(R.id.moneyText);
		sendadd = (TextView) findViewById(R.id.send_add_img);
		ivmoney = (ImageView) findViewById(R.id.iv_money);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		// PageChange moves the selected dot as pages change; the dots themselves are added later
		// by initViewPager.
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);
	}
	
	/**
	 * 获取表情名称list
	 */
	private void initStaticFaces() {
		try {
			// The list is created before the asset call, so a failed listing leaves an empty or
			// partial list rather than null. The delete icon is removed because viewPagerItem
			// appends it to the end of every page itself.
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/png");
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			// 此处没有直接获得faces数组是因为后面会对staticFacesList操作
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		titleText.setText("描述你的问题");
		titleNext.setText("提交");
		// Tapping a thumbnail sets dex to 2 and opens showDialog in delete mode, passing the
		// bitmap and its grid position.
		adapter = new CommonAdapter<Bitmap>(this, bitmaplist, R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder helper, final Bitmap item, final int position) {
				ImageView img = helper.getView(R.id.image);
				img.setImageBitmap(item);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bitmaplist.size()>0){
							dex=2;
							showDialog(item,position);
						}
					}
				});
			}
		};
		dynamicImageSend.setAdapter(adapter);
		
		File f = new File(fileUrl);// 自己定义的图片目录
		// listFiles returns null when the folder does not exist yet, which is why the loop is
		// guarded.
		File[] file = f.listFiles();// 把指定目录下所有文件和目录名放入File数组
		if (file != null)
			for (int i = 0; i < file.length; i++) {
				file[i].delete();// 逐个删除文件和目录名
			}
		initViewPager();
		
	}

	/**
	 * 初始化点击事件
	 */
	public void initEvent() {
		titleBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击事件，添加照片按钮
		sendadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The limit is checked against bitmaplist, so the button refuses once six
				// thumbnails are shown.
				if(bitmaplist.size() >= 6){
					Toast.makeText(getApplicationContext(), "最多只能添加6张图片", Toast.LENGTH_SHORT).show();
				}else{
					jumpPhotoGallery();
				}
			}
		});
		//左侧表情按钮
		iv_face.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (chat_bottom_more.getVisibility() == View.GONE) {
					chat_bottom_more.setVisibility(View.VISIBLE);
				} else {
					chat_bottom_more.setVisibility(View.GONE);
				}
			}
		});
		//点击事件，显示模拟的金额图标
		ivmoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoney();
			}
		});
		//发送动态点击事件
		titleNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty text, more than 300 characters, no picture. Only
				// when all three pass does sendInfo run. Each emoticon counts as the full length
				// of its "#[name]#" token.
				String content = questionText.getText().toString().trim();// 发布的表达的内容
				String id = UserConfig.getInstance(getApplicationContext()).getUserId();// 用户
				
				if(TextUtils.isEmpty(content)){
					Toast.makeText(context, "请输入文字!", Toast.LENGTH_SHORT).show();
				}else if (content.length()> 300)
				{
					Toast.makeText(context, "输入的字数过长!", Toast.LENGTH_SHORT).show();
				}
				else if(files.size()<1){
					Toast.makeText(context, "请上传图片!", Toast.LENGTH_SHORT).show();
				}else{
					sendInfo(id, content);
				}
			}
		});
		
	}

	/**
	 * 初始化表情显示区
	 */
	private void initViewPager() {
		// One grid page and one dot are added per page, in order, so dot index equals page index.
		// Dot size is 16 by 16 pixels.
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			mDotsLayout.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		mDotsLayout.getChildAt(0).setSelected(true);
	}
 
	/**
	 * Ceiling division of the face count by 23. For example, 50 faces gives 50 % 23 = 4, so 50 /
	 * 23 + 1 = 3 pages, while 46 faces gives exactly 2.
	 */
	private int getPagerCount() {
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
				: count / (columns * rows - 1) + 1;
	}
 
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// The dot's id is set to its page index.
		iv.setId(position);
		return iv;
	}
 
	/**
	 * Builds one grid page holding that page's faces followed by the delete icon.
	 */
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		// The range is [p*23, min((p+1)*23, size)), so with 50 faces page 2 holds items 46 to 49.
		// It is copied into a new list because adding to a subList view would insert into
		// staticFacesList itself.
		subList.addAll(staticFacesList
				.subList(
						position * (columns * rows - 1),
						(columns * rows - 1) * (position + 1) > staticFacesList
								.size() ? staticFacesList.size()
								: (columns * rows - 1) * (position + 1)));
		/**
		 * 末尾添加删除图标
		 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 转换为相应的String
					String png = ((TextView) ((LinearLayout) view)
							.getChildAt(1)).getText().toString();
					insert(getFace(png));
				} catch (Exception e) {
					e.printStackTrace();
				}
 
			}
		});
		return gridview;
	}
 
	/**
	 * 生成带表情图片的文字
	 * 
	 * @param png
	 */
	private SpannableStringBuilder getFace(String png) {
		// Builds a "#[name]#" token and covers all of it with an ImageSpan decoded from the asset
		// of that name.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			/**
			 * 虽然这里tempText被替换为png显示，但是实际上内存中还是保存的tempText的字符串
			 **/
			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			sb.setSpan(
					new ImageSpan(this, BitmapFactory.decodeStream(getAssets()
							.open(png))), sb.length() - tempText.length(),
					sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
 
	/**
	 * Replaces any selected text with the token at the cursor, then closes the emoticon panel.
	 */
	private void insert(CharSequence text) {
		/**将表情设置到mEditView中**/
		int iCursorStart = Selection.getSelectionStart((questionText.getText()));
		int iCursorEnd = Selection.getSelectionEnd((questionText.getText()));
		if (iCursorStart != iCursorEnd)
			questionText.getText().replace(iCursorStart, iCursorEnd, "");
		int iCursor = Selection.getSelectionEnd((questionText.getText()));
		questionText.getText().insert(iCursor, text);
		//表情插入完毕就将表情区隐藏
		chat_bottom_more.setVisibility(View.GONE);
		showSoftInputView(questionText);//弹出键盘
	}
	
	/**
	 * 弹出软键盘
	 * @param view
	 */
	public void showSoftInputView(View view) {
		// Asks for the keyboard only when the window's soft input mode equals
		// SOFT_INPUT_STATE_HIDDEN and some view has focus.
		if (getWindow().getAttributes().softInputMode  == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(view, 0);
		}
	}
	/**
	 * 跳转到图片选择的页面
	 */
	public void jumpPhotoGallery(){
		ScreenUtils.initScreen(this);
		Intent intent = new Intent(this, PhotoWallActivity.class);
		// The chosen paths come back to onActivityResult under REQUEST_CODE_PHOTO_GALLERY.
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
	}
	
	/**
	 * 返回拍照、图库和跳转到图片编辑界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routing uses only the request code and whether data is present; resultCode is not
		// examined.
		int index = 0;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RESULT_IMAGEEDIT:// 图片编辑完成之后处理
			if (data != null) {
				if (data.hasExtra("position")) {
					// Position defaults to 0. The picture's file is decoded again and its bitmap
					// and tag are replaced at that index, so the three lists keep their alignment.
					index = data.getIntExtra("position", 0);
				}
				String s = "";
				if (data.hasExtra("tagResult")) {
					s = data.getStringExtra("tagResult");
				}
				Bitmap b = BitmapFactory.decodeFile(files.get(index).getPath());
				bitmaplist.set(index, b);
				taglist.set(index, s);
				adapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CODE_PHOTO_GALLERY:// 我们自己添加的图片库程序
			if (data != null) {
				int code = data.getIntExtra("code", -1);
				// Only code 100 carries a "paths" list; any other code returns at once.
				if (code == 100) {
					LogUtil.i("sameway", "code=" + code);
					final ArrayList<String> paths = data
							.getStringArrayListExtra("paths");
					LogUtil.i("sameway", "paths=" + paths);
					handleImage(paths);
				} else {
					return;
				}
			}
			break;
		// Camera capture (request 1). The photo is written to tempFile through EXTRA_OUTPUT, so
		// data may be null here and setFileToView reads tempFile instead.
		case 1:
			setFileToView(requestCode, data);
			break;
		// Result of the system picker that showDialog launches with request 4.
		case 4:
			if (data != null && data.getData() != null) {
				setFileToView(requestCode, data);
			}
			break;
		// Crop result (request 3), carrying a bitmap in its extras.
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 异步加载添加图片
	 *
	 * @param paths
	 */
	private void handleImage(final ArrayList<String> paths) {
		// Decoding and compressing run on a worker thread, one UUID-named file per path. The lists
		// are changed only inside the posted Runnable. An undecodable path ends the loop, so later
		// paths are not added.
		new Thread() {
			public void run() {
				for (String path : paths) {
					LogUtil.i("chenyl", "image path:" + path);
						File filePicture = new File(fileUrl);
						if (!filePicture.isDirectory()) {
							filePicture.mkdir();
						}
						final File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/" + Utils.getInstance().getUUID()+".jpg");
						final Bitmap bitmap = ImageUtil.getSmallBitmap(path);
						if (bitmap == null) {
							break;
						}
						// Writes the picture through NativeUtil to the new file's path. files
						// keeps that file for upload, and the decoded bitmap is shown in the grid.
						NativeUtil.compressBitmap(bitmap, 50, file.getPath(),true,1);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								files.add(files.size(), file);
								bitmaplist.add(bitmaplist.size(), bitmap);
								taglist.add("");
								adapter.notifyDataSetChanged();
							}
						});
				}
			};
		}.start();
	}
	@SuppressWarnings("deprecation")
	private void setFileToView(int requestCode, Intent data) {
		// Request 4 gets the path by querying the "_data" column of the picked URI. Request 1 uses
		// tempFile, which initFile set before the camera was launched.
		String picPath = "";
		if (requestCode == 4) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] pojo = { MediaStore.Audio.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		} else if (requestCode == 1) {
			if (tempFile != null) {
				picPath = tempFile.getPath();
			}
		}
		// A null path or an empty one (no cursor, no tempFile) fails this test, as does any case
		// not listed, such as ".Jpg".
		if (picPath == null
				|| !(picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".jpeg")
						|| picPath.endsWith(".JPEG") || picPath.endsWith(".JPG"))) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		} else {

			// initFile picks a fresh UUID name, so the downscaled copy is saved beside the source
			// rather than over it.
			initFile();
			Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
			if (bitmap != null) {
				bitmap = ImageUtil.imageZoom(bitmap);
				try {
					imgFile = saveBitmapToFile(bitmap, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
						files.add(files.size(), imgFile);
						bitmaplist.add(bitmaplist.size(), bitmap);
						taglist.add("");
						adapter.notifyDataSetChanged();

			}

		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// aspectX aspectY 是宽高的比例
		// outputX outputY 是裁剪图片宽高
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Reads the cropped bitmap from the "data" extra, saves it as a new file and appends it to
		// all three lists.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");

			if (bitMap != null) {
				try {
					initFile();
					imgFile = saveBitmapToFile(bitMap, tempFile);
					files.add(files.size(), imgFile);
					bitmaplist.add(bitmaplist.size(), bitMap);
					taglist.add("");
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 初始化存放图片的文件夹
	 */
	private void initFile() {
		// mkdir creates only the last folder level. The UUID file is only named here; it is
		// created when something writes to it.
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdir();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"+ Utils.getInstance().getUUID()+".jpg");
		tempFile = file;
	}
	
	/**
	 * 保存bitmap到file中
	 * 
	 * @param bitmap
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		// Deletes any existing file, writes the bitmap as JPEG at quality 100, and returns the
		// same File object.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(
				new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();

		return file;
	}
	
	/**
	 * dynamicImageSend dialog弹出图片选择框事件
	 */
	private void showDialog(final Bitmap item,final int position) {
		// Each call inflates a fresh layout and reassigns the three button fields. In mode 2 the
		// gallery button is hidden and the camera button is relabelled as delete.
		View view=LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		
		if(dex==2){
			imgSelect.setVisibility(View.GONE);
			cameraSelect.setText("删除");
		}
		
		
		final Dialog dialog = dialog(view);
		imgSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The picked image returns under request 4 and is handled by setFileToView.
				Intent it = new Intent(Intent.ACTION_PICK);
				it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(it, 4);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cameraSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(dex==1){
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					initFile();
					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(it, 1);
				}else if(dex==2){
					// The thumbnail is removed by object, while its file and tag are removed by
					// position.
					bitmaplist.remove(item);
					files.remove(position);
					taglist.remove(position);
					adapter.notifyDataSetChanged();
					
				}
			}
		});
	}
	/**
	 * 弹出选择照片方式的dialog
	 */
	public Dialog dialog(View view){
		// Shows a full-width dialog on the window's bottom edge, with y set to the display height.
		// It is returned already shown so callers can dismiss it.
		Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 根据x，y坐标设置窗口需要显示的位置
        wl.x = 0; // x小于0左移，大于0右移
        wl.y = getWindowManager().getDefaultDisplay().getHeight(); // y小于0上移，大于0下移
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Applies the changed position and size to the dialog's window.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;

	}	

	/**
	 * 显示模拟的金额数字和条件
	 */
	private void showMoney() {
		// Reads the ceiling from tv_momey and compares each button's number with it. Buttons at or
		// under the ceiling are enabled, with index 0 highlighted; the rest are greyed and
		// disabled. With a ceiling of 30, for example, 0 to 30 stay usable and 50, 70 and 100 are
		// disabled. Non-numeric text makes parseInt throw.
		View view=LayoutInflater.from(this).inflate(R.layout.showmoney, null);
		dia = dialog(view);
		tb0= (Button) view.findViewById(R.id.tb0);
		tb5= (Button) view.findViewById(R.id.tb5);
		tb10= (Button) view.findViewById(R.id.tb10);
		tb20= (Button) view.findViewById(R.id.tb20);
		tb30= (Button) view.findViewById(R.id.tb30);
		tb50= (Button) view.findViewById(R.id.tb50);
		tb70= (Button) view.findViewById(R.id.tb70);
		tb100= (Button) view.findViewById(R.id.tb100);
		tvmoney = (TextView) view.findViewById(R.id.tv_momey);
		tb[0]=tb0;
		tb[1]=tb5;
		tb[2]=tb10;
		tb[3]=tb20;
		tb[4]=tb30;
		tb[5]=tb50;
		tb[6]=tb70;
		tb[7]=tb100;
		num = Integer.parseInt(tvmoney.getText().toString());
		for(int i = 0; i<tb.length; i++){
			tb[i].setOnClickListener(this);
			String s = tb[i].getText().toString();
			if (Integer.parseInt(s)<=num){
				if(i==0){
					tb[i].setBackgroundResource(R.color.dynamic_username);
				}else{
				tb[i].setBackgroundResource(R.color.white);
				}
			}else{
				tb[i].setBackgroundResource(R.color.gray1);
				tb[i].setEnabled(false);
			}
		}
	
	}

	/**
	 * 金额的点击事件
	 */
	@Override
	public void onClick(View v) {
		// beanNumber is taken from the tapped button's label before the switch. Each case
		// highlights its own index among the affordable buttons, whitens the others and updates
		// moneyText. Tapping tb20, for example, sets "20" and highlights tb[3]. Disabled buttons
		// never reach this method.
		beanNumber = ((Button) v).getText().toString();
		switch (v.getId()) {
		case R.id.tb0:	
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 0){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：0");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
			
		case R.id.tb5:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 1){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：5");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb10:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 2){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：10");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb20:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 3){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：20");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb30:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 4){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：30");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb50:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 5){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：50");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb70:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 6){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：70");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;
		case R.id.tb100:
			for(int i = 0; i<tb.length; i++){
				String s = tb[i].getText().toString();
				if(Integer.parseInt(s)<=num){
					if(i == 7){
						tb[i].setBackgroundResource(R.color.dynamic_username);
						moneyText.setText("你的悬赏值：100");
					}else{
						tb[i].setBackgroundResource(R.color.white);
					}
				}
			}	
			break;

		default:
			break;
		}
	}	
			
	
	/**
	 * 发布动态
	 * @param userId 动态发布者ID
	 * @param problem 问题描述
	 */
	public void sendInfo(String userId, String problem){
		// Builds a multipart body from the user id, the question text, beanNumber, and each file
		// as file1, file2 and so on in list order.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", problem);
		params.addBodyParameter("beanNumber", beanNumber);
		params.addBodyParameter("problem", problem);
		for(int i = 0; i<files.size(); i++){
			params.addBodyParameter("file"+(i+1), files.get(i));
		}
		String url = "http://api.app.example:5006/tutong/app/dynamic/insertPersonalDynamic";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Any transport failure only shows the network-failure tip; the form and its
				// pictures stay as they were.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String content) {
				try {
					// resultCode "10000" clears the picture folder and closes the screen. Three
					// other codes show their own toasts, unknown codes do nothing, and malformed
					// JSON is only printed.
					JSONObject json =new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+json);
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("发布成功！",getApplicationContext());
						File f = new File(fileUrl);// 自己定义的图片目录
						File[] file = f.listFiles();// 把指定目录下所有文件和目录名放入File数组
						if (file != null)
							for (int i = 0; i < file.length; i++) {
								file[i].delete();// 逐个删除文件和目录名
							}
	
						finish();
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast("发布失败!",getApplicationContext());
					}else if("9996".equals(resultCode)){
						Utils.getInstance().showTextToast("图片上传失败!",getApplicationContext());
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast("用户发表的内容太长!",getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * 表情页改变时，dot也要改变
	 * 
	 */
	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Clears every dot and then selects the one at the new page's index, which matches
			// because initViewPager adds one dot per page in order.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
