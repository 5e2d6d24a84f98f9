/*
 * Stand-in for biz.laenger.android:vpbs (ViewPagerBottomSheetDialogFragment; no registry here serves
 * it): material's BottomSheetDialogFragment, whose sheet may hold a ViewPager (see BottomSheetUtils).
 */
package biz.laenger.android.vpbs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ViewPagerBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
