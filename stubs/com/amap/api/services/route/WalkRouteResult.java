// Stand-in for the AMap search SDK's WalkRouteResult (com.amap.api.services.route): the app only names it in its listener; no walking search is asked for here.
package com.amap.api.services.route;

public class WalkRouteResult {
}
