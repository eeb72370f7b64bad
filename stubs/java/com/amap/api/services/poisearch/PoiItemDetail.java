package com.amap.api.services.poisearch;

/** Stand-in for the AMap search SDK's PoiItemDetail: only the type the search listener names (stubs/, not the real SDK). */
public class PoiItemDetail {
}
