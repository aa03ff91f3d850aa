/*
 * Fetches a Directions answer as XML for two points and a travel mode, then flattens it into a
 * list of LatLng. getDocument builds the query, parses the response with a DOM parser and gives
 * null on any exception. getDirection accepts that document, null included, and walks the step
 * elements in document order. For each one it adds the step's start, its decoded polyline points
 * and its end, so neighbouring points may repeat.
 */
package com.zalnotor.utility.route;

import com.android.utils.Constants;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Route of the Directions API (XML from Constants.DIRECTION_BASE_URL) as points
 */
public class GMapV2Direction {

	/** The Directions answer, or null when it cannot be read */
	public Document getDocument(LatLng start, LatLng end, String mode) {
		try {
			// Locale.ENGLISH keeps a decimal point in each %f, so comma-decimal locales cannot
			// split the coordinates; %f prints six decimals.
			String url = Constants.DIRECTION_BASE_URL + String.format(Locale.ENGLISH,
					"origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=%s",
					start.latitude, start.longitude, end.latitude, end.longitude, mode);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Only connecting is bounded; no read timeout is set.
			connection.setConnectTimeout(5000);
			InputStream in = connection.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Each step's start, the points of its polyline, and its end */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null) {
			return points;
		}
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(step, "start_location"));
			NodeList polyline = step.getElementsByTagName("points");
			if (polyline.getLength() > 0) {
				points.addAll(decodePoly(polyline.item(0).getTextContent()));
			}
			points.add(getLocation(step, "end_location"));
		}
		return points;
	}

	private LatLng getLocation(Element step, String name) {
		// The step must hold this tag with lat and lng children; otherwise the null item throws,
		// and the exception leaves getDirection uncaught.
		Element location = (Element) step.getElementsByTagName(name).item(0);
		return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim()),
				Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim()));
	}

	// the encoded polyline format: zigzag-coded deltas of lat/lng * 1e5 in 5-bit chunks
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 gives six bits: the low five are data, and bit 0x20
					// means another chunk follows, least significant chunk first.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// A set low bit marks a negative value: result 3 gives ~1 = -2, and result 2 gives
				// 1.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// The deltas accumulate, so each point is relative to the one before, and dividing by
			// 1E5 restores degrees.
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
