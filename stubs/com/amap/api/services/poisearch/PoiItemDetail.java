// Stand-in for the AMap search SDK's PoiItemDetail (com.amap.api.services.poisearch): the app only names it in its listener; no detail search is asked for here.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
