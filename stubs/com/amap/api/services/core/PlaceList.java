// Part of the AMap search stand-in (the SDK is not served and its search service cannot be
// reached): the small place list that the location client, POI search, reverse geocoding and
// input tips search over. One place a line: name|province|city|district|address|latitude|longitude.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlaceList {
    private static final String[] ROWS = {
            "天安门广场|北京市|北京市|东城区|东长安街|39.903182|116.397755",
            "北京站|北京市|北京市|东城区|毛家湾胡同甲13号|39.902842|116.427341",
            "王府井大街|北京市|北京市|东城区|王府井大街|39.914240|116.410460",
            "国家图书馆|北京市|北京市|海淀区|中关村南大街33号|39.943360|116.322540",
            "中关村广场|北京市|北京市|海淀区|中关村大街|39.983424|116.316040",
            "北京南站|北京市|北京市|丰台区|永外大街车站路12号|39.865046|116.378960",
            "人民广场|上海市|上海市|黄浦区|人民大道|31.231706|121.472644",
            "上海虹桥站|上海市|上海市|闵行区|申贵路1500号|31.194062|121.320205",
            "东方明珠|上海市|上海市|浦东新区|世纪大道1号|31.239703|121.499718",
            "广州塔|广东省|广州市|海珠区|阅江西路222号|23.106414|113.324553",
            "深圳北站|广东省|深圳市|龙华区|致远中路28号|22.609725|114.029113",
            "西湖|浙江省|杭州市|西湖区|龙井路1号|30.242865|120.148755",
    };

    private static List<Place> places;

    private PlaceList() {
    }

    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String row) {
            String[] fields = row.split("\\|");
            name = fields[0];
            province = fields[1];
            city = fields[2];
            district = fields[3];
            address = fields[4];
            latitude = Double.parseDouble(fields[5]);
            longitude = Double.parseDouble(fields[6]);
        }

        boolean matches(String keyword) {
            if (keyword == null || keyword.isEmpty()) {
                return true;
            }
            String lowered = keyword.toLowerCase(Locale.ROOT);
            // The keyword is matched case-insensitively against name, address, district and city
            // joined together, so it can also match across a join.
            return (name + address + district + city).toLowerCase(Locale.ROOT).contains(lowered);
        }

        boolean inCity(String cityName) {
            // Prefixes match either way: a query city of 北京 matches 北京市, and 北京市朝阳区 also matches
            // 北京市. An empty or null city matches every place.
            return cityName == null || cityName.isEmpty() || city.startsWith(cityName) || cityName.startsWith(city);
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = new ArrayList<>();
            for (String row : ROWS) {
                places.add(new Place(row));
            }
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static Place nearest(double latitude, double longitude) {
        List<Place> near = search(null, null, new LatLonPoint(latitude, longitude), Double.MAX_VALUE);
        return near.isEmpty() ? null : near.get(0);
    }

    /** Places matching the keyword and city; with a centre, those within radius metres, nearest first. */
    public static List<Place> search(String keyword, String city, LatLonPoint center, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (!place.matches(keyword)) {
                continue;
            }
            // With a centre, the city is ignored and only the radius filters.
            if (center != null ? distanceTo(place, center) > radius : !place.inCity(city)) {
                continue;
            }
            found.add(place);
        }
        if (center != null) {
            Collections.sort(found, Comparator.comparingDouble(p -> distanceTo(p, center)));
        }
        return found;
    }

    public static List<PoiItem> toPoiItems(List<Place> found) {
        List<PoiItem> items = new ArrayList<>();
        for (Place place : found) {
            items.add(new PoiItem(place));
        }
        return items;
    }

    private static double distanceTo(Place place, LatLonPoint center) {
        return distance(place.latitude, place.longitude, center.getLatitude(), center.getLongitude());
    }
}
