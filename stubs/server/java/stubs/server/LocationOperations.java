// Stand-in for the location service (SOA 12378 lBS) that CTLocationUtil asks for the address and the
// city of a located point. The server keeps a list of known places (store "lbsPlaces": name,
// address, country, province, city, cityId, district, street, latitude, longitude, in the datum the
// request names); the answer describes the nearest place within 5 km of the point, with the places
// around it as nearby POIs, or resultCode 0 when none is that close.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationOperations {
    private static final double RADIUS_METRES = 5000;

    private LocationOperations() {
    }

    /** The known places; an app-side job finds only what is listed here. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> places(StandInServer server) {
        return (List<JSONObject>) server.store.computeIfAbsent("lbsPlaces", k -> new CopyOnWriteArrayList<JSONObject>());
    }

    public static void register(StandInServer server) {
        server.registerOperation("lbs", (service, request, s) -> {
            if (!request.containsKey("latitude") || !request.containsKey("longitude")) {
                throw new IllegalArgumentException("latitude and longitude are required");
            }
            double lat = request.getDoubleValue("latitude");
            double lng = request.getDoubleValue("longitude");
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject place : places(s)) {
                if (distance(lat, lng, place.getDoubleValue("latitude"), place.getDoubleValue("longitude")) <= RADIUS_METRES) {
                    near.add(place);
                }
            }
            near.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"))));
            JSONObject answer = new JSONObject();
            if (near.isEmpty()) {
                answer.put("resultCode", 0);
                return answer;
            }
            JSONObject nearest = near.get(0);
            JSONObject poiInfo = new JSONObject();
            for (String key : new String[]{"address", "country", "province", "city", "district", "street"}) {
                poiInfo.put(key, nearest.getString(key));
            }
            poiInfo.put("latitude", lat);
            poiInfo.put("longitude", lng);
            JSONArray pois = new JSONArray();
            for (JSONObject place : near) {
                JSONObject poi = new JSONObject();
                poi.put("name", place.getString("name"));
                poi.put("address", place.getString("address"));
                poi.put("latitude", place.getDoubleValue("latitude"));
                poi.put("longitude", place.getDoubleValue("longitude"));
                poi.put("type", "place");
                pois.add(poi);
            }
            poiInfo.put("pois", pois);
            JSONObject city = new JSONObject();
            city.put("cityID", nearest.getString("cityId"));
            city.put("cityName", nearest.getString("city"));
            JSONArray cities = new JSONArray();
            cities.add(city);
            JSONObject ctripPoi = new JSONObject();
            ctripPoi.put("lbsType", request.getIntValue("type"));
            ctripPoi.put("country", nearest.getString("country"));
            ctripPoi.put("province", nearest.getString("province"));
            ctripPoi.put("cityIDList", cities);
            answer.put("resultCode", 1);
            answer.put("isInternationalIP", request.getIntValue("type") == 2);
            answer.put("pOIInfo", poiInfo);
            answer.put("ctripPOIInfo", ctripPoi);
            return answer;
        });
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
