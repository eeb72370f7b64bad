package com.amap.api.services.core;

/** Stand-in for the AMap search SDK's SuggestionCity: another city that has places for the keyword (stubs/, not the real SDK). */
public class SuggestionCity {
	private final String cityName;

	public SuggestionCity(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public String toString() {
		return cityName;
	}
}
