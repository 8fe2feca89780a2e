/*
 * Shows the posts for one tag as a two-column list, with pull-to-refresh at the top and paging at
 * the bottom. newInstance stores the tag name and code as arguments, and every request reads them
 * back. onCreateView builds the views; onActivityCreated then reads the user id, sends the first
 * download and registers a broadcast receiver, which onDestroyView removes. A refresh waits three
 * seconds on a worker thread, then clears the list and downloads again, while reaching the end of
 * the list appends the next page. Requests and broadcasts all change the single data list that
 * DoubleAdapter reads directly, and isLoad gates the refresh request.
 */
package com.lanvotia.sameway.activity.square.flight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own load-more listener (loadMore) and refresh listener (onRefresh); both are
 * attached in initView and initData.
 */
public class NewsTopicFragment extends Fragment implements LoadMoreListView.LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener{
    /**
     * Posts in display order, where items 2r and 2r+1 form row r. DoubleAdapter holds this same
     * list, so every add, remove or clear here shows once notifyDataSetChanged is called.
     */
    protected LinkedList<DynamicInfoDB> data = new LinkedList<>();
    protected LinkedList<DynamicInfoDB> data1 = new LinkedList<>();
    protected LinkedList<DynamicInfoDB> listall = new LinkedList<>();
    ArrayList<DynamicInfoDB[]> GridData = new ArrayList<>();//网格数据
    protected CommonAdapter<DynamicInfoDB[]> Gridadapter;//网格适配器
    DoubleAdapter adapter;//双列适配器
    protected DisplayMetrics dm;
    private LoadMoreListView messageList1;
    protected SwipeRefreshLayout invite_swipe_container;
    /**
     * Neither page number is reassigned, so both kinds of request send page 1. Each request also
     * sends an anchor time taken from the first or last item in data.
     */
    private int upPageNum = 1;
    private int downPageNum = 1;
    /**
     * Sent as pageSize, and the same size is given to the list through setPageSize(10) in
     * initData.
     */
    private final int pageCount = 10;
    protected Handler mHandler;


    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    protected Date curDate = new Date();


    protected final int SUPPER_COMMENT_TAG = 0x2711;

    //当前用户id
    protected String myId;

    protected boolean isInit = false;
    /**
     * Set while a refresh request is running; downLoadMoreDynamic sends nothing while it is true.
     * A refresh clears it only in its failure callback, so the refresh handler, the receiver and
     * loadMore set it false before calling; the paging callback also clears it.
     */
    protected boolean isLoad = false;
    private boolean isUpDestination = false;
    private RefMsgReceiver refMsgReceiver;

    /**
     * Receives the empty message posted by onRefresh's worker thread. It clears isLoad so the
     * guard lets the request through, then empties data and redraws so old rows vanish at once. It
     * then sends a fresh download and hides the spinner without waiting for the response.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isLoad=false;
            data.clear();
            adapter.notifyDataSetChanged();
            downLoadMoreDynamic();
            invite_swipe_container.setRefreshing(false);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage, container, false);
        //获取控件
        initView(view);
        return view;
    }

    /**
     * Both arguments are read through getArguments() on every request, so the fragment has to be
     * built here; without arguments getArguments() is null and the first request throws.
     */
    public static NewsTopicFragment newInstance(String name,String tagcode) {
        Bundle args = new Bundle();
        NewsTopicFragment fragment = new NewsTopicFragment();
        args.putString("tagName", name);
        args.putString("tagcode", tagcode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs from onCreateView, before any data exists; it finds the list and the refresh container
     * and wires the scroll-to-top button.
     */
    protected void initView(View view) {
        messageList1 = (LoadMoreListView) view.findViewById(R.id.message_list);
        invite_swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.invite_swipe_container);
        invite_swipe_container.setOnRefreshListener(this);
        invite_swipe_container.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        final ImageView imgScrollTop = (ImageView) view.findViewById(R.id.id_img_female_topic_scroll_top);
        if (messageList1 != null) {
            // Called with the first visible row as the list scrolls; the button shows once that
            // index passes 5 and hides otherwise. The visibility checks skip setVisibility when
            // the state is already right.
            messageList1.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
                @Override
                public void handleScrollTop(int firstVisibleItem) {
                    if (firstVisibleItem > 5) {
                        if (imgScrollTop.getVisibility() != View.VISIBLE)
                            imgScrollTop.setVisibility(View.VISIBLE);
                    } else {
                        if (imgScrollTop.getVisibility() != View.INVISIBLE)
                            imgScrollTop.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // setSelection(0) jumps straight to the first row, with no scroll animation.
        imgScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList1 != null)
                    messageList1.setSelection(0);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // myId has to be set before initData, because the first request sends it as currentUserId.
        myId = UserConfig.getInstance(getActivity()).getUserId();
        initData();
        initReceiver();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        mHandler = new Handler();
        curDate = new Date();
        dm = getResources().getDisplayMetrics();
        downLoadMoreDynamic();
        // The adapter wraps data itself rather than a copy. It has to be assigned before any
        // response callback runs, since both callbacks call notifyDataSetChanged on it.
        adapter = new DoubleAdapter(getActivity(), data);
        messageList1.setPageSize(10);
        messageList1.setLoadMoreAdapter(adapter);
        invite_swipe_container.setOnRefreshListener(this);
        messageList1.setLoadMoreListener(this);
    }

    /**
     * Listens for four actions, each handled by RefMsgReceiver. The receiver is registered on the
     * activity and must be removed by the matching unregister in onDestroyView.
     */
    private void initReceiver() {
        refMsgReceiver = new RefMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SEND_DYNAMIC_FLIGHT_NEWS");
        filter.addAction("DYNAMIC_DELETE");//删除动态成功
        filter.addAction("action_remark");
        filter.addAction("UPDATE_DYNAMIC_TABLE");
        getActivity().registerReceiver(refMsgReceiver, filter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in initReceiver; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so each registration needs exactly one of
        // these.
        getActivity().unregisterReceiver(refMsgReceiver);
    }

    /**
     * 刷新最新数据
     */
    protected synchronized void downLoadMoreDynamic() {
        // The synchronized method plus this check let only one refresh request start at a time.
        // The response replaces data instead of adding to it.
        if (!isLoad) {
            isLoad = true;
            curDate = new Date();
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("tagName", getArguments().getString("tagName"));
            params.addBodyParameter("tagCode", getArguments().getString("tagcode"));
            params.addBodyParameter("currentUserId", myId);
            if (data.size() > 0) {
                // The first item's createTime goes out as the anchor. With data empty, as right
                // after a refresh clears it, no anchor is sent.
                params.addBodyParameter("currentTime", data.get(0).getCreateTime());
            }

            params.addBodyParameter("currentPageNum", downPageNum + "");

            params.addBodyParameter("pageSize", pageCount + "");
            String url = "http://api.travel-app.example:5006/tutong/app/dynamic/queryPersonalDynamicDownByTag";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Both callbacks return early once the fragment is detached, since getString
                    // and the toast need an attached activity.
                    if (getActivity() == null) {
                        return;
                    }
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
                    // Clears isLoad so the next refresh can send again, and tells the list the
                    // load failed.
                    isLoad = false;
                    messageList1.loadMoreFail();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "下拉热点话题最新json=" + json);
                        if ("10000".equals(resultCode)) {
                            // handleData returns null for an empty result array, and the branch
                            // below treats that the same as an empty list.
                            LinkedList<DynamicInfoDB> dnclist = handleData(json, false);
                            if (dnclist != null && dnclist.size() > 0) {

                                // The new page replaces the old rows rather than merging with
                                // them: with 3 items shown and 10 returned, data ends up holding
                                // exactly the 10.
                                data.clear();
                                data.addAll(0, dnclist);


                                messageList1.loadMoreState(dnclist.size());//正常情况下 表示成功
                            } else {
                                // An empty result leaves the current rows as they are and marks
                                // the list as at its end.
                                messageList1.loadMoreEnd();//表示已经到底
                            }
                            adapter.notifyDataSetChanged();

                        } else if ("9999".equals(resultCode)) {
                            // Code 9999 only shows a toast. Other codes and a JSON parse error
                            // change nothing, and on success isLoad stays set.
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取数据
     */
    protected synchronized void upLoadMoreDynamic() {
        // There is no isLoad check here; loadMore clears isLoad just before calling. The anchor is
        // the last item's createTime, and results are added at the end of data.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagName", getArguments().getString("tagName"));
        params.addBodyParameter("tagCode", getArguments().getString("tagcode"));
        params.addBodyParameter("currentUserId", myId);
        if (data.size() > 0) {
            // With 10 items loaded, the anchor is data.get(9).getCreateTime().
            params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
        }
        params.addBodyParameter("currentPageNum", upPageNum + "");

        params.addBodyParameter("pageSize", pageCount + "");
        String url = "http://api.travel-app.example:5006/tutong/app/dynamic/queryPersonalDynamicByTag";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() == null) {
                    return;
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
                isLoad = false;
                messageList1.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "上拉热点话题最新json=" + json);
                    if ("10000".equals(resultCode)) {
                        LinkedList<DynamicInfoDB> dnclist = handleData(json, true);
                        if (dnclist != null && dnclist.size() > 0) {

                            // Appending keeps the rows already shown: with 5 items and 4 new ones,
                            // data holds 9 and getCount becomes 5.
                            data.addAll(dnclist);
                            messageList1.loadMoreState(dnclist.size());
                        } else {
                            messageList1.loadMoreEnd();//已经加载完
                        }
                        adapter.notifyDataSetChanged();

                    } else if ("9999".equals(resultCode)) {
                        // Any code other than 10000 reports failure to the list; only 9999 also
                        // shows a toast.
                        messageList1.loadMoreFail();
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getActivity());
                    } else {
                        messageList1.loadMoreFail();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Once the callback runs with an attached activity, isLoad is cleared whatever
                    // the outcome, including a parse error.
                    isLoad = false;
                }
            }
        });
    }


    /**
     * Presents data as rows of two cells, where row r shows items 2r and 2r+1. It keeps the
     * caller's list itself, so each change needs notifyDataSetChanged. getItem and getItemId
     * return placeholders, and clicks are handled on each cell's image instead.
     */
    class DoubleAdapter extends BaseAdapter {

        private LinkedList<DynamicInfoDB> datas = new LinkedList<>();
        private Context context;

        public DoubleAdapter(Context context, LinkedList<DynamicInfoDB> datas) {
            super();
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {

            // Rounds up: 5 items give 2 full rows plus one half row, so 3, while 0 items give 0.
            return datas.size() % 2 == 0 ? datas.size() / 2 : datas.size() / 2 + 1;


        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds the left cell's views (iv, num, name, level) and the right cell's views (iv1,
         * num1, name1, level1), with rl1 wrapping the right cell.
         */
        class ViewHodler {
            LinearLayout l1;
            ImageView iv;
            TextView num, name, level;
            RelativeLayout rl1;
            LinearLayout l2;
            ImageView iv1;
            TextView num1, name1, level1;


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHodler hodler;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(context).inflate(R.layout.topic_item, null);

                hodler.l1 = (LinearLayout) convertView.findViewById(R.id.ll1);
                hodler.iv = (ImageView) convertView.findViewById(R.id.iv);
                hodler.num = (TextView) convertView.findViewById(R.id.id_txt_pic_count_left);
                hodler.name = (TextView) convertView.findViewById(R.id.tv_name);
                hodler.level = (TextView) convertView.findViewById(R.id.tv_level);

                //第二个

                hodler.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);


                hodler.l2 = (LinearLayout) convertView.findViewById(R.id.ll2);
                hodler.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                hodler.num1 = (TextView) convertView.findViewById(R.id.id_txt_pic_count_right);
                hodler.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
                hodler.level1 = (TextView) convertView.findViewById(R.id.tv_level1);
                // The holder is stored as the tag so that a recycled row gets it back in the else
                // branch without more lookups.
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            DynamicInfoDB item1 = null ;
            DynamicInfoDB item2 = null ;
            // Picks this row's items. With 5 items, row 1 has 3 < 5, so it shows items 2 and 3.
            // Row 2 has 5 == 5, so it shows item 4 alone.
            if (position * 2 + 1 < datas.size()) {//本行有两个
                 item1 = datas.get(position * 2);
                 item2 = datas.get(position * 2 + 1);
            } else if (position * 2 + 1 == datas.size()) {//最后一行只有一个
                 item1 = datas.get(position * 2);
                 item2 =null;
            }

            if (item1!=null){
                // imageCollection is a comma-separated list: the count label shows how many
                // entries it has, and the first entry is the thumbnail. For "a,b,c" the count is 3
                // and "a" is loaded.
                String[] img = item1.getImageCollection().split(",");
                int count=img.length;
                hodler.num.setText(""+count);
                ImgLoader.display(hodler.iv, img[0]);
                // A remark stored for the poster takes precedence over the nickname; the
                // action_remark broadcast redraws the list so changed remarks show.
                String remarkName = CommonUtils.handlRemark(item1.getUserId());
                if(!TextUtils.isEmpty(remarkName)){
                    hodler.name.setText(remarkName);
                }else{
                    hodler.name.setText(item1.getNickName());
                }
                hodler.level.setText("Lv."+item1.getLev());
                // The listener is set again on each bind because rows are recycled. It reads datas
                // at click time, passing index 2r as position and isComment false.
                hodler.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                        intent.putExtra("position", position*2);
                        intent.putExtra("dynamic",   datas.get(position*2));
                        intent.putExtra("isComment",false);
                        startActivity(intent);
                    }
                });


            }

            if (item2!=null){
                // rl1 is reset on every bind, because a recycled row may have hidden it and a full
                // row must show it again.
                hodler.rl1.setVisibility(View.VISIBLE);
                    String[] img = item2.getImageCollection().split(",");
                int count=img.length;
                hodler.num1.setText(""+count);
                ImgLoader.display(hodler.iv1, img[0]);
                String remarkName = CommonUtils.handlRemark(item2.getUserId());
                if(!TextUtils.isEmpty(remarkName)){
                    hodler.name1.setText(remarkName);
                }else{
                    hodler.name1.setText(item2.getNickName());
                }
                    hodler.level1.setText("Lv."+item2.getLev());
                hodler.iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                        intent.putExtra("position", 1+position*2);
                        intent.putExtra("dynamic",   datas.get(position*2+1));
                        intent.putExtra("isComment",false);
                        startActivity(intent);
                    }
                });

            }else {
                // INVISIBLE rather than GONE keeps the right half's space in the layout.
                hodler.rl1.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }




    }

    /**
     * 对返回的数据进行填充处理
     *
     * @param json json
     * @param isUp boolean true is up,false is down
     * @return LinkedList<DynamicInfoDB> datas
     * @throws JSONException json
     */
    private LinkedList<DynamicInfoDB> handleData(JSONObject json, boolean isUp) throws JSONException {
        // Returns null when the result array is empty. getJSONArray throws when result is missing,
        // which ends in the callers' JSONException catch.
        JSONArray result = json.getJSONArray("result");
        LinkedList<DynamicInfoDB> datalist = null;
        if (result.length() > 0)
            datalist = getArrayData(result);
        return datalist;
    }


    private LinkedList<DynamicInfoDB> getArrayData(JSONArray result) throws JSONException {
        // Each missing field gets a default: strings become empty, id is -1, counts are 0, and
        // greateState and collectState are 1. The greateNumber key fills GreatNumber. A present
        // field that is not numeric makes getInt throw, which drops the whole page.
        LinkedList<DynamicInfoDB> list = new LinkedList<>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                DynamicInfoDB dyc = new DynamicInfoDB();
                dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                dyc.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
                dyc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyc.setMedalName(obj.has("medalName") ? obj.getString("medalName") : "");
                dyc.setId(obj.has("id") ? obj.getInt("id") : -1);
                dyc.setReleasePlace(obj.has("releasePlace") ? obj.getString("releasePlace") : "");
                dyc.setDestination(obj.has("destination") ? obj.getString("destination") : "");
                dyc.setContent(obj.has("content") ? obj.getString("content") : "");
                dyc.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dyc.setImageCollection(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                dyc.setCommentsNumber(obj.has("commentsNumber") ? obj.getInt("commentsNumber") : 0);
                dyc.setGreateState(obj.has("greateState") ? obj.getInt("greateState") : 1);
                dyc.setGreatNumber(obj.has("greateNumber") ? obj.getInt("greateNumber") : 0);
                dyc.setTagCollection(obj.has("tagCollection") ? obj.getString("tagCollection") : "");
                dyc.setCollectState(obj.has("collectState") ? obj.getInt("collectState") : 1);
                // optInt also returns -1 for a value that is present but not numeric, so this
                // field cannot abort the page.
                dyc.setCelebrityMedal(obj.optInt("celebrityMedal", -1));

                list.add(dyc);
            }

        }
        return list;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. displayedImages is
     * static and synchronized, so once any instance has shown a URI, that URI skips the fade for
     * the rest of the process.
     */
    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * Keeps data in step with changes broadcast from elsewhere. Each action is tested on its own,
     * so an intent runs only the branch that matches its action.
     */
    class RefMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("------1------");
            // A new post for this feed: this clears isLoad to get past the guard, empties the
            // list, redraws it and downloads afresh.
            if ("SEND_DYNAMIC_FLIGHT_NEWS".equals(intent.getAction())){
                isLoad=false;
                data.clear();
                adapter.notifyDataSetChanged();
                downLoadMoreDynamic();
            }


            if ("DYNAMIC_DELETE".equals(intent.getAction())) {//删除动态成功
                // The id arrives as a string, so each item's int id is turned into a string before
                // comparing. Matching items are removed and the list is redrawn.
                String dycId = intent.getStringExtra("dynamicId");
                for (int i = 0; i < data.size(); i++) {
                    if (("" + data.get(i).getId()).equals(dycId)) {
                        data.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
                // Copies only the like state, like count, comment count and collect state from the
                // broadcast copy into the item with the same id. The rest of the item stays as
                // loaded, and the loop stops at the first match.
                DynamicInfoDB dyc = (DynamicInfoDB) intent
                        .getSerializableExtra("dynamic");
                for (int i = 0; i < data.size(); i++) {
                    if (dyc.getId() == data.get(i).getId()) {
                        DynamicInfoDB tempDyc = data.get(i);
                        tempDyc.setGreateState(dyc.getGreateState());
                        tempDyc.setGreatNumber(dyc.getGreatNumber());
                        tempDyc.setCommentsNumber(dyc.getCommentsNumber());
                        tempDyc.setCollectState(dyc.getCollectState());
                        data.set(i, tempDyc);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            if ("action_remark".equals(intent.getAction())) {
                // Redraws so getView looks up remark names again.
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onRefresh() {
        // The 3-second wait runs on a worker thread; the reload is then handed to handler, so the
        // list and spinner are changed on handler's thread rather than the worker. An interrupted
        // sleep still sends the message at once.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void loadMore() {
        // Clears isLoad before fetching the next page; upLoadMoreDynamic has no guard of its own,
        // and its success callback clears isLoad again.
        isLoad = false;
        upLoadMoreDynamic();
    }
}
