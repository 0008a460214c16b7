/*
 * Shows one page of an emoji grid. The page index in category offsets into EmojiData by 20 per
 * page, and each full page shows 20 emoji followed by a delete key at position 20. Page 5 shows
 * only the leftover emoji and then the delete key. getView recycles cells through a ViewHolder
 * kept in the view's tag.
 */
package com.ixvivel.libs.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivel.R;
import com.ixvivel.libs.utils.EmojiData;
import com.ixvivel.libs.utils.Logger;

public class EmojiAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private int category = 0;

	public EmojiAdapter(Context context, int category) {
		this.inflater = LayoutInflater.from(context);
		this.category = category;
	}

	@Override
	public int getCount() {
		// 第5页为最后一页，只放剩余的表情和一个删除键
		if (category == 5) {
			// Leftover count plus one delete key: with 105 emoji, 105 % 20 = 5 gives 6 cells,
			// where positions 0–4 show emoji 100–104 and position 5 is the delete key.
			return EmojiData.emojiResIds.length % 20 + 1;
		} else {
			return 21;
		}
	}

	@Override
	public Object getItem(int position) {
		// Same index as getView; the delete key has no emoji.
		int pos = category * 20 + position;
		return position == 20 || pos >= EmojiData.emojis.length ? null : EmojiData.emojis[pos];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_emoji, null);
			viewHolder.icon = convertView
					.findViewById(R.id.adapter_face_emoji);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 20 exists only on full pages, where it is the last of 21 cells.
		if (position == 20) {
			viewHolder.icon.setImageResource(R.drawable.face_del);
		} else {

			if (category == 5) {
				// On the last page the delete key comes right after the leftover emoji, at the
				// remainder index rather than at 20.
				if (position == EmojiData.emojiResIds.length % 20) {
					viewHolder.icon.setImageResource(R.drawable.face_del);
				} else {
					int pos = category * 20 + position;
					Logger.i("pos = " + pos);
					viewHolder.icon.setImageResource(EmojiData.emojiResIds[pos]);
				}
			} else {
				int pos = category * 20 + position;
				viewHolder.icon.setImageResource(EmojiData.emojiResIds[pos]);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView icon;
	}

}
