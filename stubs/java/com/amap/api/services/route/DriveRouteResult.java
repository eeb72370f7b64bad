package com.amap.api.services.route;

/** Stand-in for the AMap search SDK's DriveRouteResult: only the type the app stores (stubs/, not the real SDK). */
public class DriveRouteResult {
}
