/*
 * Builds a chat input panel with two exclusive modes: paged emoji grids and a voice area. The
 * constructors inflate the layout and bind its views, then give the pager a DataAdapter that
 * builds each page on demand from the built-in emoji list, with a delete cell fixed at the
 * bottom-right of every page. Emoji taps, the delete cell and the voice button all report through
 * one OnInputListener, read at click time so it may be set after construction. showPager and
 * showAudio switch which container is visible.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;

import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * 键盘
 */
public class ChatCustomKeyboard extends FrameLayout {

    @BindView(R.id.btn_start_voice)
    View mBtnStartVoice;
    @BindView(R.id.pager_indicator)
    CircleIndicator mPagerIndicator;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.pager_container)
    View mPagerContainer;
    @BindView(R.id.audio_container)
    View mAudioContainer;

    public ChatCustomKeyboard(@NonNull Context context) {
        this(context, null);
    }

    public ChatCustomKeyboard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCustomKeyboard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public ChatCustomKeyboard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.chat_custom_keyboard_layout, this, true);
        // Binding must follow inflation, since the annotated fields are found among the inflated
        // children; the adapter and indicator setup below use them.
        ButterKnife.bind(this, this);

        mPager.setAdapter(new DataAdapter());
        mPagerIndicator.setViewPager(mPager);

        ViewUtil.onClick(mBtnStartVoice, v -> {
            if (mOnInputListener != null) {
                mOnInputListener.onVoiceClick();
            }
        });
    }

    private class DataAdapter extends PagerAdapter {
        /**
         * Columns come from a resource integer while rows are fixed at 3; the delete cell's row
         * index 2 relies on that.
         */
        private final int mColumns = getContext().getResources().getInteger(R.integer.chat_custom_page_emoji_columns);
        private final int mRows = 3;
        private final List<String> mAllEmoji = Arrays.asList(ChatCustomKeyboardDataBuiltin.EMOJI);

        private final int mPageSize;
        private final int mPageCount;

        private DataAdapter() {
            // 最后一个固定为删除
            final int pageSize = mColumns * mRows - 1;
            // Each page holds columns × 3 cells minus one for delete, and the page count rounds
            // up. With 8 columns, for example, a page holds 23 emoji, and the 80 built-in emoji
            // fill 3 pages with 11 left over, giving 4 pages.
            int pageCount = ChatCustomKeyboardDataBuiltin.EMOJI.length / pageSize;
            if (ChatCustomKeyboardDataBuiltin.EMOJI.length % pageSize != 0) {
                pageCount++;
            }
            mPageSize = pageSize;
            mPageCount = pageCount;
        }

        /**
         * Page p covers emoji indexes from p × pageSize up to, but not including, (p + 1) ×
         * pageSize; on the last page the end can pass the list size.
         */
        private int getEmojiPageStart(@IntRange(from = 0) int position) {
            return mPageSize * position;
        }

        private int getEmojiPageEnd(@IntRange(from = 0) int position) {
            return mPageSize * (position + 1);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are rebuilt each time the pager instantiates them, and the returned view is
            // the key that isViewFromObject compares.
            View view = createPageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        private View createPageView(int position) {
            final int emojiPageStart = getEmojiPageStart(position);
            final int emojiPageEnd = getEmojiPageEnd(position);
            final int allEmojiSize = mAllEmoji.size();
            int padding = DimenUtil.dp2px(15);
            int emojiSize = DimenUtil.dp2px(30);
            int deleteFlagSize = DimenUtil.dp2px(30);
            Context context = getContext();
            GridLayout gridLayout = new GridLayout(context);
            ViewGroup.LayoutParams gridLayoutLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gridLayout.setLayoutParams(gridLayoutLayoutParams);
            gridLayout.setPadding(padding, padding, padding, padding);
            gridLayout.setColumnCount(mColumns);
            gridLayout.setRowCount(mRows);
            // Indexes past the list end on the last page are skipped, leaving those cells empty.
            for (int index = emojiPageStart; index < emojiPageEnd; index++) {
                if (index >= allEmojiSize) {
                    // 超出范围，不需要填充
                    continue;
                }
                String emoji = mAllEmoji.get(index);
                EmojiTextView emojiTextView = new EmojiTextView(context);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = emojiSize;
                layoutParams.height = emojiSize;
                // Unset positions let GridLayout place emoji in order across each row, filling the
                // cells ahead of the delete cell's fixed slot.
                layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1.0f);
                layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1.0f);
                emojiTextView.setLayoutParams(layoutParams);
                emojiTextView.setIncludeFontPadding(false);
                emojiTextView.setGravity(Gravity.CENTER);
                emojiTextView.setText(emoji);
                emojiTextView.setTextColor(0xFF333333);
                emojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                gridLayout.addView(emojiTextView);

                // Each cell's click handler holds its own emoji string and sends it to the
                // listener.
                ViewUtil.onClick(emojiTextView, 100, v -> {
                    if (mOnInputListener != null) {
                        mOnInputListener.onInputText(emoji);
                    }
                });
            }

            ImageView deleteFlagView = new ImageView(context);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = deleteFlagSize;
            layoutParams.height = deleteFlagSize;
            // The delete cell is pinned to the last column of row 2, the bottom-right cell, on
            // every page, including a partly filled last one.
            layoutParams.columnSpec = GridLayout.spec(mColumns - 1, 1, 1.0f);
            layoutParams.rowSpec = GridLayout.spec(2, 1, 1.0f);
            deleteFlagView.setLayoutParams(layoutParams);
            deleteFlagView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            deleteFlagView.setImageResource(R.mipmap.ic_custom_k_del);
            gridLayout.addView(deleteFlagView);

            ViewUtil.onClick(deleteFlagView, 100, v -> {
                if (mOnInputListener != null) {
                    mOnInputListener.onDeleteOne();
                }
            });

            return gridLayout;
        }
    }

    /**
     * May be null; each callback checks first, so clicks before it is set are ignored.
     */
    private OnInputListener mOnInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    public interface OnInputListener {
        // 输入文字
        void onInputText(CharSequence text);

        // 删除一个字
        void onDeleteOne();

        // 打开或切换到语音输入页面
        void onVoiceClick();
    }

    /**
     * 显示表情选择
     */
    public void showPager() {
        // Both containers are set together, so exactly one is visible after either call;
        // isPagerShown and isAudioShown read that state back.
        mPagerContainer.setVisibility(VISIBLE);
        mAudioContainer.setVisibility(GONE);
    }

    /**
     * 显示语音
     */
    public void showAudio() {
        mPagerContainer.setVisibility(GONE);
        mAudioContainer.setVisibility(VISIBLE);
    }

    public boolean isPagerShown() {
        return mPagerContainer.getVisibility() == VISIBLE;
    }

    public boolean isAudioShown() {
        return mAudioContainer.getVisibility() == VISIBLE;
    }
}
