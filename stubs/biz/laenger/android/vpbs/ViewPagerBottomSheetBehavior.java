/*
 * Stand-in for biz.laenger.android:vpbs (ViewPagerBottomSheetBehavior; no registry here serves it):
 * the behaviour of a bottom sheet, handing on to material's BottomSheetBehavior of that sheet.
 */
package biz.laenger.android.vpbs;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Unlike the library class, this is no CoordinatorLayout behaviour; it only wraps material's.
 */
public class ViewPagerBottomSheetBehavior<V extends View> {

    private final BottomSheetBehavior<V> behavior;

    private ViewPagerBottomSheetBehavior(BottomSheetBehavior<V> behavior) {
        this.behavior = behavior;
    }

    /** The behaviour of the bottom sheet {@code view}. */
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        return new ViewPagerBottomSheetBehavior<>(BottomSheetBehavior.from(view));
    }

    public void setPeekHeight(int peekHeight) {
        behavior.setPeekHeight(peekHeight);
    }
}
