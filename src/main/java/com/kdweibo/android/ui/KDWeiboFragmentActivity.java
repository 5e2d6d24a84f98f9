package com.kdweibo.android.ui;

import androidx.fragment.app.FragmentActivity;

/** The base of the app's activities that host fragments. */
public class KDWeiboFragmentActivity extends FragmentActivity {
}
