package com.ixvivel.libs.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvivel.R;
import com.ixvivel.libs.emoji.EmojiAdapter;

/**
 * The chat bar's emojis. Each emoji is a Unicode character that goes into the message text as
 * is, so any TextView shows it; emojiResIds holds the picture its key shows in the panel. The
 * panel is a pager of 7 x 3 grids: 20 emojis and a delete key per page (see EmojiAdapter).
 */
public class EmojiData {
    private static final int PAGE_SIZE = 20;
    private static final int COLUMNS = 7;

    /** The emojis in panel order: U+1F600 to U+1F64F, U+1F910 to U+1F91E, U+1F920 to U+1F927. */
    public static final String[] emojis;
    /** The key picture of each emoji, same order as emojis. */
    public static final int[] emojiResIds;

    static {
        int[][] ranges = {{0x1F600, 0x1F64F}, {0x1F910, 0x1F91E}, {0x1F920, 0x1F927}};
        int[] pictures = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
                R.drawable.emoji_4, R.drawable.emoji_5};
        int count = 0;
        for (int[] range : ranges) {
            count += range[1] - range[0] + 1;
        }
        emojis = new String[count];
        emojiResIds = new int[count];
        int i = 0;
        for (int[] range : ranges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emojis[i] = new String(Character.toChars(codePoint));
                emojiResIds[i] = pictures[i % pictures.length];
                i++;
            }
        }
    }

    private static EmojiData instance;

    private int currentPage;

    private EmojiData() {
    }

    public static synchronized EmojiData getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiData();
        }
        return instance;
    }

    /** Remembers the panel page, so the panel opens there next time. */
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * Fills the pager with the emoji pages and opens it on the remembered page. A tap on an emoji
     * puts it into the field at the cursor; the delete key deletes like the keyboard's.
     */
    public void getEmojiView(ViewPager pager, final EditText editText) {
        final Context context = pager.getContext();
        final int pageCount = (emojis.length + PAGE_SIZE - 1) / PAGE_SIZE;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int page) {
                GridView grid = new GridView(context);
                grid.setNumColumns(COLUMNS);
                grid.setAdapter(new EmojiAdapter(context, page));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int index = page * PAGE_SIZE + position;
                        // The last key of a page is the delete key: position 20, or the one after
                        // the last emoji on the last page.
                        if (position == PAGE_SIZE || index >= emojis.length) {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                        } else {
                            Editable text = editText.getText();
                            // Without a cursor the emoji goes at the end.
                            int start = editText.getSelectionStart();
                            int end = editText.getSelectionEnd();
                            if (start < 0 || end < 0) {
                                start = end = text.length();
                            }
                            text.replace(Math.min(start, end), Math.max(start, end), emojis[index]);
                        }
                    }
                });
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.min(currentPage, pageCount - 1));
    }
}
