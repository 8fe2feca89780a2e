/*
 * A two-wheel province and city picker. It parses province_data.xml from assets into ProvinceModel
 * objects, shows province names on the first wheel and the cities of the selected province on the
 * second, and copies the chosen city into a text view. When the province wheel stops flinging, the
 * city list is rebuilt one second later. When the city wheel stops, its selection is read
 * directly. Each adapter keeps a reference to proList or citList, so initCity clears and refills
 * citList in place instead of replacing it.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.CityModel;
import com.lanvotia.sameway.model.ProvinceModel;
import com.lanvotia.sameway.util.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CityPickerView extends LinearLayout implements TosGallery.OnEndFlingListener {
    /**
     * Shows the province names held in proList.
     */
    private WheelView mYearView;
    /**
     * Shows the city names held in citList for the selected province.
     */
    private WheelView mMonthView;

    private WheelTextAdapter yearAdapter;
    private WheelTextAdapter monthAdapter;
    private TextView mDatetimeTv;
    /**
     * Name of the chosen city. It stays null until initData succeeds and is what getDate returns.
     */
    private String result;

    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();// 省的容器
    private List<String> proList = new ArrayList<String>();// 省容器   显示用
    private List<String> citList = new ArrayList<String>();// 市容器   显示用


    /**
     * Handler on the thread that constructs the view, used to delay the city refresh after a
     * province fling.
     */
    private Handler handler = new Handler();

    public CityPickerView(Context context) {
        super(context);
        init();
    }

    public CityPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates into this view, so the text and wheel ids must exist in view_city_picker.
        // Scrolling and alpha are set up before any data is loaded.
        LayoutInflater.from(getContext()).inflate(R.layout.view_city_picker, this);
        mDatetimeTv = (TextView) findViewById(R.id.picker_datetime_tv);
        mYearView = (WheelView) findViewById(R.id.picker_year);
        mMonthView = (WheelView) findViewById(R.id.picker_month);

        mYearView.setOnEndFlingListener(this);
        mMonthView.setOnEndFlingListener(this);

        mYearView.setScrollCycle(true);
        mMonthView.setScrollCycle(true);

        mYearView.setUnselectedAlpha(0.3f);
        mMonthView.setUnselectedAlpha(0.3f);

        initData();
    }

    /**
     * 解析省市区的XML数据
     */

    private void initData() {
        AssetManager asset = getContext().getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            // The SAX handler collects provinces and their cities during the parse, so the whole
            // file is read before either wheel gets data.
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            provinceList = handler.getDataList();
            // 初始化默认选中的省、市
            proList.clear();
            citList.clear();
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                proList.add(provinceList.get(i).getName());
            }
            // The province adapter must be set before initCity, which reads this wheel's selected
            // position to choose the province.
            yearAdapter = new WheelTextAdapter(getContext(), proList);
            mYearView.setAdapter(yearAdapter);

            initCity();

            monthAdapter = new WheelTextAdapter(getContext(), citList);
            mMonthView.setAdapter(monthAdapter);

            // The first result is the first city of the selected province. If that city list is
            // empty, get(0) throws, the catch below only prints the trace, and result stays null.
            result = citList.get(0);

            mDatetimeTv.setText(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Refills citList in place with the cities of the province at the province wheel's selected
     * position. For example, position 2 loads the cities of provinceList.get(2). The caller must
     * then notify the city adapter.
     */
    private void initCity() {
        int pCurrent = mYearView.getSelectedItemPosition();
        List<CityModel> cityModel = provinceList.get(pCurrent).getCityList();// 获取当前省的集合
        citList.clear();
        for (int i = 0; i < cityModel.size(); i++) {
            CityModel mi = cityModel.get(i);
            citList.add(mi.getName());
        }
    }

    public String getDate() {
        return result;
    }

    @Override
    public void onEndFling(TosGallery v) {
        switch (v.getId()) {
            case R.id.picker_year:
                // The city list is rebuilt 1000 ms after the province wheel stops, on the
                // handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initCity();
                        monthAdapter.notifyDataSetChanged();

                        // The city wheel keeps its old position, which can be past the end of the
                        // new province's list. In that case result and the text keep their
                        // previous city.
                        int position = mMonthView.getSelectedItemPosition();
                        if (citList.size() > position) {
                            result = citList.get(position);
                            mDatetimeTv.setText(result);
                        }
                    }
                }, 1000);
                break;
            case R.id.picker_month:
                // Reads the city at the wheel's position, with the same bounds check as the
                // delayed province path.
                int position = mMonthView.getSelectedItemPosition();
                if (citList.size() > position) {
                    result = citList.get(position);
                    mDatetimeTv.setText(result);
                }
                break;
        }
    }

    /**
     * Turns each string in data into a centered black TextView sized mWidth by mHeight.
     */
    protected class WheelTextAdapter extends BaseAdapter {

        /**
         * Width passed to each item's layout params. It stays -1 unless setItemSize changes it.
         */
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;

        public WheelTextAdapter(Context context, List<String> data) {
            mContext = context;
            // Scales the base height by display density, so 50 at density 2.0 becomes 100.
            mHeight = (int) px2dip(context, mHeight);
            this.data = data;
            notifyDataSetChanged();
        }

        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int) px2dip(mContext, height);
        }

        /**
         * Holds the picker's own list, so refilling that list and calling notifyDataSetChanged
         * changes what the wheel shows.
         */
        private List<String> data;

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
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
         * Returns pxValue times the display density. For example, 25 at density 3.0 gives 75.
         */
        private float px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (pxValue * scale);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // Only new views get layout params, centering and 20dip text. A recycled convertView
            // already has them and is just cast below.
            if (convertView == null) {
                convertView = new TextView(mContext);

                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                //字号使用dip单位
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                //显示文本选择中文字颜色
                textView.setTextColor(Color.BLACK);
            }

            if (textView == null) {
                textView = (TextView) convertView;
            }

            // position comes from the wheel and must stay below getCount, which is the size of
            // data.
            String text = data.get(position);
            textView.setText(text);

                //显示文本选择中文字颜色
            textView.setTextColor(Color.BLACK);


            return convertView;
        }
    }
}
