/*
 * Shows the small emoji set by reusing InterntFaceFragment.FaceAdapter with the "emoji_" prefix
 * and 32 dp cells. A tap passes the cell's text to FaceController.insert, and the delete button
 * calls FaceController.delete; the controller does all editing of the input box.
 */
package com.lanvotia.sameway.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvotia.sameway.R;

/**
 * 普通表情：点击把表情文字插入输入框，删除键删掉光标前的一个表情或字
 */
public class NormalFaceFragment extends Fragment {

    /**
     * Optional; with none set, taps on cells and on the delete key do nothing.
     */
    private FaceController faceController;

    public NormalFaceFragment setFaceControlListener(FaceController faceController) {
        this.faceController = faceController;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_normal, container, false);
        // Same name filter as the sticker page, so only drawables named "emoji_…" appear, in cells
        // half the sticker size.
        final InterntFaceFragment.FaceAdapter adapter = new InterntFaceFragment.FaceAdapter(getActivity(), "emoji_", 32);
        GridView grid = (GridView) view.findViewById(R.id.face_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (faceController != null) {
                    faceController.insert(adapter.getItem(position));
                }
            }
        });
        view.findViewById(R.id.face_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceController != null) {
                    faceController.delete();
                }
            }
        });
        return view;
    }
}
