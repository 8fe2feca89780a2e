/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): a city where a
 * search that found nothing would find something; the stand-in suggests none.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}
