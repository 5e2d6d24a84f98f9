/*
 * Supplies the two pages of the attendee sheet's ViewPager, both created once in the constructor:
 * joined members first, members who have not joined second.
 */
package com.zennoria.meeting.app.ui.attendee;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.kdweibo.android.util.ResourceUtils;
import com.zennoria.meeting.app.R;

import java.util.ArrayList;
import java.util.List;

class AttendeePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    AttendeePagerAdapter(FragmentManager fm) {
        super(fm);
        // The order is fixed: position 0 is online and position 1 is offline. getPageTitle and the
        // tab updates in MeetingAttendeeDialogFragment depend on it.
        fragments.add(OnlineAttendeeFragment.newInstance());
        fragments.add(OfflineAttendeeFragment.newInstance());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the uncommitted title. These are initial titles, which
        // the parent sheet overwrites with counts.
        return ResourceUtils.getString(position == 0 ? R.string.meeting_attendee_joined : R.string.meeting_attendee_uncommitted);
    }
}
