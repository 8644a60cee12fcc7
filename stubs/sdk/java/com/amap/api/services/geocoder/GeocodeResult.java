// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): never searched here.
package com.amap.api.services.geocoder;

/**
 * Empty, unlike the SDK's result, which lists the geocoded addresses.
 */
public class GeocodeResult {
}
