/*
 * Unlike the AMap SDK, whose search asks AMap's online service, this stub only filters the bundled
 * list amap/places.json, so its results change only with that file and need no network.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for the AMap search SDK's PoiSearch (stubs/, not the real SDK): searches the
 * place list amap/places.json on the class path by keyword (part of a name or address), category
 * (part of the type, when given) and city (the first two characters decide), one page at a time.
 * The search runs on its own thread; the listener gets onPoiSearched(result, 0) on the main thread,
 * or (null, 27) when the list cannot be read.
 */
public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.category = category == null ? "" : category;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = Math.max(1, pageSize);
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		Query copy() {
			Query q = new Query(keyword, category, city);
			q.pageSize = pageSize;
			q.pageNum = pageNum;
			return q;
		}

		/** The same keyword, category, city, page size and page. */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return keyword.equals(q.keyword) && category.equals(q.category) && city.equals(q.city)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return java.util.Arrays.hashCode(new Object[] { keyword, category, city, pageSize, pageNum });
		}
	}

	private static JSONArray places;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	/**
	 * The context is ignored in this stub, while the SDK needs it to reach its service; only the
	 * query is kept, and each search works on a copy of it.
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query.copy();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				try {
					result = search(q);
				} catch (Exception e) {
					android.util.Log.w("PoiSearch", "place list: " + e);
				}
				final PoiResult r = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, r == null ? 27 : 0);
						}
					}
				});
			}
		}, "PoiSearch").start();
	}

	private static PoiResult search(Query q) throws Exception {
		JSONArray all = places();
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		List<String> otherCities = new ArrayList<String>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			String city = p.getString("city");
			if (!(p.getString("name").contains(q.keyword) || p.getString("address").contains(q.keyword))
					|| !p.optString("type").contains(q.category)) {
				continue;
			}
			if (q.city.length() == 0 || prefix(city).equals(prefix(q.city))) {
				found.add(new PoiItem(p.getString("name"), new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")),
						p.getString("address"), city));
			} else if (!otherCities.contains(city)) {
				otherCities.add(city);
			}
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (found.isEmpty()) {
			for (String c : otherCities) {
				suggestions.add(new SuggestionCity(c));
			}
		}
		int from = Math.min(Math.max(q.pageNum, 0) * q.pageSize, found.size());
		int to = Math.min(from + q.pageSize, found.size());
		int pageCount = (found.size() + q.pageSize - 1) / q.pageSize;
		return new PoiResult(q, pageCount, new ArrayList<PoiItem>(found.subList(from, to)), suggestions);
	}

	private static String prefix(String city) {
		return city.length() > 2 ? city.substring(0, 2) : city;
	}

	private static synchronized JSONArray places() throws Exception {
		if (places == null) {
			InputStream in = PoiSearch.class.getResourceAsStream("/amap/places.json");
			if (in == null) {
				throw new java.io.FileNotFoundException("/amap/places.json");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			places = new JSONArray(out.toString("UTF-8"));
		}
		return places;
	}
}
