/*
 * Horizontally scrolling tab bar built from a BaseAdapter. Each adapter view becomes a fixed-width
 * cell in nav_container, with a matching ImageView in slider_container marking the selected tab.
 * Selecting a tab by click, moveNextNav or moveToNav goes through updateView. That method
 * recolours the titles, scrolls the bar so the tab is centred and moves the slider, animating it
 * unless the move is a default one. The left and right indicator images show whether more tabs lie
 * past either edge. The layout must be inflated by initView before setAdapter: the attribute
 * constructor does this, the context-only one does not.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;

public class NavView extends LinearLayout {

    /**
     * Called from moveSliderNav: moveStart when the slider is placed directly or its animation
     * starts, and moveEnd only when an animated move finishes.
     */
    public interface MoveListener {
        public void moveStart(View v);

        public void moveEnd(View v);
    }

    /**
     * A tab click takes the animated path, then refreshes the edge indicators for the new
     * position.
     */
    class NavOnClick implements OnClickListener {
        public void onClick(View v) {
            updateView(v, false);

            updateIndicator();
        }
    }

    private ConfigManager mConfigureManager;

    private ImageView icon;

    private BaseAdapter mBaseAdapter;

    /**
     * Number of cells the usable width is divided into, and also the tab count above which the bar
     * scrolls and the indicators are used.
     */
    private final int CELLSIZE = 4;

    private HorizontalScrollView bar;
    private FrameLayout barFrame;

    private LinearLayout slider_container;
    private LinearLayout nav_container;

    /**
     * navView and slider are parallel arrays rebuilt by UpdateView, and index i of each belongs to
     * adapter position i.
     */
    private View[] navView;

    private View[] slider;
    private Drawable mSliderBg;

    private int screenWidth = 480;

    private Context mContext;

    /**
     * mPrePosition is where the visible slider sits before an animated move; it catches up with
     * mCurPosition when the animation ends or on a default move.
     */
    private int mPrePosition = 0;
    private int mCurPosition = 0;
    /**
     * Both colours are resource ids resolved with getColor in updateView. The setters below
     * therefore take ids, not colour values, and the change shows at the next selection.
     */
    private int m_iComTextColor = R.color.black;
    private int m_iHighlightTextColor = R.color.blue_kx;

    private ImageView indicator_left;
    private ImageView indicator_right;

    public void setNavTitleTextColorCommon(int iColor) {
        m_iComTextColor = iColor;
    }

    public void setNavTitleTextColorHighLight(int iColor) {
        m_iHighlightTextColor = iColor;
    }

    /**
     * Inflates the layout immediately, so setAdapter can follow construction directly.
     */
    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mConfigureManager = new ConfigManager(context);
        this.screenWidth = mConfigureManager.getWidthPixels();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels; // 设置屏幕宽度
        initView(attrs);
    }

    /**
     * Leaves every child view field and the ConfigManager null. initView must run before
     * setAdapter, and setSliderBgDown returns without doing anything.
     */
    public NavView(Context context) {
        super(context);
        mContext = context;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nav_view, this, true);
        bar = (HorizontalScrollView) findViewById(R.id.bar);
        barFrame = (FrameLayout) findViewById(R.id.bar_frame);
        slider_container = (LinearLayout) findViewById(R.id.slider_ll);
        nav_container = (LinearLayout) findViewById(R.id.nav_ll);
        indicator_left = (ImageView) findViewById(R.id.indicator_left);
        indicator_right = (ImageView) findViewById(R.id.indicator_right);
        icon = (ImageView) findViewById(R.id.topIcon);
    }

    public void setPaddingBarFrame(int left, int top, int right, int bottom) {
        barFrame.setPadding(left, top, right, bottom);
    }

    private void initView(AttributeSet attrs) {
        initView();
        // Reads a sliderBg attribute with no namespace as a resource id; when it is absent the
        // result is 0 and no slider background is set.
        int resourceid = attrs.getAttributeResourceValue(null, "sliderBg", 0);
        if (resourceid > 0) {
            setSliderImage(getResources().getDrawable(resourceid));
        }
    }

    /**
     * A null drawable keeps the previous one, and only sliders created by a later setAdapter pick
     * up the change.
     */
    public void setSliderImage(Drawable drawable) {
        if (drawable != null)
            mSliderBg = drawable;
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        setAdapter(baseAdapter, 0);
    }

    public BaseAdapter getAdapter() {
        return mBaseAdapter;
    }

    /**
     * defaultPosition must be a valid adapter index, because UpdateView selects
     * navView[defaultPosition] at once.
     */
    public void setAdapter(BaseAdapter baseAdapter, int defaultPosition) {
        mBaseAdapter = baseAdapter;
        mCurPosition = defaultPosition;
        UpdateView();
    }

    public View[] getNavView() {
        return navView;
    }

    public void setNavView(View[] navView) {
        this.navView = navView;
    }

    /**
     * Returns null before any adapter is set or when the position is past the end.
     */
    public View getCurrentView() {
        if (navView == null || mCurPosition >= navView.length) {
            return null;
        }
        return navView[mCurPosition];
    }

    public int getCurrentPosition() {
        return mCurPosition;
    }

    /**
     * Does nothing with four or fewer tabs. pageCount is the last index: the right arrow shows
     * while at least two tabs remain to the right, the left one once the position is at least two.
     * With six tabs, position 1 shows only the right arrow, 3 shows both and 4 only the left.
     */
    public void updateIndicator() {
        if (mBaseAdapter != null && mBaseAdapter.getCount() > CELLSIZE) {
            int pageCount = mBaseAdapter.getCount() - 1;
            if (mCurPosition >= 0 && mCurPosition <= pageCount - CELLSIZE / 2) {
                indicator_right.setVisibility(View.VISIBLE);
            } else {
                indicator_right.setVisibility(View.INVISIBLE);
            }
            if (mCurPosition - CELLSIZE / 2 >= 0 && mCurPosition <= pageCount) {
                indicator_left.setVisibility(View.VISIBLE);
            } else {
                indicator_left.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds both rows from scratch on every setAdapter call, removing earlier children first.
     */
    private void UpdateView() {
        if (mBaseAdapter != null) {

            int count = mBaseAdapter.getCount();

            navView = new View[count];

            slider = new View[count];

            if (slider_container.getChildCount() > 0) {
                slider_container.removeAllViews();
            }

            if (nav_container.getChildCount() > 0) {
                nav_container.removeAllViews();
            }
            // Sets the indicators for a start at the left edge; updateIndicator is not called
            // here.
            if (count > CELLSIZE) {
                bar.setPadding(0, 0, 0, 0);
                indicator_left.setVisibility(View.INVISIBLE);
                indicator_right.setVisibility(View.VISIBLE);
            }
            // Each cell is seven eighths of a quarter of the width inside barFrame's padding,
            // divided before multiplying. A 480 px screen with no padding gives 480 / 32 = 15,
            // times 7 = 105 px.
            int cellWidth = (screenWidth - barFrame.getPaddingLeft() - barFrame
                    .getPaddingRight()) / (CELLSIZE * 8) * 7;
            System.out.println("cellWidth   :    " + cellWidth);
            // One LayoutParams instance is shared by every nav cell and slider, so both rows have
            // equal cell widths and a slider lines up with its tab by index.
            LinearLayout.LayoutParams ll_container = new LinearLayout.LayoutParams(
                    cellWidth, LayoutParams.MATCH_PARENT);
            ll_container.gravity = Gravity.BOTTOM;
            LinearLayout.LayoutParams ll_sliderContainer = new LinearLayout.LayoutParams(
                    cellWidth / 2, LayoutParams.MATCH_PARENT);
            ll_sliderContainer.gravity = Gravity.CENTER;
            for (int i = 0; i < count; i++) {

                // Adapter views are created without recycling and must be TextViews, since they
                // are cast to set the text size.
                navView[i] = mBaseAdapter.getView(i, null, nav_container);
                navView[i].setOnClickListener(new NavOnClick());
                navView[i].setLayoutParams(ll_container);
                ((TextView) navView[i]).setTextSize(16);

                nav_container.addView(navView[i]);

                slider[i] = new ImageView(mContext);
                slider[i].setLayoutParams(ll_container);
                ((ImageView) slider[i]).setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (mSliderBg != null) {
                    ((ImageView) slider[i]).setBackgroundDrawable(mSliderBg);
                }
                slider_container.addView(slider[i]);
            }
            // Selects the starting tab without animation, which needs at least one adapter item.
            updateView(navView[mCurPosition], true);
        }
    }

    public void moveNextNav(View v) {
        updateView(v, false);
    }

    public void moveToNav(View v) {
        updateView(v, true);
    }

    /**
     * v must be a child of nav_container, because its index becomes mCurPosition and indexes the
     * slider array. Reselecting the current tab is forced onto the non-animated path.
     */
    private void updateView(final View v, boolean isDefault) {
        int pos = searchView(v);
        if (pos == mCurPosition) {
            isDefault = true;
        }
        mCurPosition = pos;

        for (int i = 0; i < navView.length; i++) {
            if (navView[i] instanceof TextView) {
                if (i == mCurPosition) {
                    ((TextView) navView[i]).setTextColor(getResources().getColor(m_iHighlightTextColor));
                } else {
                    ((TextView) navView[i]).setTextColor(getResources().getColor(m_iComTextColor));
                }
            }
        }
        smothScrollView(v, isDefault);
        moveSliderNav(v, isDefault);
    }

    private int searchView(View v) {
        int i;
        for (i = 0; i < nav_container.getChildCount(); i++) {
            if (v == nav_container.getChildAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The scroll delta moves the tab's centre to this view's centre: getLeft() plus the tab centre
     * minus the scroll offset, less this view's midpoint. If this view spans 0 to 480, the tab
     * spans 300 to 400 and scrollX is 0, the bar scrolls by 350 - 240 = 110. Default moves jump;
     * other moves animate.
     */
    private void smothScrollView(View v, boolean isDefault) {
        if (isDefault) {
            bar.scrollBy(getLeft()
                    + ((v.getLeft() + v.getRight()) / 2 - bar.getScrollX())
                    - (getLeft() + getRight()) / 2, 0);
        } else {
            bar.smoothScrollBy(getLeft()
                    + ((v.getLeft() + v.getRight()) / 2 - bar.getScrollX())
                    - (getLeft() + getRight()) / 2, 0);
        }
    }

    private void moveSliderNav(final View v, boolean isDefault) {
        int pleft;

        // On a default move the slider is placed directly, mPrePosition is synced and only
        // moveStart is reported.
        if (isDefault) {
            mPrePosition = mCurPosition;
            for (int i = 0; i < slider.length; i++) {
                if (i == mCurPosition) {
                    slider[i].setVisibility(View.VISIBLE);
                    // The selected slider is disabled and all others enabled, as in the animated
                    // branch.
                    slider[i].setEnabled(false);
                } else {
                    slider[i].setVisibility(View.INVISIBLE);
                    slider[i].setEnabled(true);
                }
            }

            slider[mCurPosition].requestFocus();

            if (ml != null) {
                ml.moveStart(v);
            }
        } else {
            pleft = 0;
            // The new slider starts offset by the gap between the tab and the previous slider,
            // then slides to 0 over 200 ms. For example, a previous slider at 0 and a tab at 210
            // give a start offset of -210.
            Animation translate = new TranslateAnimation(
                    pleft
                            - (v.getLeft() - slider[mPrePosition]
                            .getLeft()), pleft, 0, 0);
            translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Updated only when the animation ends, so a second click within the 200 ms
                    // still measures from the earlier slider.
                    mPrePosition = mCurPosition;
                    if (ml != null) {
                        ml.moveEnd(v);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (ml != null) {
                        ml.moveStart(v);
                    }
                }
            });
            translate.setDuration(200);
            slider[mCurPosition].startAnimation(translate);

            // Visibility switches as soon as the animation starts, so the old slider vanishes at
            // once while the new one slides in.
            for (int i = 0; i < slider.length; i++) {
                if (i == mCurPosition) {
                    slider[i].setVisibility(View.VISIBLE);
                    slider[i].setEnabled(false);
                } else {
                    slider[i].setVisibility(View.INVISIBLE);
                    slider[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Requires setAdapter first; hides the current slider and enables its tab.
     */
    public void clearSelfFoucs() {
        slider[mCurPosition].setVisibility(View.INVISIBLE);
        navView[mCurPosition].setEnabled(true);
    }

    /**
     * Only empties the two rows; the arrays and mCurPosition stay until the next setAdapter.
     */
    public void refreshNavView() {
        if (null != nav_container) {
            nav_container.removeAllViews();
        }
        if (null != slider_container) {
            slider_container.removeAllViews();
        }

    }

    /**
     * Top padding is 2.5% of the configured screen height, for example 20 px at 800 px. The early
     * return covers the context-only constructor, which creates no ConfigManager.
     */
    public void setSliderBgDown() {
        if (null == mConfigureManager || null == slider_container)
            return;

        int iHeight = mConfigureManager.getHeightPixels();
        int iPadding = (int) (iHeight * 0.025);
        slider_container.setPadding(-1, iPadding, -1, -1);
        slider_container.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private MoveListener ml;

    public MoveListener getMl() {
        return ml;
    }

    public void setMl(MoveListener ml) {
        this.ml = ml;
    }

}
