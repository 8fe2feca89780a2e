/*
 * Lets the user choose a map point and dig a trap there. The screen opens on a chosen, saved or
 * passed-in city and keeps a marker fixed at the screen centre. Each time the camera stops, the
 * centre is reverse-geocoded and the address is shown in that marker's info window. Geocoding
 * waits for a device location, because the result is compared with the device's city and digging
 * is refused inside it. The dig button posts the address and centre coordinates, and the server's
 * result code picks the next screen, dialog or toast; existing territories are fetched once at
 * start and drawn as circles.
 */
package com.lanvotia.sameway.activity.land;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.ResponseList;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.view.GameStyleDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import m.framework.utils.Utils;

public class DugLandActivity extends BaseMapActivity implements DistrictSearch.OnDistrictSearchListener,
        AMap.OnCameraChangeListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        LocationUtil.LocationResultListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Request codes that onActivityResult uses to tell the city picker's reply from the building
     * search's reply.
     */
    private final static int REQUEST_CITY = 10;
    private final static int REQUEST_BUILDING = 0;
    private TextView selectedCity;
    /**
     * Camera target from the last finished camera move; null until onCameraChangeFinish first
     * runs, and read by gecoderAddress and dugLand, so both must only run after a camera move has
     * finished.
     */
    LatLng center = null;
    DistrictSearch search = null;
    /**
     * City passed to the district search and the building search; replaced in onCreate by the
     * intent or saved value, and overwritten after a successful reverse geocode outside the
     * device's city.
     */
    private String currentyCity = "北京市";
    Marker centerMarker;
    /**
     * Latest fix from LocationUtil; while it is null, camera stops and the dig button restart
     * location instead of geocoding.
     */
    AMapLocation currentLocation;
    private TextView content;
    GeocodeSearch geocodeSearch;
    /**
     * Latest reverse-geocode result, stored even when the result code is a failure; the dig button
     * sends it.
     */
    protected RegeocodeAddress regeocodeAddress;
    /**
     * Info window text saved in onStop; render shows it again, or a placeholder while it is empty.
     */
    String address = "";
    private TextView dug;
    /**
     * The single info window view, inflated on the first getInfoWindow call and reused afterwards.
     */
    private View windowView = null;
    /**
     * Lets the first location fix start a geocode if the camera settled before any fix arrived;
     * cleared by whichever path geocodes first.
     */
    boolean isFirstGetAddress = true;
    private ProgressBar progress;
    public static final String INTENT_CITY = "city";

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRIP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mapView = View.inflate(this, R.layout.activity_dug_land_map, null);
        root.addView(mapView);
        setTitle("挖陷阱");
        this.selectedCity = (TextView) this.findViewById(R.id.selected_city);

        Intent data = getIntent();
        String lat = data.getStringExtra("last_lat");
        String lon = data.getStringExtra("last_lon");
        // Both extras must be present, and Double.valueOf throws if either is not numeric.
        if (!android.text.TextUtils.isEmpty(lat) && !android.text.TextUtils.isEmpty(lon)) {
            LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
            AMapOptions options = new AMapOptions();
            options.camera(CameraPosition.fromLatLngZoom(latLng, 13.516367f));

            mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(13.516367f));
        }

        this.search = new DistrictSearch(this);

        // City priority: the "result" extra, then the city saved by the last successful dig, then
        // INTENT_CITY; if all are empty, no district search runs.
        this.currentyCity = data.getStringExtra("result");

        this.currentyCity = TextUtils.isEmpty(this.currentyCity) ? getSharedPreferences("dug_land_position", MODE_PRIVATE)
                .getString("lastDugCity", "") : currentyCity;
        if (TextUtils.isEmpty(this.currentyCity)) {
            this.currentyCity = data.getStringExtra(INTENT_CITY);
        }
        if (!TextUtils.isEmpty(this.currentyCity)) {
            moveToCity(currentyCity);
        }
        // Listeners are registered before addDugWindow, so the first showInfoWindow already uses
        // this adapter.
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnCameraChangeListener(this);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Fixes arrive in locationResult; until then camera stops only restart location.
        LocationUtil.getInstance(this).start(this);

        addDugWindow();
        getMyAllLand();
    }

    /**
     * Posts the user id and draws the returned territories; a failed request is ignored, and only
     * result code 10000 leads to drawing.
     */
    private void getMyAllLand() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.landgame.example:5006/tutong/app/landgrabordigtrap/myLordList", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                HttpResp<ResponseList<UserTerritory>> result = JSON.parseObject(info.result,
                        new TypeReference<HttpResp<ResponseList<UserTerritory>>>() {
                        });
                if (result.getResultCode() == 10000) {
                    handlerAddLandCircle(result.getResult().getData());
                }
            }
        });
    }

    /**
     * Each entry has its own try, so an unparsable latitude or longitude skips only that entry.
     */
    protected void handlerAddLandCircle(List<UserTerritory> result) {

        for (UserTerritory territory : result) {
            try {
                LatLng point = new LatLng(Double.valueOf(territory.getLatitude()), Double.valueOf(territory
                        .getLongitude()));
                addCircle(point, territory.getType());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 1 gets the domain icon and a tinted fill, and any other type gets the trap icon and a
     * dark fill; dugLand passes 2. The radius is 1000 metres and the circle has no outline.
     */
    public void addCircle(LatLng point, int type) {
        MarkerOptions mo = new MarkerOptions();
        mo.icon(BitmapDescriptorFactory.fromResource(type == 1 ? R.drawable.trap_my_domain : R.drawable.trap_map_trap));
        mo.position(point);
        aMap.addMarker(mo);

        CircleOptions option = new CircleOptions();
        option.center(point);
        option.radius(1000);
        option.strokeWidth(0);
        option.fillColor(type == 1 ? Color.parseColor("#4c1e88e5") : Color.parseColor("#4c000000"));
        mMapView.getMap().addCircle(option);
    }

    /**
     * Starts an asynchronous city-level district search; onDistrictSearched receives the result
     * and moves the camera.
     */
    public void moveToCity(String city) {
        selectedCity.setText(currentyCity);
        currentyCity = city;
        // 初始化districtSearchQuery
        DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
        // 设置查询关键字
        districtSearchQuery.setKeywords(city);
        // 设置查询级别为城市
        districtSearchQuery.setKeywordsLevel("city");
        // 设置为true时，返回数据包括城市或省份边界
        districtSearchQuery.setShowBoundary(true);
        // 传入DistrictSearchQuery参数
        search.setQuery(districtSearchQuery);
        // 设置行政区查询监听事件
        search.setOnDistrictSearchListener(this);
        // 开始搜索
        search.searchDistrictAsyn();
    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        List<DistrictItem> dis = districtResult.getDistrict();
        // Only the first matching district is used; a null or empty list leaves the camera where
        // it is.
        if (dis != null && dis.size() > 0) {
            LatLonPoint center = dis.get(0).getCenter();
            LatLng point = new LatLng(center.getLatitude(), center.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13.516367f));
        }

    }

    @Override
    public void onClick(View v) {
        // The city label opens the destination picker; any other view that routes its clicks here
        // opens the building search for the current city.
        switch (v.getId()) {
            case R.id.selected_city:
                Intent intent = new Intent(this, NewsDestinationActivity.class);
                intent.putExtra("destination", 2);
                startActivityForResult(intent, REQUEST_CITY);
                break;
            default:
                Intent devel = new Intent(this, SearchBuildingActivity.class);
                devel.putExtra(INTENT_CITY, currentyCity);
                startActivityForResult(devel, REQUEST_BUILDING);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            String cityName = data.getStringExtra("result");
            // The label drops a trailing 市, so 上海市 shows as 上海, while the full name goes to the
            // district search.
            selectedCity.setText(cityName.replaceAll("市$", ""));
            moveToCity(cityName);
        } else if (requestCode == REQUEST_BUILDING && resultCode == RESULT_OK) {
            LatLng point = data.getParcelableExtra("result");
            String city = data.getStringExtra(INTENT_CITY);
            // A returned point is preferred; the city name is the fallback, and if both are empty
            // the camera does not move.
            if (point != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13.516367f));
            } else {
                if (!TextUtils.isEmpty(city)) {
                    moveToCity(city);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the centre marker's info window again each time the screen returns to the front.
        centerMarker.showInfoWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the displayed address so a rebuilt info window starts from it rather than from the
        // placeholder.
        address = content.getText().toString();
    }

    void addDugWindow() {
        MarkerOptions mo = new MarkerOptions()
                .title("").snippet("");
        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.trap_icon_location_point));
        // Anchoring at the bottom centre puts the pin's tip on the point; pinned by pixels at the
        // screen centre, that tip marks the camera target that onCameraChangeFinish reads.
        mo.anchor(0.5f, 1f);
        centerMarker = aMap.addMarker(mo);
        centerMarker.setPositionByPixels(Utils.getScreenWidth(this) / 2, Utils.getScreenHeight(this) / 2);
        centerMarker.showInfoWindow();
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = View.inflate(this, R.layout.window_dug_land, null);

        render(view, marker);

        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Rendering happens only once, so content, dug and progress keep pointing at this view.
        // Later calls detach it from the container it sits in before handing it back, because a
        // view can have only one parent.
        if (null == windowView) {
            windowView = View.inflate(this, R.layout.window_dug_land, null);
            render(windowView, marker);
        } else {
            // 防止覆盖
            ((ViewGroup) windowView.getParent()).removeAllViews();
        }
        return windowView;
    }

    /**
     * Stores the content, dug and progress views in fields so the camera and geocode callbacks can
     * update the visible window.
     */
    private void render(View view, Marker marker) {
        TextView title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        title.setText("在此挖陷阱");
        content.setText(TextUtils.isEmpty(address) ? "定位中..." : address);
        dug = (TextView) view.findViewById(R.id.dug);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        dug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a fix the click only restarts location; with a fix it digs only once a
                // geocode result exists.
                if (currentLocation == null) {
                    LocationUtil.getInstance(DugLandActivity.this).start(DugLandActivity.this);
                } else {
                    if (regeocodeAddress != null) {
                        dugLand(regeocodeAddress);
                    }
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the new target that the geocode and the dig request use.
        this.center = cameraPosition.target;
        if (currentLocation == null) {
            LocationUtil.getInstance(this).start(this);
            if (content != null) {
                content.setText("定位中....");
            }
        } else {
            // With a fix, every finished camera move geocodes the new centre.
            gecoderAddress();
            isFirstGetAddress = false;
        }
    }

    /**
     * Geocodes the current centre; until onRegeocodeSearched answers, the dig button is disabled
     * and the progress bar and parsing text are shown.
     */
    private void gecoderAddress() {
        LatLonPoint point = new LatLonPoint(center.latitude, center.longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 0, GeocodeSearch.AMAP);// 第一个参数表示点坐标，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        if (dug != null) {
            dug.setEnabled(false);
        }
        // progress and content are set together in render, so checking progress also covers
        // content.
        if (progress != null) {
            content.setText("位置解析中....");
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void locationResult(AMapLocation amapLocation) {
        this.currentLocation = amapLocation;
        // Only the first fix triggers a geocode, and only if the camera has already settled; later
        // fixes just refresh currentLocation.
        if (isFirstGetAddress && center != null) {
            gecoderAddress();
            isFirstGetAddress = false;
        }
    }

    @Override
    public void locationFilared() {
        // Restarts location at once, so failures repeat until a fix arrives.
        LocationUtil.getInstance(this).start(this);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int resultId) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        progress.setVisibility(View.GONE);
        regeocodeAddress = result.getRegeocodeAddress();
        // The button starts disabled and is enabled only on the one accepted branch below.
        dug.setEnabled(false);
        // Codes 1000 and 0 both count as success; any other code shows the failure text.
        if (1000 != code && code != 0) {
            dug.setEnabled(false);
            content.setText("位置解析失败,请稍后重试...");
        } else {
            if (regeocodeAddress == null) {
                content.setText("位置解析失败,请稍后重试...");
                return;
            }
            // Falls back to the province when the city is empty, then strips a trailing 市 so it
            // can be compared with the device's city.
            String rawCity = regeocodeAddress.getCity();
            if (TextUtils.isEmpty(rawCity)) {
                rawCity = regeocodeAddress.getProvince();
            } else {
                rawCity = regeocodeAddress.getCity();
            }
            if (TextUtils.isEmpty(rawCity)) {
                rawCity = "";
            }
            rawCity = rawCity.replaceAll("市$", "");
            selectedCity.setText(rawCity);
            String address = regeocodeAddress.getFormatAddress();
            // An empty formatted address is reported as out of coverage when the map has no data
            // for the centre, and as a plain failure otherwise.
            if (TextUtils.isEmpty(address)) {
                CoordinateConverter coordinateConverter = new CoordinateConverter(getApplication());
                if (!coordinateConverter.isAMapDataAvailable(center.latitude, center.longitude)) {
                    content.setText("不能在当前所在城市挖陷阱");
                } else {
                    content.setText("位置解析失败,请稍后重试...");
                }
            } else {
                String city = currentLocation.getCity();
                if (!TextUtils.isEmpty(city)) {
                    // Digging is refused when the geocoded city matches the device's city after
                    // stripping 市; for example, device city 北京市 and centre city 北京 refuse, while
                    // 天津 is accepted.
                    if (city.replaceAll("市$", "").equals(rawCity)) {
                        content.setText("不能在当前所在城市挖陷阱");
                    } else {
                        // rawCity is empty only when both city and province were empty; the
                        // current city is then kept.
                        if (TextUtils.isEmpty(rawCity)) {
                            rawCity = currentyCity;
                        }
                        currentyCity = rawCity;
                        dug.setEnabled(true);
                        content.setText(address);
                    }
                } else {
                    // Without a city for the device location the match cannot be checked, so
                    // digging is refused.
                    dug.setEnabled(false);
                    content.setText("不能在当前所在城市挖陷阱");
                }
            }
        }
    }

    /**
     * Sends the dig request. The coordinates come from center, and the address fields come from
     * the geocode result passed in.
     */
    public void dugLand(RegeocodeAddress loc) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Captured as final strings so the values saved on success are the ones posted, even if
        // the camera moves meanwhile.
        final String lat = "" + center.latitude;
        final String lon = "" + center.longitude;
        params.addBodyParameter("latitude", lat);
        params.addBodyParameter("longitude", lon);
        params.addBodyParameter("postCode", loc.getCityCode());
        params.addBodyParameter("address", loc.getFormatAddress());
        // Same province fallback as in onRegeocodeSearched.
        params.addBodyParameter("city", TextUtils.isEmpty(loc.getCity()) ? loc.getProvince() : loc.getCity());
        params.addBodyParameter("area", loc.getDistrict());
        params.addBodyParameter("province", loc.getProvince());
        String userId = UserConfig.getInstance().getUserId();
        params.addBodyParameter("userId", userId);
        String inviteUserId = getIntent().getStringExtra("EXTR_INVITE_USER_ID");
        // The inviter id comes from the launching intent and is sent only when present.
        if (!TextUtils.isEmpty(inviteUserId)) {
            params.addBodyParameter("invitationUserId", inviteUserId);
        }
        // The loading HUD is dismissed in both onSuccess and onFailure.
        SimpleHUD.showLoadingMessage(this, false);
        http.send(HttpRequest.HttpMethod.POST,
                "http://api.landgame.example:5006/tutong/app/landgrabordigtrap/digTrap", params,
                new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                HttpResp<UserTerritory> result = JSON.parseObject(info.result,
                        new TypeReference<HttpResp<UserTerritory>>() {
                        });
                int code = result.getResultCode();
                UserTerritory terri = result.getResult();
                SimpleHUD.dismiss();
                // Codes 10000, 9997 and 9995 all open the result screen with the code and the
                // message. Only 10000 saves the position and city and draws the new trap.
                if (code == 10000 || code == 9997 || code == 9995) {
                    if (code == 10000) {
                        SharedPreferences sp = getSharedPreferences("dug_land_position", MODE_PRIVATE);
                        // Saved under the preference file and city key that onCreate reads back,
                        // so the next visit starts at this city.
                        sp.edit().putString("last_lat", lat).putString("last_lon", lon)
                                .putString("lastDugCity", currentyCity).commit();
                        addCircle(center, 2);
                    }
                    Intent intent = new Intent(DugLandActivity.this, LandGameResultActivity.class);
                    intent.putExtra("game_type", "dug");
                    intent.putExtra("game_result", code);
                    intent.putExtra("UserTerritory", terri);
                    intent.putExtra("message", result.getResultMsg());
                    startActivity(intent);
                } else if (code == 9996) {
                    Intent intent = new Intent(DugLandActivity.this, LandInfoActivity.class);
                    intent.putExtra("landId", "" + terri.getId());
                    intent.putExtra("type", terri.getType() == 1 ? "land" : "trip");
                    intent.putExtra("dialog", true);
                    intent.putExtra("message", result.getResultMsg());
                    startActivity(intent);
                } else if (code == 9994) {
                    // Code 9994 shows an informational dialog with a single button that only
                    // closes it.
                    GameStyleDialog.Builder builder = new GameStyleDialog.Builder(DugLandActivity.this);
                    builder.setTitle("哎呀");
                    builder.setTitleBg(R.drawable.grabland_title_blue);
                    builder.setMessage("你的金币不足10个,每挖一个陷阱需要消耗10个金币");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (9999 == code) {
                    com.lanvotia.sameway.util.Utils.getInstance().showTextToast(R.string.tip_server_fail,
                            getApplication());
                } else {
                    com.lanvotia.sameway.util.Utils.getInstance()
                            .showTextToast(result.getResultMsg(), getApplication());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A transport failure dismisses the HUD and shows a generic network error toast.
                SimpleHUD.dismiss();
                com.lanvotia.sameway.util.Utils.getInstance()
                        .showTextToast("网络异常,请稍后重试...", getApplication());
            }
        });
    }
}
