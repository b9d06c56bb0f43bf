/*
 * Shows a list of image URLs as swipeable pages in a ViewPager, with a row of dots laid over the
 * bottom edge. setPages installs an adapter whose pages come from the creator's BannerHolders.
 * When the banner loops, the adapter reports LOOP_ROUNDS copies of the list, maps each position
 * back with modulo, and starts in the middle so there is room in both directions. startTurning
 * posts a runnable that moves one page forward each period and re-posts itself until stopTurning
 * clears the flag and the callback. Page changes and setPageIndicator both repaint the dots
 * through showDot.
 */
package com.drabedex.android.erge.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures: a ViewPager over the pages that the HolderCreator's holders make from the
 * list, looping when allowed, turning by itself between startTurning and stopTurning, with a row
 * of page dots and item clicks.
 */
public class ConvenientBanner extends FrameLayout {
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    /** Loop pages per real page, so that a looping banner can be turned both ways for long. */
    private static final int LOOP_ROUNDS = 300;
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private List<String> data = new ArrayList<String>();
    private HolderCreator holderCreator;
    private BannerItemClickListener itemClickListener;
    /**
     * Index 0 is the normal dot and index 1 the shown page's dot. It stays null until
     * setPageIndicator, and while it is null showDot does nothing.
     */
    private int[] indicatorRes;
    private boolean canLoop;
    private long turningTime;
    /**
     * turnRunnable checks this flag as well as having its callback removed, so a pass that is
     * already running does not post again after stopTurning.
     */
    private boolean turning;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // With one page or none, the runnable stops posting itself. Turning then needs another
            // startTurning call, even if pages are added later.
            if (turning && getRealCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // An 8dp bottom margin converted to pixels with the screen density, so 16px at density 2.
        params.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(indicator, params);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * The banner's height comes from its minimum height; the pager fills it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager is measured again at exactly the banner's measured size, so it fills the
        // frame.
        viewPager.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Must be called before setPages, because isLooping is read there for the start position and
     * by the adapter for its count.
     */
    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /**
     * Sets the pages: one holder a page, made by the creator and filled from the list.
     */
    public ConvenientBanner setPages(HolderCreator holderCreator, List<String> data) {
        this.holderCreator = holderCreator;
        this.data = data;
        viewPager.setAdapter(new BannerAdapter());
        // With 5 URLs and looping on, the adapter has 1500 pages and starts at 750. 750 % 5 is 0,
        // so the first picture shows with 750 pages of room either way. Without looping the banner
        // starts at 0.
        viewPager.setCurrentItem(isLooping() ? getRealCount() * LOOP_ROUNDS / 2 : 0);
        return this;
    }

    /**
     * Sets the page dots from two drawables: a page's dot, and the shown page's dot.
     */
    public ConvenientBanner setPageIndicator(int[] indicatorRes) {
        this.indicatorRes = indicatorRes;
        indicator.removeAllViews();
        dots.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        // Makes one dot per URL in the current list, so this belongs after setPages; before that
        // the list is empty and no dots are made.
        for (int i = 0; i < getRealCount(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, params);
            dots.add(dot);
        }
        // Paints the dots for the page already on screen, because onPageSelected only fires on
        // later changes.
        showDot(viewPager.getCurrentItem());
        return this;
    }

    /** The dots are centred at the bottom from the start. */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        return this;
    }

    public ConvenientBanner setOnItemClickListener(BannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Starts turning a page every turningTime ms.
     */
    public ConvenientBanner startTurning(long turningTime) {
        // Stopping first removes any pending runnable, so calling startTurning twice does not
        // double the turning speed.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnRunnable, turningTime);
        return this;
    }

    /**
     * Stops turning.
     */
    public void stopTurning() {
        turning = false;
        removeCallbacks(turnRunnable);
    }

    private int getRealCount() {
        return data == null ? 0 : data.size();
    }

    private boolean isLooping() {
        return canLoop && getRealCount() > 1;
    }

    private void showDot(int position) {
        if (indicatorRes == null || dots.isEmpty()) {
            return;
        }
        // Modulo maps a loop position to its list index: with 5 URLs, position 752 lights dot 2.
        int real = position % getRealCount();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorRes[i == real ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Looping multiplies the count by LOOP_ROUNDS; otherwise there is one adapter page per
            // URL.
            return isLooping() ? getRealCount() * LOOP_ROUNDS : getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built fresh here and never reused, and a click reports the list index
            // rather than the adapter position.
            final int real = position % getRealCount();
            // The creator must return a BannerHolder, or this cast throws ClassCastException.
            BannerHolder holder = (BannerHolder) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.updateUI(getContext(), data.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(real);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself as the page key, so isViewFromObject
            // compares by identity and this can remove the view directly.
            container.removeView((View) object);
        }
    }
}
