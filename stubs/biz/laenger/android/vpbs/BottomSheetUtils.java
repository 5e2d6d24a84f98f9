/*
 * Stand-in for biz.laenger.android:vpbs (BottomSheetUtils; no registry here serves it): makes the
 * bottom sheet around a ViewPager scroll with the page shown. Material's BottomSheetBehavior drags
 * along with the first nested-scrolling view it finds at layout; so only the current page's views
 * keep nested scrolling, and the sheet is laid out again on each page change.
 */
package biz.laenger.android.vpbs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    public static void setupViewPager(final ViewPager viewPager) {
        final View sheet = findBottomSheet(viewPager);
        if (sheet == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(viewPager, sheet);
            }
        });
        select(viewPager, sheet);
    }

    private static void select(ViewPager viewPager, View sheet) {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
            boolean shown = !lp.isDecor && positionOf(viewPager, page) == current;
            setNestedScrolling(page, shown);
        }
        sheet.requestLayout();
    }

    /** The adapter position of a page view: pages are laid out at their position times the width. */
    private static int positionOf(ViewPager viewPager, View page) {
        int width = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        return width <= 0 ? -1 : Math.round((page.getLeft() - viewPager.getPaddingLeft()) / (float) width);
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setNestedScrolling(group.getChildAt(i), enabled);
            }
        }
        if (view instanceof NestedScrollingChild) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        }
    }

    private static View findBottomSheet(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View v = (View) parent;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
                    && ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof BottomSheetBehavior) {
                return v;
            }
            parent = v.getParent();
        }
        return null;
    }
}
