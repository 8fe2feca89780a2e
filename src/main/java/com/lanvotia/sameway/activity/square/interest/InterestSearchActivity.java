/*
 * Runs a screen for searching and picking interest words, entered either from the main square or
 * from the post composer, as chosen by the "where" extra. On start it loads three sources: words
 * the user used before, read from the local LitePal table; recommended words from one request; and
 * a paged list of all words that fetches more on scroll. Typing in the search box sends a fuzzy
 * search on every change and swaps the default sections for a result list, or for a create panel
 * when nothing matches. Picking any word returns it to the caller when "where" is FOR_SEND and
 * opens InterestMainActivity otherwise. The fields hold views, list data and the shared mode and
 * paging flags.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreScrollListView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.widget.AutoNextLineLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class InterestSearchActivity extends BaseActivity {

	private LinearLayout used_ll;
	private LinearLayout all_ll;
	private LinearLayout hot_ll;
	private TextView no_name; //没有名字的感冒词
	private AutoNextLineLayout used_layout;
	private AutoNextLineLayout hot_layout;
	private EditText input;
	private TextView create; //创建按钮
	private TextView cancel; // 取消
	private ImageView cleanInput; // 清除
	private ImageView searchBg;
	private LoadMoreScrollListView result_listview;
	private LoadMoreScrollListView all_listview;
	private Context context;
	private ArrayList<InterestWords> hotData= new ArrayList<>();
	private ArrayList<InterestWords> resultData= new ArrayList<>();
	private ArrayList<InterestWords> allData= new ArrayList<>();
	/**
	 * Filled once in initData from the local database; the text watcher reads its size to decide
	 * whether the used section comes back when the box is cleared, so it must be set before typing
	 * is possible.
	 */
	List<InterestWords> usedData;
	private String keyword = "";// 搜索内容
	private BaseAdapter resultAdapter;
	private BaseAdapter allAdapter;
	/**
	 * Kept so a selection can be written back into the launching intent and passed to setResult in
	 * FOR_SEND mode.
	 */
	private Intent i; // 传值过来的
	private int where = FOR_MAIN;
	private FrameLayout create_fl; //创建一条
	private LinearLayout root;
	/**
	 * Besides the entry modes, addInterestView reuses these two values to choose a container:
	 * FOR_MAIN puts chips in the used-words row and FOR_SEND puts them in the recommended row.
	 */
	public static final int FOR_MAIN = 0; // 公社进来的
	public static final int FOR_SEND = 1; // 发表感冒进来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_search);
		context = this;
		initView();
		initData();
		initEvent();
	}

	
	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
	};

	/** 
	 * 点击编辑框以外区域收起键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		if(getCurrentFocus()!=null){
			InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			flag = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		}else{
			flag = super.onTouchEvent(event);
		}
		return flag;
	}
	
	private void initView() {
		cancel = (TextView) findViewById(R.id.des_cancel);
		no_name = (TextView) findViewById(R.id.no_name);
		input = (EditText) findViewById(R.id.des_seach);
		cleanInput = (ImageView) findViewById(R.id.del_clean);
		searchBg = (ImageView) findViewById(R.id.search_bg);
		result_listview = (LoadMoreScrollListView) findViewById(R.id.resutl_listview);
		all_listview = (LoadMoreScrollListView) findViewById(R.id.all_listview);
		used_ll = (LinearLayout) findViewById(R.id.used_interest_ll);
		hot_ll = (LinearLayout) findViewById(R.id.hot_interest_ll);
		all_ll = (LinearLayout) findViewById(R.id.all_interest_ll);
		hot_layout = (AutoNextLineLayout) findViewById(R.id.hot_layout);
		create = (TextView) findViewById(R.id.create);
		used_layout = (AutoNextLineLayout) findViewById(R.id.used_layout);
		create_fl = (FrameLayout) findViewById(R.id.create_fl);	
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	private void initData() {
		i = getIntent();
		//区分从公社进来还是从发表进来
		where = i.hasExtra("where")?i.getIntExtra("where", FOR_MAIN):FOR_MAIN;
		// 毛玻璃效果
		Bitmap bm = SameWayApplication.getInterestSearchBg();
		// The background is blurred only when an earlier screen left a bitmap in the application
		// object; onDestroy clears it again.
		if (null != bm) {
			searchBg.setImageBitmap(ImageUtil.blurBitmap(bm, InterestSearchActivity.this));
		}
		//加载数据
		loadData(true);
		//获得推荐感冒词
		getRecommentWord();
		//获得已使用过的感冒词
		usedData = DataSupport.where("friendId = ?", UserConfig.getInstance(context).getUserId()).order("createTime desc").find(InterestWords.class);
		if(usedData.size()>0){
			used_ll.setVisibility(View.VISIBLE);
			for (int j = 0; j < usedData.size(); j++) {
				addInterestView(FOR_MAIN, usedData.get(j));
			}
		}else{
			used_ll.setVisibility(View.GONE);
		}
		// The result adapter is built with isCheck true, so it shows words wrapped in hash marks
		// with the typed text highlighted; the all-words adapter uses false and shows the plain
		// name with a search icon.
		resultAdapter = new InterestAdapter(InterestSearchActivity.this, resultData, R.layout.item_interest_home, true);
		allAdapter = new InterestAdapter(InterestSearchActivity.this, allData, R.layout.item_interest_home, false);
		result_listview.setLoadMoreAdapter(resultAdapter);
		result_listview.setLoadMoreListener(new  LoadMoreScrollListView.LoadMoreListener(){

			@Override
			public void loadMore() {
			}
			
		});
		result_listview.setPageSize(10);
		
		all_listview.setLoadMoreAdapter(allAdapter);
		all_listview.setPageSize(10);
		all_listview.setLoadMoreListener(new  LoadMoreScrollListView.LoadMoreListener(){

			@Override
			public void loadMore() {
				// expand starts at 1 and is replaced by each HotTagsList response, so more pages
				// are requested only after a response has set it to 0.
				if (expand == 0) {
					// 加载更多
					loadData(false);
				}
			}
			
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared background bitmap so the next entry blurs whatever bitmap is set then,
		// or shows none.
		SameWayApplication.setInterestSearchBg(null);
	}
	
	/**
	 * Builds one clickable chip for a word; the filter caps the displayed name at 20 characters. A
	 * tap returns the word's name and id as result extras in FOR_SEND mode, otherwise it opens the
	 * word's page.
	 */
	private void addInterestView(int addToWhere, final InterestWords word){
		final TextView tv = new TextView(this);
		tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		tv.setText(word.getName());
		tv.setTextColor(getResources().getColor(R.color.color_444444));
		tv.setBackgroundResource(R.drawable.corner_interestwords_bg);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(where == FOR_SEND){
					//当为1时发表动态结束activity
					i.putExtra("interestwords", word.getName());
					// The id is turned into a string so the caller always reads tagId as a String
					// extra.
					i.putExtra("tagId",word.getExtid()+"");
					setResult(RESULT_OK, i);
					finish();
				}else{
					toInterest(word);
				}
			}
		});
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		tv.setLayoutParams(lp);
		if(addToWhere==FOR_MAIN){
			used_layout.addView(tv);
		}else if(addToWhere == FOR_SEND){
			hot_layout.addView(tv);
		}
	}

	private void initEvent() {
		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local keyword shadows the field; it is re-read and trimmed at tap time, so
				// spaces alone do nothing and more than 10 characters only shows a toast.
				String keyword = input.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					if (keyword.length() > 10) {
						Utils.getInstance().showTextToast("每个感冒词最多10个字", context);
					}else{
						createInterestWords(keyword);
					}
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InterestSearchActivity.this.finish();
			}
		});

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				// Every text change, including clearing by cleanInput, sends a new search request;
				// the views are updated later in that request's callback.
				keyword = input.getText().toString().trim();
				if (!"".equals(keyword)) {
					cleanInput.setVisibility(View.VISIBLE);
					search(keyword,false);
				} else {
					cleanInput.setVisibility(View.GONE);
					// An empty box restores the default view: used words only if any were stored,
					// recommended and all-words sections shown, result list and create panel
					// hidden.
					if(usedData.size()>0){
						used_ll.setVisibility(View.VISIBLE);
					}else{
						used_ll.setVisibility(View.GONE);
					}
					hot_ll.setVisibility(View.VISIBLE);
					all_ll.setVisibility(View.VISIBLE);
					result_listview.setVisibility(View.GONE);
					create_fl.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});

		cleanInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
		
		result_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				// Positions past the end of resultData are ignored, so a tap there does nothing.
				if(position<resultData.size()){
					if(where == FOR_SEND){
						//当为1时发表动态结束activity
						i.putExtra("interestwords", resultData.get(position).getName());
						i.putExtra("tagId",resultData.get(position).getExtid()+"");
						setResult(RESULT_OK, i);
						finish();
					}else{
						toInterest(resultData.get(position));
					}
				}
			}
		});
		
		all_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				// Same handling as the result list, but reading from allData.
				if(position<allData.size()){
					if(where == FOR_SEND){
						//当为1时发表动态结束activity
						i.putExtra("interestwords", allData.get(position).getName());
						i.putExtra("tagId",allData.get(position).getExtid()+"");
						setResult(RESULT_OK, i);
						finish();
					}else{
						toInterest(allData.get(position));
					}
				}
			}
		});
		
	}
	

	/**
	 * 创建感冒词
	 * @param word
	 */
	private void createInterestWords(final String word) {
		SimpleHUD.showLoadingMessage(context, "创建中...", false);
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", word);
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		String url = "http://api.app.example:5006/tutong/app/tags/add";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(R.string.error_network, context);
				SimpleHUD.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String result) {
				SimpleHUD.dismiss();
				String json = responseInfo.result;
				LogUtil.i("LY","创建感冒词json=" + json);
				
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					String resultCode = obj.getString("resultCode");
					// Only a resultCode of the string "10000" is handled as created; any other
					// code shows the server's resultMsg and keeps the screen open.
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("创建成功", context);
						
						// The new word's id is read from result.id; optString yields an empty
						// string when that key is absent.
						String tagid = obj.getJSONObject("result").optString("id");
						// In FOR_SEND mode the word is handed back to the composer with state 0;
						// otherwise a new composer is opened with the same extras. Both paths
						// close this screen.
						if(where == FOR_SEND){
							i.putExtra("interestwords", word);
							i.putExtra("tagId",tagid);
							i.putExtra("state", 0);
							setResult(RESULT_OK, i);
						}else{
							Intent intent = new Intent(InterestSearchActivity.this, DynamicSendActivity.class);
							intent.putExtra("interestwords", word);
							intent.putExtra("tagId", tagid);
							intent.putExtra("state", 0);
							startActivity(intent);
						}
						finish();
					}else{
						Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	
	/**
	 * 根据input输入联想查询
	 */
	private void search(final String keyword,final boolean isLoadMore) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", keyword);
		params.addBodyParameter("pageSize", "20");
		if(isLoadMore){
			if(resultData.size()>0){
				params.addBodyParameter("createTime", resultData.get(resultData.size()-1).getCreateTime());
			}
		}
		String url = "http://api.app.example:5006/tutong/app/tags/TagsListLike";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {

			// Failures are silent, so the previous results and sections stay on screen.
			@Override
			public void onFailure(HttpException error, String msg) {
				// 获取数据失败
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String result) {
				String json = responseInfo.result;
				LogUtil.i("LY","搜索感冒词结果json=" + json);
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					String resultCode = obj.getString("resultCode");
					if("10000".equals(resultCode)){
						JSONObject subobj = obj.getJSONObject("result");
						JSONArray data = subobj.getJSONArray("data");
						// A fresh search replaces the old results; a load-more appends to them.
						if(!isLoadMore){
							resultData.clear();
						}
						for(int i=0;i<data.length();i++){
							JSONObject arrobj = data.getJSONObject(i);
							InterestWords word = new InterestWords();
							word.setCreateTime(arrobj.optString("createTime"));
							word.setExtid(arrobj.optString("id"));
							word.setName(arrobj.optString("name"));
							word.setState(arrobj.optInt("state"));
							resultData.add(word);
						}
						
						// No match: all sections and the list are hidden and the create panel
						// shows a message naming the keyword. In FOR_SEND mode the create button
						// is shown and the message gets an 80dp right margin instead of 12dp.
						if(resultData.size()<=0){
							used_ll.setVisibility(View.GONE);
							hot_ll.setVisibility(View.GONE);
							all_ll.setVisibility(View.GONE);
							result_listview.setVisibility(View.GONE);
							create_fl.setVisibility(View.VISIBLE);
							no_name.setText("抱歉，暂无#"+keyword+"#这个感冒词");
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
							
							if(where == FOR_SEND){
								lp.setMargins(Utils.dip2px(context, 12), 0, Utils.dip2px(context, 80), 0);
								create.setVisibility(View.VISIBLE);
							}else{
								lp.setMargins(Utils.dip2px(context, 12), 0, Utils.dip2px(context, 12), 0);
								create.setVisibility(View.GONE);
							}
							no_name.setLayoutParams(lp);
						}
						else{
							// Matches: the default sections give way to the result list, and the
							// adapter is told resultData changed.
							used_ll.setVisibility(View.GONE);
							hot_ll.setVisibility(View.GONE);
							all_ll.setVisibility(View.GONE);
							create_fl.setVisibility(View.GONE);
							result_listview.setVisibility(View.VISIBLE);
							resultAdapter.notifyDataSetChanged();
							result_listview.HintAll();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}


	/**
	 * 获得推荐感冒词
	 */
	private void getRecommentWord() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		String url = "http://api.app.example:5006/tutong/app/adDynamic/querySquareAdDynamic";
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
				try {
					JSONObject object = new JSONObject(resp.result);
					// resultCode is read as an int here, so a missing key gives 0 and falls into
					// the toast branch.
					int resultCode = object.optInt("resultCode");
					if (resultCode == 10000) {
						JSONArray data1 = object.getJSONArray("result");
						hotData.clear();
						if (null != data1 && data1.length() > 0) {
							for (int i = 0; i < data1.length(); i++) {
								JSONObject hot = data1.getJSONObject(i);
								InterestWords word = new InterestWords();
								// This response uses extId and title, not the id and name keys the
								// search and all-words responses use.
								word.setExtid(hot.optString("extId"));
								word.setName(hot.optString("title"));
								word.setState(hot.optInt("state"));
								hotData.add(word);
								addInterestView(FOR_SEND, word);
							}
						} 
						// The recommended section is made visible only when words arrived and is
						// never hidden here; any parse error is swallowed with no message.
						if(hotData.size()>0){
							hot_ll.setVisibility(View.VISIBLE);
						}
					}else{
						Utils.getInstance().showTextToast(object.optString("resultMsg"), context);
					}
				} catch (Exception e) {
				}
			}

		});
	}
	
	/**
	 * Paging flag for the all-words list, set from the top-level "expand" field of each response:
	 * 0 lets scrolling load the next page, 1 stops it.
	 */
	int expand = 1;
	/**
	 * Requests one page of 20 from HotTagsList. If allData already holds items, the last one's
	 * createTime is sent as the cursor, whatever isRefrash says.
	 */
	private void loadData(final boolean isRefrash){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
		params.addBodyParameter("pageSize", "20");
		if(allData.size()>0){
			params.addBodyParameter("createTime", allData.get(allData.size()-1).getCreateTime());
		}
		String url = "http://api.app.example:5006/tutong/app/tags/HotTagsList";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(R.string.error_network, context);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String result) {
				String json = responseInfo.result;
				LogUtil.i("LY","感冒公社搜索" + json);
				pressJson(json,isRefrash);
			}
			
		});
	}
	
	
	/**
	 * Parses one page and always appends to allData, including on the first load. For example, a
	 * first response with 20 items and expand 0 fills allData with 20 and allows another load; the
	 * next request sends the 20th item's createTime.
	 */
	private void pressJson(String json,boolean isRefrash){
		try {
			if(!TextUtils.isEmpty(json)){
				JSONObject obj = new JSONObject(json);
				String resultCode = obj.optString("resultCode");
				if("10000".equals(resultCode)){
					JSONObject subobj = obj.getJSONObject("result");
					// expand is read from the top-level object, not from "result"; optInt gives 0
					// when it is missing, which keeps loading enabled.
					expand = obj.optInt("expand");
					JSONArray data = null;
					if (subobj.has("data")) {
						data = subobj.getJSONArray("data");
					}
					if (null != data && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject hot = data.getJSONObject(i);
							InterestWords words=new InterestWords();
							words.setExtid(hot.optString("id"));
							words.setCreateTime(hot.optString("createTime"));
							words.setName(hot.optString("name"));
							words.setState(hot.optInt("state"));
							allData.add(words);
						}
					}
					
					// A response without "data" marks the load as failed; expand 1 marks the end;
					// any other value leaves the list ready to load again.
					if(data==null)
					{
						all_listview.loadMoreFail();
					} else if (expand == 1) {
						all_listview.loadMoreEnd();
					} else {
						all_listview.loadMoreStart();
					}
					
					// The section is shown only once at least one word has arrived; an empty first
					// page leaves it as it was.
					if(allData.size()>0){
						all_ll.setVisibility(View.VISIBLE);
						allAdapter.notifyDataSetChanged();

					}
				}else{
					Utils.getInstance().showTextToast("加载失败", context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入感冒公社
	 * @param word
	 */
	private void toInterest(final InterestWords word) {
		Intent intent = new Intent(this, InterestMainActivity.class);
		intent.putExtra("title", word.getName());
		intent.putExtra("extid", word.getExtid()+"");
		intent.putExtra("state", word.getState());
		startActivity(intent);
	}


	/**
	 * 感冒词列表适配器
	 */
	class InterestAdapter extends CommonAdapter<InterestWords>{
		/**
		 * True draws hash marks and highlights the typed text; false draws the plain name with a
		 * search icon.
		 */
		boolean isCheck = true;
		
		public  InterestAdapter(Context context, List<InterestWords> mDatas,
				int itemLayoutId,boolean isCheck) {
			super(context, mDatas, itemLayoutId);
			this.isCheck  = isCheck;
		}
		
		@Override
		public void convert(ViewHolder helper, InterestWords item, int position) {
			TextView name = (TextView) helper.getView(R.id.item_interest_word);
			TextView attention = (TextView) helper.getView(R.id.item_attention);
			// The attention label in the shared item layout is always hidden in this screen.
			attention.setVisibility(View.GONE);
			SpannableString ss;
			String content;
			if(isCheck){
				content = "#"+item.getName()+"#";
				ss = new SpannableString(content);
				int color = Color.parseColor("#308dff");
				String inputText = input.getText().toString().trim();
				// Highlighting is found from the first typed character only, lower-cased, falling
				// back to its upper-case form when the lower case is absent.
				String firstChar = inputText.isEmpty() ? "" : inputText.substring(0, 1).toLowerCase();
				int start;
				// Example: typing "ab" with name "Abc" gives content "#Abc#"; "a" is not found,
				// "A" is at index 1, and the span covers 1 to 3, coloring "Ab".
				if(content.indexOf(firstChar) == -1){
					start = content.indexOf(firstChar.toUpperCase());
				}else{
					start = content.indexOf(firstChar);
				}
				// The span is applied only when input exists, a start was found and the typed
				// length fits within content, so a long query draws no highlight.
				if(!inputText.isEmpty() && start >= 0 && start+inputText.length() <= content.length()){
					ss.setSpan(new ForegroundColorSpan(color), start, start+inputText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}else{
				content = item.getName();
				ss = new SpannableString(content);
				name.setTextColor(getResources().getColor(R.color.color_444444));
				name.setCompoundDrawablePadding(Utils.dip2px(InterestSearchActivity.this, 9));
				name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_icon_search2, 0, 0, 0);
			}
			name.setText(ss);
		}
	}
}
