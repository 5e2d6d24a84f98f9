/*
 * Adapts a plain title to the tab layout's CustomTabEntity interface, returning 0 for both the
 * selected and unselected icon resources.
 */
package com.galvonex.search.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 *tab对象
 */
public class TabEntity implements CustomTabEntity {

    public String title;

    public TabEntity(String title){
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
