/*
 * Turns a route-configuration XML answer into MetroRoute objects in a single pass of a pull
 * parser. getRoutes fetches the text through HttpHelper and passes it to parse. A failed fetch and
 * an unreadable document both return null, while a document with no route returns an empty list.
 * parse keeps three cursors, the open route, direction and path. Each is created at its start tag,
 * attached to the route at its end tag and then cleared.
 */
package com.fenralor.handler;

import android.util.Log;
import android.util.Xml;

import com.fenralor.data.LineDirections;
import com.fenralor.data.MetroPath;
import com.fenralor.data.MetroPoint;
import com.fenralor.data.MetroRoute;
import com.fenralor.data.MetroStop;
import com.fenralor.network.HttpHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches a route configuration and reads it into routes. The answer looks like
 * {@code <body><route tag title><stop tag title lat lon/>…<direction tag title><stop tag/>…
 * </direction><path><point lat lon/>…</path></route></body>}: a stop directly under a route is
 * kept by its tag, and a stop inside a direction adds its tag to that direction.
 */
public class RouteHandler {
    private static final String TAG = "RouteHandler";

    /**
     * Blocks on the network, so it must run off the main thread. Returns null when the fetch
     * fails or the answer can't be read.
     */
    public ArrayList<MetroRoute> getRoutes(String url) {
        String response = new HttpHelper().getHttpResponse(url);
        if (response == null) {
            return null;
        }
        try {
            return parse(response);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e(TAG, "route config not read: " + e.getMessage());
            return null;
        }
    }

    private ArrayList<MetroRoute> parse(String xml) throws XmlPullParserException, IOException {
        ArrayList<MetroRoute> routes = new ArrayList<>();
        MetroRoute route = null;
        LineDirections direction = null;
        MetroPath path = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // The loop ends at END_DOCUMENT. For text events getName is null, and the equals checks
        // below treat that as no match.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("route".equals(name)) {
                    route = new MetroRoute();
                    // The route's collections are created at its start, so the stop, direction and
                    // path branches can add to them without null checks.
                    route.setStop(new HashMap<String, MetroStop>());
                    route.setDirections(new ArrayList<LineDirections>());
                    route.setPath(new ArrayList<MetroPath>());
                } else if (route == null) {
                    continue;
                } else if ("stop".equals(name)) {
                    String stopTag = parser.getAttributeValue(null, "tag");
                    // A stop inside an open direction only adds its tag to that direction. A stop
                    // directly under the route keeps only its title from its attributes.
                    if (direction != null) {
                        direction.getStops().add(stopTag);
                    } else {
                        MetroStop stop = new MetroStop();
                        stop.setTitle(parser.getAttributeValue(null, "title"));
                        // A repeated tag replaces the earlier stop in the map.
                        route.getStop().put(stopTag, stop);
                    }
                } else if ("direction".equals(name)) {
                    direction = new LineDirections();
                    direction.setStops(new ArrayList<String>());
                } else if ("path".equals(name)) {
                    path = new MetroPath();
                    path.setPathPoint(new ArrayList<MetroPoint>());
                } else if ("point".equals(name) && path != null) {
                    MetroPoint point = new MetroPoint();
                    // A missing lat or lon makes parseDouble throw; getRoutes catches this and
                    // returns null for the whole document.
                    point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    path.getPathPoint().add(point);
                }
            } else if (event == XmlPullParser.END_TAG && route != null) {
                if ("direction".equals(name) && direction != null) {
                    route.getDirections().add(direction);
                    direction = null;
                } else if ("path".equals(name) && path != null) {
                    route.getPath().add(path);
                    path = null;
                } else if ("route".equals(name)) {
                    // A route joins the result only at its closing tag, with all its stops,
                    // directions and paths already attached.
                    routes.add(route);
                    route = null;
                }
            }
        }
        return routes;
    }
}
