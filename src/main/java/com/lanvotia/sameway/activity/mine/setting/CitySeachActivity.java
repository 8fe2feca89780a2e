/*
 * Lets the user search two sets of place names passed in the launching Intent and pick one. The
 * names from the "cities" extra fill the upper list, which is filtered on the UI thread. The names
 * from the "countrycities" extra fill the lower list, which is filtered on a worker thread and
 * handed back through handleMessage. Each search bumps searchSeq and tags its worker result with
 * that number, so results from older searches are dropped. A pick either goes back to the caller
 * through setResult or, when the "destination" extra is 1, is sent to the server as the user's
 * destination.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.TravelActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.sortlistview.CharacterParser;
import com.lanvotia.sameway.view.sortlistview.SortModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler.Callback is what the handler field calls, so worker-thread search results are
 * applied to the lists and views in handleMessage.
 */
public class CitySeachActivity extends BaseActivity implements
		Handler.Callback {
	/** The resultkey. */
	public static final String resultKey = "result";

	/**
	 * The upper list shows filterDateList through seachAdapter.
	 */
	private ListForScrollView ListView;
	/**
	 * The lower list shows countryDateList through outAdapter.
	 */
	private ListForScrollView ListView1;
	/** The char parser. */
	private CharacterParser characterParser;

	private TextView cancelText;
	private ImageView del_clean;
	private EditText seach;
	private TextView nodate;

	/** The context. */
	private Context context;
	/** The myId. */
	String myId;
	/** The destinationType. */
	int destinationType;
	/** The login type. */
	int loginType;
	/** The intent. */
	private Intent intent;
	// 城市集合
	private List<String> citList = new ArrayList<String>();
	/**
	 * Raw names from the "countrycities" extra; they are converted into outDateList.
	 */
	private List<String> countryList = new ArrayList<String>();
	/**
	 * The SortModel form of citList, built on a background thread in initData; filterData scans it
	 * on each search.
	 */
	private List<SortModel> SourceDateList=new ArrayList<SortModel>();
	/**
	 * The SortModel form of countryList; outData scans it from the search worker threads.
	 */
	private List<SortModel> outDateList=new ArrayList<SortModel>();
	private CommonAdapter<SortModel> seachAdapter;
	private CommonAdapter<SortModel> outAdapter;

	/**
	 * Backs seachAdapter and is only cleared and refilled on the UI thread, immediately before
	 * notifyDataSetChanged.
	 */
	List<SortModel> filterDateList = new ArrayList<SortModel>();
	/**
	 * Backs outAdapter and is replaced only in handleMessage, so the worker threads never touch
	 * it.
	 */
	List<SortModel> countryDateList = new ArrayList<SortModel>();
	List<String> list1 = new ArrayList<String>();
	List<String> list2 = new ArrayList<String>();
	/** Number of the latest search; results from earlier searches are dropped. */
	private int searchSeq;

	/**
	 * The field initializer runs while the activity is being constructed, so the handler is bound
	 * to that thread's Looper and handleMessage runs there.
	 */
	Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityseach);
		LogUtil.d("ZZQ", "started");
		context = this;
		// Kept so the item clicks can put the chosen name into this same Intent and return it with
		// setResult.
		intent = this.getIntent();
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			StatusBarCompat.setFitsSystemWindows(getWindow(),false);
			StatusBarCompat.setStatusBarColor(CitySeachActivity.this,getResources().getColor(R.color.tool_bar_color_trip),false);
		}
	}

	private void initView() {
		cancelText = (TextView) findViewById(R.id.des_cancel);
		del_clean = (ImageView) findViewById(R.id.del_clean);
		seach = (EditText) findViewById(R.id.des_seach);
		nodate = (TextView) findViewById(R.id.des_nodate);
		ListView = (ListForScrollView) findViewById(R.id.des_listview);
		ListView1=(ListForScrollView) findViewById(R.id.des_listview1);
	}

	/**
	 * Inits the data.
	 */
	private void initData() {
		// Only the value 1 switches item clicks to the server update; any other value, including
		// the default 0, returns the name to the caller.
		destinationType = intent.getIntExtra("destination", 0);
		loginType = intent.getIntExtra("logintype", 0);
		// When the extra is missing, the list adds its own contents, which are still empty, so it
		// stays empty.
		citList.addAll(intent.hasExtra("cities") ? intent
				.getStringArrayListExtra("cities") : citList);
		countryList.addAll(intent.hasExtra("countrycities") ? intent
				.getStringArrayListExtra("countrycities") : countryList);
		myId = UserConfig.getInstance(context).getUserId();
		characterParser = CharacterParser.getInstance();
		// Spell conversion runs off the UI thread. A search made before it finishes scans only the
		// entries added so far.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SourceDateList.clear();
				outDateList.clear();
				SourceDateList.addAll(filledData(citList));
				outDateList.addAll(filledData(countryList));
			}
		}).start();
		seachAdapter = new CommonAdapter<SortModel>(CitySeachActivity.this, filterDateList,
				R.layout.seach_listview_item) {
			@Override
			public void convert(ViewHolder helper, SortModel item,
					int position) {
				TextView tv1 = helper.getView(R.id.tv_tost);
				TextView tv2 = helper.getView(R.id.tv_tost2);
				TextView tv3=helper.getView(R.id.tv_tost3);
				TextView name = helper.getView(R.id.name);
				name.setText(item.getName());
				// Only the first row shows the tv_tost heading, so the upper list has one header
				// above its first match.
				if (position == 0) {
					tv1.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.GONE);
				} else {
					tv1.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
				}
				tv2.setVisibility(View.GONE);
			}
		};
		ListView.setAdapter(seachAdapter);
		outAdapter=new CommonAdapter<SortModel>(CitySeachActivity.this, countryDateList,
				R.layout.seach_listview_item) {
			@Override
			public void convert(ViewHolder helper, SortModel item,
							int position) {
				TextView tv1 = helper.getView(R.id.tv_tost);
				TextView tv2 = helper.getView(R.id.tv_tost2);
				TextView tv3=helper.getView(R.id.tv_tost3);
				TextView name = helper.getView(R.id.name);
				name.setText(item.getName());
				// The lower list marks its first row with tv_tost3 instead, which sets the two
				// result groups apart.
				if (position == 0) {
					tv1.setVisibility(View.GONE);
					tv3.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.GONE);
				} else {
					tv1.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
				}
			}
		};
		ListView1.setAdapter(outAdapter);
		Utils.getInstance().showSoftKeyboard(seach, CitySeachActivity.this);
	}

	/**
	 * Inits the event.
	 */
	private void initEvent() {
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		del_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires onTextChanged, whose empty branch clears both
				// adapters and hides the no-data view.
				seach.setText("");
				ListView.setVisibility(View.GONE);
				ListView1.setVisibility(View.GONE);
			}
		});
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes filterDateList, which is the list seachAdapter was built
				// on.
				String cityName = seachAdapter.getItem(position)
						.getName();
				// On this path the screen stays open; it is closed only by the success branch of
				// getDestination.
				if(destinationType == 1) {
					getDestination(myId, cityName);
				} else {
					if (intent != null) {
						intent.putExtra(resultKey, cityName);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
		ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = outAdapter.getItem(position)
						.getName();
				if(destinationType == 1) {
					getDestination(myId, cityName);
				} else {
					if (intent != null) {
						intent.putExtra(resultKey, cityName);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
		/*
		 * 搜索框内容变化时过滤数据
		 */
		seach.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uppercased with the default locale so it matches the names that filledData
				// uppercased. For example, "bei" becomes "BEI", which matches any entry whose
				// uppercased spells start with "BEI".
				final String name = seach.getText().toString()
						.toUpperCase(Locale.getDefault());
				if (name.length() > 0) {
					del_clean.setVisibility(View.VISIBLE);
					// Refilled on the UI thread, because the adapter reads it. The thread then
					// sends the lower-list matches as msg.obj with what 0.
					filterDateList.clear();
					filterData(name);
					seachAdapter.notifyDataSetChanged();
					// Typing "B" and then "BE" posts results tagged 1 and 2. If the result tagged
					// 1 arrives last, its arg1 of 1 no longer equals searchSeq of 2, and
					// handleMessage ignores it.
					final int seq = ++searchSeq;
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<SortModel> list = outData(name);
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.arg1 = seq;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					}).start();
				} else {
					// Bumped so that a worker still running for the previous text is ignored and
					// cannot show the lists again after they are cleared.
					searchSeq++;
					del_clean.setVisibility(View.GONE);
					filterDateList.clear();
					seachAdapter.notifyDataSetChanged();
					countryDateList.clear();
					outAdapter.notifyDataSetChanged();
					nodate.setVisibility(View.GONE);
					ListView.setVisibility(View.GONE);
					ListView1.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		seach.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					/*隐藏软键盘开始*/
					InputMethodManager manager = ((InputMethodManager) seach.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					/*隐藏软键盘结束*/
					final String searchContext = seach.getText().toString().toUpperCase(Locale.getDefault()).trim();
					if (searchContext.length() > 0) {
						del_clean.setVisibility(View.VISIBLE);
						filterDateList.clear();
						filterData(searchContext);
						seachAdapter.notifyDataSetChanged();
						final int seq = ++searchSeq;
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<SortModel> list = outData(searchContext);
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.arg1 = seq;
								msg.obj = list;
								handler.sendMessage(msg);
							}
						}).start();
					} else {
						Toast.makeText(context, "输入框为空，请输入", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter itself.
				return false;
			}
		});
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}
	/**
	 * 将城市名列表转换为带拼音和首字母的数据
	 * 
	 * @param citList
	 */
	private List<SortModel> filledData(List<String> citList) {
		LogUtil.i("xpp","城市集合citList=" + citList );
		// Each input name becomes one SortModel with its name uppercased, its spells taken from
		// CharacterParser.getSelling, and sortLetters set to the whole uppercased spells when the
		// first letter is A–Z, otherwise "#". For example, spells "beijing" give sortString "B"
		// and sortLetters "BEIJING".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < citList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(citList.get(i).toUpperCase(Locale.getDefault()));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(citList.get(i));
			sortModel.setSpells(pinyin);
			String sortString = "#";
			// Empty spells make substring throw, so sortString stays "#" and the model ends up
			// with sortLetters "#".
			try {
				sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			} catch (Exception e) {
				sortModel.setSortLetters(sortString);
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(pinyin.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	/*
	 * 根据输入框中的值来过滤国内数据
	 */
	private void filterData(String filterStr) {
		// Appends without clearing, so callers clear filterDateList first. An entry matches when
		// its uppercased name contains the query anywhere, or when its uppercased spells start
		// with the query.
		for (SortModel sortModel : SourceDateList) {
			if (sortModel.getName().contains(filterStr)
					|| sortModel
							.getSpells()
							.toUpperCase(Locale.getDefault())
							.startsWith(
									filterStr)) {
				filterDateList.add(sortModel);
			}
		}
	}
	/**
	 * 根据输入框中的值来过滤国外数据
	 *
	 * @param filterStr
	 */
	private List<SortModel> outData(String filterStr) {
		// Builds a new list rather than writing to countryDateList, so the worker never changes
		// data the adapter is reading.
		List<SortModel> temp = new ArrayList<>();
		for (SortModel sortModel : outDateList) {
			if (sortModel.getName().contains(filterStr)
					|| sortModel.getSpells().toUpperCase(Locale.getDefault()).startsWith(filterStr)) {
				temp.add(sortModel);
			}
		}
		return temp;
	}

	/** 设置目的地
	 *
	 * @param id
	 * 用户Id
	 * @param destination
	 * 目的地
	 */
	private void getDestination(String id, final String destination) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Sent as form body parameters of a POST.
		params.addBodyParameter("userId", id);
		params.addBodyParameter("destination", destination);
		String url = "http://api.travel.example:5006/service/app/areabase/updateUserDestination?";
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure only shows a toast; the screen stays open so the user can pick
				// again.
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),CitySeachActivity.this.context);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String text) {
				JSONObject result;
				try {
					result = new JSONObject(responseInfo.result);
					String resultCode = result.getString("resultCode");
					LogUtil.i("sameway","设置目的地:" + responseInfo.result);
					// Only resultCode "10000" takes the success path and "9999" shows the retry
					// toast. Any other code, or JSON that cannot be parsed, changes nothing on
					// screen.
					if ("10000".equals(resultCode)) {
						Toast.makeText(context, "设置目的地成功！", Toast.LENGTH_SHORT).show();
						// The new target area is stored and saved before the activity switch, so
						// TravelActivity can read it.
						UserConfig.getInstance(context).setTargetArea(destination);
						UserConfig.getInstance(context).save(context);
						Intent intent = new Intent(CitySeachActivity.this, TravelActivity.class);
						intent.putExtra("logintype", loginType);
						startActivity(intent);
						finish();
						// Closes the two screens that led here, through their static instance
						// fields.
						NewsDestinationActivity.instance.finish();
						ChooseDestinationActivity.instance.finish();
					} else if ("9999".equals(resultCode)) {
						Toast.makeText(context, "设置目的地失败，请重试!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 0){
			// Drops any result whose tag is not the latest search number, including results for
			// text that has since been cleared.
			if (msg.arg1 != searchSeq) {
				return false;
			}
			List<SortModel> list = (List<SortModel>) msg.obj;
			// Upper matches exist: the upper list is shown, and the lower list is shown only if
			// the worker also found matches. No upper matches: the lower list alone, or the
			// no-data text when both are empty.
			if (filterDateList.size() > 0) {
				nodate.setVisibility(View.GONE);
				seachAdapter.notifyDataSetChanged();
				ListView.setVisibility(View.VISIBLE);
				if(list.size()>0){
					countryDateList.clear();
					countryDateList.addAll(list);
					outAdapter.notifyDataSetChanged();
					ListView1.setVisibility(View.VISIBLE);
				}else {
					// countryDateList keeps the previous entries here; they are only hidden.
					ListView1.setVisibility(View.GONE);
				}
			}else {
				if(list.size()>0){
					nodate.setVisibility(View.GONE);
					ListView.setVisibility(View.GONE);
					countryDateList.clear();
					countryDateList.addAll(list);
					outAdapter.notifyDataSetChanged();
					ListView1.setVisibility(View.VISIBLE);
				}else {
					nodate.setVisibility(View.VISIBLE);
					ListView.setVisibility(View.GONE);
					ListView1.setVisibility(View.GONE);
				}
			}
		}else if(msg.what==1){
			List<SortModel> temp = (List<SortModel>) msg.obj;
			if(temp == null) temp = new ArrayList<SortModel>();
			countryDateList.clear();
			countryDateList.addAll(temp);
			ListView.setVisibility(View.GONE);
			ListView1.setVisibility(View.VISIBLE);
			if(countryDateList != null && !countryDateList.isEmpty()){
				nodate.setVisibility(View.GONE);
			}else{
				nodate.setVisibility(View.VISIBLE);
			}
			outAdapter.notifyDataSetChanged();
		}
		// After every message, focus and the keyboard go back to the search box.
		seach.requestFocus();
		Utils.getInstance().showSoftKeyboard(seach, context);
		return false;
	}
}
