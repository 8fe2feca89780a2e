/*
 * Groups the views of one interest list row in package-level fields, for code in this package to
 * fill.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterestHolder {
	LinearLayout item;
	TextView name;
	ImageView img;
	TextView hot_num;
	TextView description, red_dot;
	ImageView img1, img2,img3;

}
