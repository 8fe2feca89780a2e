/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): the answer to a
 * geocoding question (address to point); the app asks none.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
