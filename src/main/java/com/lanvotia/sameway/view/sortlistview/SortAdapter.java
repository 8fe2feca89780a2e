/*
 * Friend-list adapter over SortModel rows inflated from item_sort_friend with a letter header, a
 * name and an avatar. Headers follow the same rule as the label list: a row shows its letter only
 * when it is the first row with that letter, found by getPositionForSection. updateListView swaps
 * in a new list, such as a filtered one, and redraws; a tap on a row opens ChatActivity for that
 * friend.
 */
package com.lanvotia.sameway.view.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.util.CommonUtils;

import java.util.List;

/**
 * 好友列表：按首字母分组，每组第一项显示字母，点击好友进入聊天
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_friend, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.photo);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 分类首字母第一次出现的位置显示字母
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// The title goes through CommonUtils.handlRemark with the friend id and name, not the name
		// alone.
		viewHolder.tvTitle.setText(CommonUtils.handlRemark(mContent.getFriendId(), mContent.getName()));
		ImgLoader.displayAvatar(viewHolder.ivPhoto, mContent.getPhotoUrl());
		// Set anew on each call, so a recycled row always opens the friend now shown in it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("friendjid", mContent.getFriendId());
				intent.putExtra("friendname", mContent.getName());
				intent.putExtra("friendimg", mContent.getPhotoUrl());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView ivPhoto;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The first char of the sort letters as an int: "B" gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Upper-cased before the comparison; the scan stops at the first match and gives -1
			// when none matches.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
