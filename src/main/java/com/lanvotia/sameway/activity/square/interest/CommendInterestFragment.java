/*
 * Shows one recommended interest word as a rounded image with its name, and opens
 * InterestMainActivity for that word when the image is tapped. getInstance stores the word in the
 * arguments under "words" and onCreateView reads it back from there, so the fragment must be built
 * through getInstance.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImgLoader;

public class CommendInterestFragment extends Fragment {
	private ImageView img;
	private TextView name;

	public static CommendInterestFragment getInstance(InterestWords words) {
		CommendInterestFragment fragment = new CommendInterestFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("words", words);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root layout params of the item layout are not applied
		// from a container.
		View view = inflater.inflate(R.layout.item_interest_home_hot, null);
		img = (ImageView) view.findViewById(R.id.img);
		name = (TextView) view.findViewById(R.id.name);
		final InterestWords words = (InterestWords) getArguments().getSerializable("words");
		name.setText(words.getName());
		// An empty image URL leaves the image view as the layout sets it, and the click handler is
		// attached either way.
		if (!TextUtils.isEmpty(words.getImgUrl())) {
			ImgLoader.displayRoundImg(img, words.getImgUrl(), 8);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toInterest(words);
			}
		});
		return view;
	}

	/**
	 * @param word 跳转感兴趣
	 */
	private void toInterest(InterestWords word) {
		Intent intent = new Intent(getActivity(), InterestMainActivity.class);
		intent.putExtra("title", word.getName());
		// Appending an empty string makes extid a String extra, whatever type getExtid returns.
		intent.putExtra("extid", word.getExtid() + "");
		// Passes the word's own state, while InterestAllActivity always sends 1.
		intent.putExtra("state", word.getState());
		startActivity(intent);

	}
}
