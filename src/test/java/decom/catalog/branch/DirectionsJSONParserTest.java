/*
 * Checks that DirectionsJSONParser.parse turns a directions reply into one list of points per
 * route, each point a map holding "lat" and "lng" as strings, with the decoded polylines of every
 * step joined in order.
 */
package decom.catalog.branch;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsJSONParserTest {

    /**
     * The format's documented example "_p~iF~ps|U_ulLnnqC_mqNvxq`@" holds (38.5,-120.2),
     * (40.7,-120.95), (43.252,-126.453); a second step, encoded on its own, adds (38.5,-120.2).
     */
    @Test
    public void parseJoinsTheStepsOfEachRouteIntoOnePath() throws Exception {
        String reply = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}";

        // parse takes the whole reply object, not just its routes array.
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(reply));

        assertEquals(1, routes.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}, {38.5, -120.2}};
        List<HashMap<String, String>> path = routes.get(0);
        // Four points: three from the first step and one from the second, so each step's points
        // are appended to the same path.
        assertEquals(expected.length, path.size());
        for (int i = 0; i < expected.length; i++) {
            // The coordinates come back as strings, so they are parsed before the 1e-9 comparison.
            assertEquals(expected[i][0], Double.parseDouble(path.get(i).get("lat")), 1e-9);
            assertEquals(expected[i][1], Double.parseDouble(path.get(i).get("lng")), 1e-9);
        }
    }
}
