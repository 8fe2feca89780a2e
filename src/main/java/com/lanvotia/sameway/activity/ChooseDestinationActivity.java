/*
 * Full-screen picker that shows the server's hot destinations as a looping ViewPager and saves the
 * user's choice. onCreate builds the views, reads the login type and starts the list request. When
 * that request succeeds, the data is replaced, one page per destination plus three extra pages is
 * inflated, and the adapter is attached at page 1. The query button either posts the selected
 * destination, stores it in UserConfig and moves on to TravelActivity, or, on the trailing page,
 * opens NewsDestinationActivity. The back key is swallowed, so the user cannot use it to leave
 * this screen.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.HotDestination;
import com.lanvotia.sameway.model.HotDestinationModel;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDestinationActivity extends BaseActivity {

    /**
     * Pre-inflated pages, one per adapter position; the adapter never creates views, so its count
     * is the size of this list.
     */
    List<View> views = new ArrayList<View>();
    private ViewPager viewpager;
    private ImageView vleft, vright;
    private TextView query, more, tvcityname, tvname;
    private Context context;
    MyAdapter adapter;
    /**
     * Destinations from the server; page i, for 1 <= i <= data.size(), shows data.get(i - 1).
     */
    List<HotDestination> data = new ArrayList<HotDestination>();
    /**
     * Static reference to the most recently created instance, set in onCreate and not cleared in
     * this class.
     */
    public static ChooseDestinationActivity instance = null;    //关闭该界面
    /**
     * Read from the logintype extra (0 if absent) and passed unchanged to every screen started
     * from here.
     */
    int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choosedestination);

        context = this;
        instance = this;

        initView();
        initDate();
        initEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Reapplied each time the window regains focus, because the navigation bar can
            // reappear after focus has moved elsewhere.
            hideNavBar();
        }
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    private void initView() {

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setOffscreenPageLimit(0);   //设置不缓存
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int posi) {
                // With N destinations there are N+3 pages: 0 is a wrap page, 1..N are
                // destinations, N+1 is the trailing page, and N+2 is a wrap page. For example,
                // with N=4 the pages run 0-6 and page 5 is the trailing page.
                View view = views.get(posi);
                RoundImageView img = (RoundImageView) ViewHolder.get(R.id.iv_city, view);
                RoundImageView other = (RoundImageView) ViewHolder.get(R.id.iv_city_other, view);
                // Wrap pages stay blank because they are only passed through on the way to their
                // real twin below.
                if (posi == 0 || posi == views.size() - 1) {
                    // 首尾两页用于循环跳转，不设置内容
                } else if (posi == views.size() - 2) {
                    // Trailing page: the other image is shown and both city labels are cleared.
                    img.setVisibility(View.GONE);
                    other.setVisibility(View.VISIBLE);
                    tvcityname.setText("");
                    tvname.setText("");
                } else {
                    img.setVisibility(View.VISIBLE);
                    other.setVisibility(View.GONE);
                    // Shifted by one because page 0 is a wrap page.
                    HotDestination item = data.get(posi - 1);
                    String cityImageimg = item.getCityImage();
                    ImgLoader.display(img, false, cityImageimg);
                    tvcityname.setText(item.getTargetArea());
                    tvname.setText(item.getPinYing());
                }

                // With N destinations, landing on page 0 jumps to N+1, and landing on N+2 jumps to
                // 1. For example, with N=4, swiping left from page 1 reaches 0 and lands on 5, and
                // swiping right from 5 reaches 6 and lands on 1.
                int posichange = posi;
                if (posi == 0) {
                    posichange = data.size() + 1;
                } else if (posi == data.size() + 2) {
                    posichange = 1;
                }

                if (posi != posichange) {
                    // The jump has no animation, which hides the switch; it selects the target
                    // page, so this listener runs again and fills in that page's labels.
                    viewpager.setCurrentItem(posichange, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vleft = (ImageView) findViewById(R.id.iv_left);
        vright = (ImageView) findViewById(R.id.iv_right);
        query = (TextView) findViewById(R.id.query);
        more = (TextView) findViewById(R.id.more_city);
        tvcityname = (TextView) findViewById(R.id.tv_cityname);
        tvname = (TextView) findViewById(R.id.tv_name);

    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    private void initDate() {

        loginType = getIntent().getIntExtra("logintype", 0);

        getDestinationName();
    }

    private void view() {
        // Cleared before inflating, so a repeated successful load does not stack new pages on the
        // old ones; the three extra pages hold the two wrap pages and the trailing page.
        views.clear();
        for (int i = 0; i < data.size() + 3; i++) {
            views.add(View.inflate(this, R.layout.item_choosecity, null));
        }
    }

    private void initEvent() {
        query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checked before anything else, so nothing is requested or opened while offline.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                    return;
                }

                int currentIiem = viewpager.getCurrentItem();
                // Rejects wrap pages 0 and N+2. It also rejects the case where the list never
                // loaded, since the pager then stays at 0.
                if (currentIiem < 1 || currentIiem > data.size() + 1) {
                    return;
                }
                // The trailing page sends the user to choose on NewsDestinationActivity instead of
                // posting an entry from this list.
                if (currentIiem == data.size() + 1) {
                    Intent intent = new Intent(ChooseDestinationActivity.this, NewsDestinationActivity.class);
                    intent.putExtra("destination", 1);
                    intent.putExtra("logintype", loginType);
                    startActivity(intent);
                } else {
                    // Posts the target-area text of the visible destination together with the
                    // stored user id.
                    String destination = data.get(currentIiem - 1).getTargetArea();
                    String myId = UserConfig.getInstance(context).getUserId();
                    getDestination(myId, destination);
                }


            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!CommonUtils.isNetworkAvailable(context)) {
                    Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                    return;
                }

                // Same target and extras as the query button's trailing-page branch, but available
                // from any page.
                Intent intent = new Intent(ChooseDestinationActivity.this, NewsDestinationActivity.class);
                intent.putExtra("destination", 1);
                intent.putExtra("logintype", loginType);
                startActivity(intent);
            }
        });

        vleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                int currentIiem = viewpager.getCurrentItem();
                // From wrap page 0 this moves to the last page, which the page listener then turns
                // into page 1; from any other page it moves back by one.
                if (currentIiem == 0) {
                    currentIiem = views.size();
                }
                viewpager.setCurrentItem(currentIiem - 1);
            }
        });

        vright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                int currentIiem = viewpager.getCurrentItem();
                // There is no upper bound check: ViewPager clamps the index to the last page, and
                // landing on wrap page N+2 sends the pager to page 1.
                viewpager.setCurrentItem(currentIiem + 1);
            }
        });

    }

    private void getDestination(String id, final String destination) {

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", id);
        params.addBodyParameter("destination", destination);
        String url = "http://api.tripmate.example:5006/tutong/app/areabase/updateUserDestination?";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            String resultCode = object.getString("resultCode");
                            LogUtil.i("sameway", "设置目的地:" + responseInfo.result);
                            // Only 10000 and 9999 produce a reaction; any other code is ignored
                            // without a message.
                            if ("10000".equals(resultCode)) {
                                Toast.makeText(context, "设置目的地成功！", Toast.LENGTH_SHORT).show();
                                // The chosen area is written into the cached user config first and
                                // then saved, so TravelActivity and later reads see it.
                                UserConfig.getInstance(context).setTargetArea(destination);
                                // 保存到本地
                                UserConfig.getInstance(context).save(context);
                                Intent intent = new Intent(ChooseDestinationActivity.this, TravelActivity.class);
                                intent.putExtra("logintype", loginType);
                                startActivity(intent);
                                // Finishing removes this screen, so pressing back in
                                // TravelActivity does not return here.
                                ChooseDestinationActivity.this.finish();
                            } else if ("9999".equals(resultCode)) {
                                Toast.makeText(context, "设置目的地失败，请重试!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; the user sees no message and can
                            // press again.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure shows the generic network-failure toast and leaves
                        // the current page unchanged.
                        Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
                    }
                });
    }

    private void getDestinationName() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        String url = "http://api.tripmate.example:5006/tutong/app/targetArea/queryAllTargetArea";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                        try {
                            // Parsed with fastjson into HotDestinationModel; any exception,
                            // including a missing result or data object, falls to the catch below
                            // and is only logged.
                            HotDestinationModel info = JSON.parseObject(responseInfo.result, HotDestinationModel.class);
                            String resultCode = info.getResultCode();
                            LogUtil.i("sameway", "查询最热目的地：" + responseInfo.result);
                            if ("10000".equals(resultCode)) {
                                List<HotDestination> fansdata = info.getResult().getData();
                                // An empty list keeps the old data and pages, so a reload cannot
                                // wipe a carousel that was already shown.
                                if (fansdata.size() > 0) {
                                    data.clear();
                                    data.addAll(fansdata);
                                    view();
                                }

                                // A fresh adapter is attached even when the list was empty; page 1
                                // is the first destination, so the carousel never opens on a wrap
                                // page.
                                viewpager.setAdapter(adapter = new MyAdapter());
                                viewpager.setCurrentItem(1);
                            } else if ("9998".equals(resultCode)) {
                                Toast.makeText(context, "参数错误！", Toast.LENGTH_SHORT).show();
                            } else if ("9999".equals(resultCode)) {
                                Toast.makeText(context, "服务器异常!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
                    }

                });

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View objects are reused for each position, so a view still attached from an
            // earlier call is detached first; adding a view that already has a parent throws.
            View view = views.get(position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for this position from the container; the view stays in the
            // list for reuse.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

    }

    // 禁止后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it cannot dismiss this screen; all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
