/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served): the districts a
 * district search found.
 */
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {

    private final ArrayList<DistrictItem> district;

    DistrictResult(ArrayList<DistrictItem> district) {
        this.district = district;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }
}
