/*
 * Turns a directions-style JSON response into drawable paths. For each entry in "routes" it walks
 * every leg and step, decodes each step's encoded "polyline.points" string into coordinates with
 * decodePoly, and appends each point as a map of "lat" and "lng" strings. The points of one route
 * are flattened into a single list in leg and step order, giving one list per route.
 */
package gal.xunta.transportepublico.utils.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject){
        List<List<HashMap<String, String>>> routes = new ArrayList<>() ;
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try {
            jRoutes = jObject.getJSONArray("routes");
            /** Traversamos todas las rutas */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                /** Traversamos todas las piernas */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");
                    /** Traversamos todos los pasos */
                    for(int k=0;k<jSteps.length();k++){
                        // A missing key or a non-string value throws here, and the catches end the
                        // whole parse; routes already added are kept.
                        String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> points = decodePoly(polyline);
                        /** Traversamos todos los puntos */
                        for(int l=0;l<points.size();l++){
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(points.get(l).latitude) );
                            hm.put("lng", Double.toString(points.get(l).longitude) );
                            path.add(hm);
                        }
                    }
                }
                // A route is added only after all its legs finish, so a route that fails partway
                // is dropped entirely.
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline string into a list of coordinates
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives a 6-bit chunk; its low 5 bits carry data, least
                // significant first, and the 0x20 bit means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign: a result of 6 decodes to 3, and 7 decodes to ~3 = -4.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Each value is a delta from the previous point, so deltas are summed into a running
            // total.
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Totals are integers scaled by 1e5: a latitude total of 4234567 becomes 42.34567
            // degrees.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
}
