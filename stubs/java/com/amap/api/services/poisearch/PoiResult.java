package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AMap search SDK's PoiResult: one page of places found (stubs/, not the real SDK). */
public class PoiResult {
	private final PoiSearch.Query query;
	private final int pageCount;
	private final ArrayList<PoiItem> pois;
	private final List<SuggestionCity> suggestionCitys;

	PoiResult(PoiSearch.Query query, int pageCount, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCitys) {
		this.query = query;
		this.pageCount = pageCount;
		this.pois = pois;
		this.suggestionCitys = suggestionCitys;
	}

	/** The query as it was when searched. */
	public PoiSearch.Query getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** The places of the query's page. */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** Other cities with places for the keyword, when the query's city has none. */
	public List<SuggestionCity> getSearchSuggestionCitys() {
		return suggestionCitys;
	}
}
