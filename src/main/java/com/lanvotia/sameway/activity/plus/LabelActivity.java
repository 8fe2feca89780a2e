/*
 * A tag picker for the tag group named by the "tagcode" extra, titled with the "name" extra. On
 * start it sends the newest stored createTime to the server. SaveTagData stores or deletes the
 * returned tags, reloads this group from the database, sorts it by pinyin and shows it. When the
 * request fails, or the reply is not used, ReadTagData loads the list through
 * CommonUtils.getTagsFromJson instead. Typing filters through ReadTagData, the side bar jumps to a
 * letter, and tapping a row returns "Tagname"/"Tagid" with RESULT_OK.
 */
package com.lanvotia.sameway.activity.plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.SecondTagDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.sortlistview.CharacterParser;
import com.lanvotia.sameway.view.sortlistview.LabelSortAdapter;
import com.lanvotia.sameway.view.sortlistview.PinyinComparator;
import com.lanvotia.sameway.view.sortlistview.SideBar;
import com.lanvotia.sameway.view.sortlistview.SortModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 选择标签界面
 * 
 */
public class LabelActivity extends BaseActivity {
	// 最左边标题
	private TextView backText;
	// 中间标题
	private TextView titleText;
	private EditText label_editText;
	// 搜索删除控件
	private LinearLayout del;
	private Context context;
	private ListView sortListView;
	private SideBar sidebar;
	private TextView dialog;
	public LabelSortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * The adapter holds this list object, so every update clears and refills it in place instead
	 * of swapping it out; item clicks also index into it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Written from the background tasks and read to build the rows.
	 */
	private List<SecondTagDB> tagList = new ArrayList<SecondTagDB>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	// 用来接收传递过来的值
	String name;
	/**
	 * Group filter used by both getTagsFromJson and the database reload.
	 */
	String tagCode;
	String id;
	/**
	 * The launching Intent, which is reused to carry the result back.
	 */
	Intent intent;

	private Handler handler = new Handler();

	private ProgressDialog ProDialog;// 等待对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label);
		context = this;
		intent = getIntent();
		// Cannot be dismissed by the user; the failure callback or SaveTagData.onPostExecute
		// closes it.
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在获取数据，请稍候...");
		ProDialog.setCancelable(false);
		// initView must run first because it creates the adapter and views that getInfo and the
		// listeners use.
		initView();
		initData();
		initEvent();

	}

	public void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		backText = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		label_editText = (EditText) findViewById(R.id.search_label_edit);
		del = (LinearLayout) findViewById(R.id.del_clean);
		sortListView = (ListView) findViewById(R.id.listview_label);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		dialog.setBackgroundColor(0xa2737373);
		sidebar.setTextView(dialog);

		// Starts empty; the tasks fill SourceDateList and notify the adapter.
		adapter = new LabelSortAdapter(context, SourceDateList);
		sortListView.setAdapter(adapter);

	}

	public void initData() {
		name = getIntent().getStringExtra("name");
		tagCode = getIntent().getStringExtra("tagcode");
		titleText.setText(name);
		getInfo();

	}

	public void initEvent() {
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				label_editText.setText("");
			}
		});

		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter.getCount() > 0) {
					// The adapter gives the first row whose sort letter matches, or -1 when no row
					// starts with that letter.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				String Tagname = SourceDateList.get(position).getName();
				// The SortModel's friend-id field holds the tag id, set in filledData.
				String Tagid = SourceDateList.get(position).getFriendId();
				intent.putExtra("Tagname", Tagname);
				intent.putExtra("Tagid", Tagid);

				setResult(RESULT_OK, intent);
				finish();

				LogUtil.i("sameway", " Lable=Tagname:" + Tagname);

			}
		});

		label_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Reads the whole field text, so every edit runs a new ReadTagData with the
				// current filter.
				String name = label_editText.getText().toString();
				
				if(name.length() > 0){
					
					new ReadTagData().execute(name);
					
					del.setVisibility(View.VISIBLE);
					
				}else {
					
					// Empty text reloads the full group and hides the clear button.
					new ReadTagData().execute("");
					
					del.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Turns each stored tag into a row whose section letter is the uppercased first pinyin letter;
	 * for example, pinyin starting with "b" gives "B", and one starting with a digit gives "#".
	 */
	private List<SortModel> filledData(List<SecondTagDB> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getTagName());
			sortModel.setFriendId(date.get(i).getTagId());

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getTagName());
			String sortString = "#";
			// substring throws on an empty or null pinyin; the catch keeps the "#" default.
			try {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} catch (Exception e) {
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	public void getInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String url = "";

		// "1 = 1" matches every row; sorting by createTime descending with a limit of 1 gives the
		// newest stored tag. With an empty store, no createTime parameter is sent.
		List<SecondTagDB> listtag = DataSupport.where("1 = 1")
				.order("createTime desc").limit(1).find(SecondTagDB.class);

		if (listtag != null && listtag.size() > 0) {

			LogUtil.i("sameway", "lastTime=" + listtag.get(0).getCreateTime());

			params.addBodyParameter("createTime", listtag.get(0).getCreateTime());

		}

		// Shown before the request; only the failure callback or SaveTagData.onPostExecute closes
		// it.
		ProDialog.show();
		url = "http://api.tagservice.example:5006/service/app/tag/queryTags";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				ProDialog.cancel();

				// With no server data, the list falls back to the unfiltered tags from
				// ReadTagData.
				new ReadTagData().execute("");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {

				// Parsing the reply and writing to the database run on a background thread.
				new SaveTagData().execute(responseInfo.result);
			}
		});

	}

	// 读取标签数据
	class ReadTagData extends AsyncTask<String, Integer, String> {
		private String name = "";
		private List<SortModel> sortedData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// The filter text; an empty string loads the whole group.
			name = params[0];

			if (TextUtils.isEmpty(name)) {
				tagList = CommonUtils.getTagsFromJson(tagCode, "", context);
			} else {
				tagList = CommonUtils.getTagsFromJson(tagCode, name, context);
			}

			// Replacing null with an empty list lets filledData and the sort run without a null
			// check.
			if (tagList == null) {
				tagList = new ArrayList<SecondTagDB>();
			}

			// The rows are built and sorted here; the shared list is replaced and the adapter is
			// notified in onPostExecute, which runs on the UI thread.
			sortedData = filledData(tagList);
			// The pinyin comparator orders rows before the UI thread shows them.
			Collections.sort(sortedData, pinyinComparator);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so the adapter's list is changed only here and in
			// SaveTagData.onPostExecute.
			SourceDateList.clear();
			SourceDateList.addAll(sortedData);
			adapter.notifyDataSetChanged();
		}
	}

	// 保存最新获取到的数据
	class SaveTagData extends AsyncTask<String, Integer, String> {
		private List<SortModel> sortedData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String responseInfo = params[0];

			try {
				JSONObject json = new JSONObject(responseInfo);
				String resultCode = json.getString("resultCode");
				// Only "10000" updates storage. Other codes, or a missing "resultCode" (caught
				// JSONException), leave storage unchanged; the dialog is still closed and the
				// stored tags are shown, as on a failure.
				if ("10000".equals(resultCode)) {

					JSONArray result = json.getJSONArray("result");

					LogUtil.i("sameway", "标签名字" + result);

					for (int i = 0; i < result.length(); i++) {
						JSONObject obj = result.getJSONObject(i);

						SecondTagDB secondTagDB = new SecondTagDB();

						// A missing field is stored as an empty string rather than failing the
						// whole reply.
						secondTagDB.setTagId(obj.has("id") ? obj.getString("id") : "");
						secondTagDB.setTagName(obj.has("tagName") ? obj
								.getString("tagName") : "");
						secondTagDB.setType(obj.has("type") ? obj.getString("type") : "");
						secondTagDB.setTagCode(obj.has("tagCode") ? obj.getString("tagCode")
								: "");
						secondTagDB.setCreateTime(obj.has("createTime") ? obj
								.getString("createTime") : "");
						secondTagDB.setTagImage(obj.has("tagImage") ? obj
								.getString("tagImage") : "");
						secondTagDB.setTagDescription(obj.has("tagDescription") ? obj
								.getString("tagDescription") : "");
						secondTagDB.setDelState(obj.has("delState") ? obj.getString("delState")
								: "");

						// delState "Y" removes every stored row with that tagId; any other value
						// stores the tag as a row.
						if ("Y".equals(secondTagDB.getDelState())) {

							DataSupport.deleteAll(SecondTagDB.class, "tagId = ?",
									secondTagDB.getTagId());
						} else {

							secondTagDB.save();
						}
					}

					// Reloads from the database, type 2 and this tagCode only, so the list
					// reflects the deletes and saves just applied.
					tagList = DataSupport.where("type = 2 and tagCode = ?", tagCode).find(
							SecondTagDB.class);
					sortedData = filledData(tagList);
					Collections.sort(sortedData, pinyinComparator);

				} else if ("9998".equals(resultCode)) {

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			ProDialog.cancel();

			// sortedData is set only when the reply was used. Otherwise ReadTagData reloads the
			// list and notifies again when it finishes, and the notify below shows the current
			// contents.
			if (sortedData != null) {
				SourceDateList.clear();
				SourceDateList.addAll(sortedData);
			} else {
				new ReadTagData().execute("");
			}

			// 刷新列表
			adapter.notifyDataSetChanged();
		}
	}

}
