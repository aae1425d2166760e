// Stand-in for the AMap search SDK (not served): a forward geocoding result; the app only names
// the type in its listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
