package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout's tab entity (com.flyco.tablayout:FlycoTabLayout_Lib): a tab's title
 * and its selected / unselected icon resources (0 for none).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
