/*
 * Shows one set of large stickers in a grid and hands the tapped sticker's text to a
 * FaceController for sending. The faceId argument chooses the set: FaceAdapter keeps only the
 * EmotionMap entries whose drawable resource name starts with "face_" plus that id.
 * NormalFaceFragment uses the same nested adapter with a different prefix and cell size.
 */
package com.lanvotia.sameway.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一组大表情（王小花、小熊、大眼仔，图片face_<faceId>xxx）：点击直接发送
 */
public class InterntFaceFragment extends Fragment {

    private static final String ARG_FACE_ID = "faceId";
    private static final String ARG_TITLE = "title";

    /**
     * Set through setFaceControlListener rather than the arguments, so a fragment recreated by the
     * system has none and taps do nothing.
     */
    private FaceController faceController;

    public static InterntFaceFragment newInstance(String faceId, String title) {
        InterntFaceFragment fragment = new InterntFaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FACE_ID, faceId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this, so creating and wiring the fragment fit in one expression.
     */
    public InterntFaceFragment setFaceControlListener(FaceController faceController) {
        this.faceController = faceController;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_custom, container, false);
        // Arguments come from newInstance; a fragment created any other way has none here.
        String faceId = getArguments().getString(ARG_FACE_ID);
        // 64 dp square cells; for example, faceId "2" keeps the images whose names begin with
        // "face_2".
        final FaceAdapter adapter = new FaceAdapter(getActivity(), "face_" + faceId, 64);
        GridView grid = (GridView) view.findViewById(R.id.face_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (faceController != null) {
                    // Passes the map's text key, not the drawable id.
                    faceController.sendCustomFace(adapter.getItem(position));
                }
            }
        });
        return view;
    }

    /**
     * EmotionMap.textToPng里图片名以prefix开头的表情，按表中顺序，图片边长sizeDp
     */
    static class FaceAdapter extends BaseAdapter {
        private Context context;
        private List<String> texts = new ArrayList<>();
        private List<Integer> images = new ArrayList<>();
        private int sizeDp;

        FaceAdapter(Context context, String prefix, int sizeDp) {
            this.context = context;
            this.sizeDp = sizeDp;
            // Scans every entry and resolves each drawable id to its resource name; texts and
            // images are filled together, so one index gives a matching pair.
            for (Map.Entry<String, Integer> e : EmotionMap.textToPng.entrySet()) {
                if (context.getResources().getResourceEntryName(e.getValue()).startsWith(prefix)) {
                    texts.add(e.getKey());
                    images.add(e.getValue());
                }
            }
        }

        @Override
        public int getCount() {
            return texts.size();
        }

        @Override
        public String getItem(int position) {
            return texts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is an ImageView made below, so a recycled view can be cast.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(context);
                // The pixel size is computed only when a cell is first made; recycled cells keep
                // it.
                int size = Utils.dip2px(context, sizeDp);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            image.setImageResource(images.get(position));
            // The text key doubles as the accessibility label.
            image.setContentDescription(texts.get(position));
            return image;
        }
    }
}
