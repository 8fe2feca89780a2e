/*
 * Lists RandomMeet records in a RecyclerView, one row each, showing the date, the meeting count
 * for that day, the last meeting place and the distance. A vertical connector line is hidden on
 * the last row. When a record has no stored location, binding starts an asynchronous AMap reverse
 * geocode from its latitude and longitude. The result goes only to the listener given through
 * setOnGeocodeSearchListener, so that setter must be called before binding or no lookup runs.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.RandomMeet;
import com.lanvotia.sameway.util.LogUtil;

import java.util.ArrayList;

public class CajianDetailAdapter extends RecyclerView.Adapter<CajianDetailAdapter.CajianDetailViewHolder>{
    private ArrayList<RandomMeet> mDatas;
    private Context context;
    public CajianDetailAdapter(ArrayList<RandomMeet> datas,Context _context){
        mDatas = datas;
        context = _context;
    }

    /**
     * When this is null, getAddress does nothing, and rows without a location keep an empty place
     * text.
     */
    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener;
    public void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener){
        this.onGeocodeSearchListener = onGeocodeSearchListener;
    }
    /**
     * 高德地址逆解析，通过经纬度找出详细的位置。
     */
    public void getAddress(final LatLonPoint latLonPoint, Context context, GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener){
        if (onGeocodeSearchListener != null){
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint,200.0F,"autonavi");
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
            geocodeSearch.getFromLocationAsyn(query);
        }

    }

    @Override
    public CajianDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with a null parent, so the item root's own layout parameters from XML are not
        // applied.
        View view = View.inflate(viewGroup.getContext(), R.layout.activity_cajian_history_item,null);
        CajianDetailViewHolder holder = new CajianDetailViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CajianDetailViewHolder cajianDetailViewHolder, int i) {
        // When the location is empty, the location text is cleared during the bind; the address
        // arrives through onGeocodeSearchListener.
        RandomMeet detail = mDatas.get(i);
        //设置相遇时间
        LogUtil.i("devA",""+cajianDetailViewHolder.mTxtDate);
        // A null creation date is shown as empty text.
        cajianDetailViewHolder.mTxtDate.setText(detail.getCreateDate() == null?"":detail.getCreateDate());
        //设置相遇次数
        cajianDetailViewHolder.mTxtMeetTimes.setText("当天相遇"+detail.getMeetCount()+"次，最后一次相遇地：");
        //设置相遇地点
        if (TextUtils.isEmpty(detail.getLocation())) {
            // Clearing matters because holders are recycled. The latitude and longitude strings
            // are then parsed with Double.valueOf, and a new lookup starts every time this row is
            // bound.
            cajianDetailViewHolder.mTxtLocation.setText("");
            //根据经纬度解析地址
            getAddress(new LatLonPoint(Double.valueOf(detail.getLatitude()),Double.valueOf(detail.getLongitude())),context,onGeocodeSearchListener);
        }else {
            //如果地址不为空，则设置地址
            cajianDetailViewHolder.mTxtLocation.setText(detail.getLocation());
        }
        //设置相距距离
        cajianDetailViewHolder.mTxtDistance.setText("相距"+(detail.getDistance() == null?"":detail.getDistance()));
        //如果是最后一个则相遇就不显示竖线
        if (i == mDatas.size()-1) {
            // The last index is size minus one. With three records, only row 2 hides the connector
            // line.
            cajianDetailViewHolder.mTxtLine.setVisibility(View.GONE);
        } else {
            cajianDetailViewHolder.mTxtLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because the count reads its size
        // directly.
        return mDatas.size();
    }
    /**
     * Looks up the five TextViews once per holder, so binding does not search the view tree again.
     */
    static class CajianDetailViewHolder extends RecyclerView.ViewHolder{
        public TextView mTxtDate = null;
        public TextView mTxtLocation = null;
        public TextView mTxtMeetTimes = null;
        public TextView mTxtDistance = null;
        public TextView mTxtLine = null;
        public CajianDetailViewHolder(View itemview){
            super(itemview);
            mTxtDate = (TextView)itemview.findViewById(R.id.id_txt_cajian_history_date);
            mTxtLocation = (TextView)itemview.findViewById(R.id.id_txt_cajian_history_location);
            mTxtMeetTimes = (TextView)itemview.findViewById(R.id.id_txt_cajian_history_content);
            mTxtDistance = (TextView)itemview.findViewById(R.id.id_txt_cajian_history_distance);
            mTxtLine = (TextView)itemview.findViewById(R.id.id_view_line_vertical);
        }
    }
}
