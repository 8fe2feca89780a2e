/*
 * Part of the plain stand-in for the AMap location, map and search services (com.amap.api, not
 * served): the small table of cities and places that positions, reverse geocoding, POI, district
 * and input-tip searches answer from, and the device position setting (system property
 * "amap.location" = "lat,lng"; default Tian'anmen, Beijing; a value that is not "lat,lng" makes
 * the position fail).
 */
package com.amap.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

    public static final String LOCATION_PROPERTY = "amap.location";
    public static final String DEFAULT_LOCATION = "39.908823,116.397470";

    /** A city (district search answers with its centre). */
    public static final class City {
        public final String name;
        public final String province;
        public final String cityCode;
        public final String adCode;
        public final double lat;
        public final double lng;

        City(String name, String province, String cityCode, String adCode, double lat, double lng) {
            this.name = name;
            this.province = province;
            this.cityCode = cityCode;
            this.adCode = adCode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** A place (point of interest) with its address. */
    public static final class Place {
        public final String name;
        public final String type;
        public final City city;
        public final String district;
        public final String adCode;
        public final String street;
        public final double lat;
        public final double lng;

        Place(String name, String type, City city, String district, String adCode, String street,
              double lat, double lng) {
            this.name = name;
            this.type = type;
            this.city = city;
            this.district = district;
            this.adCode = adCode;
            this.street = street;
            this.lat = lat;
            this.lng = lng;
        }

        /** e.g. 北京市东城区东长安街天安门 (the province is left out where it is the city). */
        public String formatAddress() {
            String province = city.province.equals(city.name) ? "" : city.province;
            return province + city.name + district + street + name;
        }
    }

    private static final String SIGHT = "110000";
    private static final String STATION = "150200";
    private static final String SHOPPING = "060000";

    private static final City BEIJING = new City("北京市", "北京市", "010", "110000", 39.904690, 116.407170);
    private static final City SHANGHAI = new City("上海市", "上海市", "021", "310000", 31.230370, 121.473700);
    private static final City GUANGZHOU = new City("广州市", "广东省", "020", "440100", 23.129110, 113.264385);
    private static final City SHENZHEN = new City("深圳市", "广东省", "0755", "440300", 22.543096, 114.057865);
    private static final City HANGZHOU = new City("杭州市", "浙江省", "0571", "330100", 30.274150, 120.155150);
    private static final City CHENGDU = new City("成都市", "四川省", "028", "510100", 30.572815, 104.066801);
    private static final City XIAN = new City("西安市", "陕西省", "029", "610100", 34.341568, 108.940174);
    private static final City NINGBO = new City("宁波市", "浙江省", "0574", "330200", 29.868336, 121.544250);
    private static final City SANYA = new City("三亚市", "海南省", "0898", "460200", 18.252847, 109.511909);

    public static final List<City> CITIES = Collections.unmodifiableList(java.util.Arrays.asList(
            BEIJING, SHANGHAI, GUANGZHOU, SHENZHEN, HANGZHOU, NINGBO, CHENGDU, XIAN, SANYA));

    public static final List<Place> PLACES;

    static {
        List<Place> p = new ArrayList<Place>();
        p.add(new Place("天安门", SIGHT, BEIJING, "东城区", "110101", "东长安街", 39.908823, 116.397470));
        p.add(new Place("故宫博物院", SIGHT, BEIJING, "东城区", "110101", "景山前街4号", 39.917839, 116.397029));
        p.add(new Place("王府井", SHOPPING, BEIJING, "东城区", "110101", "王府井大街", 39.914530, 116.410550));
        p.add(new Place("北京站", STATION, BEIJING, "东城区", "110101", "毛家湾胡同甲13号", 39.902800, 116.427100));
        p.add(new Place("三里屯太古里", SHOPPING, BEIJING, "朝阳区", "110105", "三里屯路19号", 39.933700, 116.454900));
        p.add(new Place("北京南站", STATION, BEIJING, "丰台区", "110106", "永外大街车站路12号", 39.865200, 116.378900));
        p.add(new Place("外滩", SIGHT, SHANGHAI, "黄浦区", "310101", "中山东一路", 31.240000, 121.490800));
        p.add(new Place("东方明珠", SIGHT, SHANGHAI, "浦东新区", "310115", "世纪大道1号", 31.239700, 121.499800));
        p.add(new Place("上海虹桥站", STATION, SHANGHAI, "闵行区", "310112", "申贵路1500号", 31.194500, 121.320400));
        p.add(new Place("广州塔", SIGHT, GUANGZHOU, "海珠区", "440105", "阅江西路222号", 23.106400, 113.324500));
        p.add(new Place("广州南站", STATION, GUANGZHOU, "番禺区", "440113", "石壁街道", 22.988600, 113.269100));
        p.add(new Place("世界之窗", SIGHT, SHENZHEN, "南山区", "440305", "深南大道9037号", 22.536400, 113.973200));
        p.add(new Place("西湖", SIGHT, HANGZHOU, "西湖区", "330106", "龙井路1号", 30.242900, 120.150600));
        p.add(new Place("杭州东站", STATION, HANGZHOU, "上城区", "330102", "天城路1号", 30.291500, 120.212500));
        p.add(new Place("天一阁", SIGHT, NINGBO, "海曙区", "330203", "天一街10号", 29.874400, 121.541600));
        p.add(new Place("宽窄巷子", SIGHT, CHENGDU, "青羊区", "510105", "长顺上街127号", 30.663500, 104.055400));
        p.add(new Place("春熙路", SHOPPING, CHENGDU, "锦江区", "510104", "春熙路", 30.654400, 104.080600));
        p.add(new Place("大雁塔", SIGHT, XIAN, "雁塔区", "610113", "雁塔路", 34.218900, 108.964300));
        p.add(new Place("钟楼", SIGHT, XIAN, "碑林区", "610103", "东大街", 34.261000, 108.947000));
        p.add(new Place("天涯海角", SIGHT, SANYA, "天涯区", "460204", "天涯海角景区", 18.293700, 109.350200));
        PLACES = Collections.unmodifiableList(p);
    }

    private PlaceTable() {
    }

    /** The device position from the setting, or null when the setting is not "lat,lng". */
    public static double[] devicePosition() {
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether AMap has map data at this point (inside China). */
    public static boolean inChina(double lat, double lng) {
        return lat >= 3.86 && lat <= 53.55 && lng >= 73.66 && lng <= 135.05;
    }

    /** The table place nearest to the point. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Whether a city name given by the app ("杭州", "杭州市", a province, a city code) names the city. */
    public static boolean cityMatches(City city, String name) {
        if (name == null || name.trim().isEmpty()) {
            return true;
        }
        String n = strip(name.trim());
        return strip(city.name).equals(n) || strip(city.province).equals(n) || city.cityCode.equals(n)
                || city.adCode.equals(n);
    }

    private static String strip(String s) {
        return s.replaceAll("[市省]$", "");
    }
}
