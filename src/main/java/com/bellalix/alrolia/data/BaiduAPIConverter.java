/*
 * Converts a point given as integer microdegrees through a remote coordinate conversion service
 * and returns a GeoPoint. The input is scaled to degrees and sent in the query string. The
 * single-object reply is split by hand, and its Base64 x and y values are decoded and scaled back
 * to microdegrees. Any reply of a different shape yields null.
 */
package com.bellalix.alrolia.data;

import android.util.Base64;

import com.baidu.mapapi.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class BaiduAPIConverter {

	public static GeoPoint testPost(int lat, int lon) throws IOException {
		// Longitude becomes x and latitude becomes y; for example, 121500000 becomes 121.5.
		double x = lon / 1E6;
		double y = lat / 1E6;
		String strAddress = "http://api.map.baidu.com/ag/coord/convert?from=2&to=4&x=" + x + "&y=" + y;
		URL urlAddress = new URL(strAddress);
		URLConnection connection = urlAddress.openConnection();
		// Enabling output and flushing an empty body makes the HTTP request a POST, with the
		// parameters only in the URL.
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		OutputStreamWriter out = new OutputStreamWriter(outputStream , "utf-8");
		out.flush();
		out.close();
		String sCurrentLine = "";
		String sTotalString = "";
		InputStream l_urlStream = connection.getInputStream();
		InputStreamReader reader = new InputStreamReader(l_urlStream);
		BufferedReader l_reader = new BufferedReader(reader);
		try {
			while ((sCurrentLine = l_reader.readLine()) != null) {
				if (!sCurrentLine.equals("")) {
					sTotalString += sCurrentLine;
				}
			}
		} finally {
			l_reader.close();
		}
		// strip the surrounding braces and split into "key:value" fields
		sTotalString = sTotalString.substring(1, sTotalString.length() - 1);
		String[] results = sTotalString.split("\\,");
		GeoPoint gps = null;
		if (results.length ==3 && results[0].split("\\:")[1].equals("0")) {
			String x_ = results[1].split("\\:")[1];
			String y_ = results[2].split("\\:")[1];
			x_ = x_.substring(1, x_.length() - 1);
			y_ = y_.substring(1, y_.length() - 1);
			byte[] bs_x = Base64.decode(x_, Base64.DEFAULT);
			String place_x = new String(bs_x);
			byte[] bs_y = Base64.decode(y_, Base64.DEFAULT);
			String place_y = new String(bs_y);
			
			double X = Double.parseDouble(place_x);
			double Y = Double.parseDouble(place_y);
			
			// Decoded degrees are truncated to microdegrees, with y as latitude and x as
			// longitude, mirroring the input scaling.
			int LatE6 = (int) (Y * 1E6);
			int LonE6 = (int) (X * 1E6);
			gps = new GeoPoint(LatE6,LonE6);
		}
		return gps;
	}
}
