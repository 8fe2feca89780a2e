/*
 * Plain stand-in for the AMap search service (com.amap.api.services, not served: its answers come
 * from AMap's servers): input tips answered from the stand-in's place table
 * (com.amap.api.PlaceTable): the places whose name holds the typed text (in the city when limited
 * to it), on the main looper with code 1000 (success).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;
    private InputtipsQuery query;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        if (query != null && !query.keyword.isEmpty()) {
            for (PlaceTable.Place p : PlaceTable.PLACES) {
                if (!p.name.contains(query.keyword)) {
                    continue;
                }
                if (query.cityLimit && !PlaceTable.cityMatches(p.city, query.city)) {
                    continue;
                }
                Tip tip = new Tip();
                tip.setName(p.name);
                tip.setDistrict((p.city.province.equals(p.city.name) ? "" : p.city.province) + p.city.name + p.district);
                tip.setPostion(new LatLonPoint(p.lat, p.lng));
                tips.add(tip);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
