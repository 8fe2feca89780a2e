/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): a district
 * search question (a name, at a level such as "city").
 */
package com.amap.api.services.district;

public class DistrictSearchQuery {

    String keywords;
    String keywordsLevel;
    boolean showBoundary;

    public DistrictSearchQuery() {
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * The level and showBoundary are only stored and never read here; AMap's service uses the
     * level to narrow the match and returns boundary points when asked.
     */
    public void setKeywordsLevel(String keywordsLevel) {
        this.keywordsLevel = keywordsLevel;
    }

    public void setShowBoundary(boolean showBoundary) {
        this.showBoundary = showBoundary;
    }
}
