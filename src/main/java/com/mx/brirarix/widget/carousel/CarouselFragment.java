/*
 * Builds its view in code: a ViewPager clipped to a rounded rectangle, with a row of dot
 * ImageViews over its bottom centre. showData fills the pager and the dots, and it runs from
 * setData once the view exists, or from onCreateView for data given earlier. The page listener
 * moves off the extra end pages and keeps the selected dot in step with the real page.
 */
package com.mx.brirarix.widget.carousel;

import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Banner pager with a row of indicator dots. The bitmap list carries one extra page at each end
 * (last, first..last, first): landing on either extra page jumps to the real page it copies, so
 * paging wraps around. setData and setCornerRadius may come before or after the view exists.
 */
public class CarouselFragment extends Fragment {

    public interface CarouselClickListener {
        void onCategoryClick(int position);
    }

    public ViewPager viewPager;
    public LinearLayout indicatorLayout;
    public String[] texts;
    public int indicatorRes;
    public List<Bitmap> bitmaps;
    // in dp
    public int cornerRadius;
    public CarouselClickListener carouselClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        viewPager = new ViewPager(inflater.getContext());
        // Clipping to the outline is what makes the pages follow the rounded corners set by the
        // provider below.
        viewPager.setClipToOutline(true);
        viewPager.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The dp radius is scaled to pixels: 8 dp at density 3.0 gives a 24 px radius.
                float radius = cornerRadius * view.getResources().getDisplayMetrics().density;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With n real pages, bitmaps holds n + 2 entries. Index 0 copies the last real
                // page, so it jumps to n (size - 2). Index n + 1 copies the first, so it jumps to
                // 1. For n = 3 that is 0 to 3 and 4 to 1, with no animation.
                if (position == 0) {
                    viewPager.setCurrentItem(bitmaps.size() - 2, false);
                } else if (position == bitmaps.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    // The jump above fires onPageSelected again with the real index, which lands
                    // here. Dot i belongs to page i + 1, so at position 2 only dot 1 is selected.
                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                        indicatorLayout.getChildAt(i).setSelected(i == position - 1);
                    }
                }
            }
        });
        layout.addView(viewPager);
        indicatorLayout = new LinearLayout(inflater.getContext());
        layout.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Data passed to setData before the view existed is shown now.
        if (bitmaps != null) {
            showData();
        }
        return layout;
    }

    public void setData(String[] texts, int indicatorRes, List<Bitmap> bitmaps) {
        this.texts = texts;
        this.indicatorRes = indicatorRes;
        this.bitmaps = bitmaps;
        if (viewPager != null) {
            showData();
        }
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (viewPager != null) {
            // Makes the pager ask the outline provider again, which then reads the new radius.
            viewPager.invalidateOutline();
        }
    }

    public void setCarouselClickListener(CarouselClickListener carouselClickListener) {
        this.carouselClickListener = carouselClickListener;
    }

    /**
     * One page per bitmap, one dot per text, starting on the first real page (index 1).
     */
    public void showData() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bitmaps.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageBitmap(bitmaps.get(position));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the padded index, so the first real page reports 1. The
                        // listener is called without a null check, so it has to be set first.
                        carouselClickListener.onCategoryClick(position);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clears the dots from an earlier setData so they don't pile up.
        indicatorLayout.removeAllViews();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        // texts is used only for its length. It should hold one entry per real page,
        // bitmaps.size() - 2, for the dots to match the pages.
        for (int i = 0; i < texts.length; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(indicatorRes);
            dot.setPadding(padding, padding, padding, padding);
            indicatorLayout.addView(dot);
        }
        // This also fires onPageSelected(1), which selects dot 0.
        viewPager.setCurrentItem(1, false);
    }
}
