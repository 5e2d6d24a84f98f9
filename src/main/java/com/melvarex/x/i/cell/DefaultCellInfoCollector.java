/*
 * Reads every cell the TelephonyManager reports and passes the list to the superclass's parsers,
 * chosen by platform level, to get either the first station or all of them.
 */
package com.melvarex.x.i.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;

import java.util.List;

/**
 * The collector for this platform level: NR-aware parsing from API 29, the API 18 parsers below.
 */
public class DefaultCellInfoCollector extends CellInfoCollector {

    public DefaultCellInfoCollector(Context context) {
        super(context);
    }

    /**
     * The lint check is only silenced; callers must hold the location permission that
     * getAllCellInfo requires, or the platform throws a SecurityException.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected BaseStationInfo getCurrentBaseStation(TelephonyManager manager) {
        List<CellInfo> cells = manager.getAllCellInfo();
        // Both methods split on the same level, so the first-station result and the full list
        // always come from parsers of the same API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getFirstBaseStationApi29(cells) : getFirstBaseStationApi18(cells);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected List<BaseStationInfo> getBaseStationList(TelephonyManager manager) {
        List<CellInfo> cells = manager.getAllCellInfo();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getAllBaseStationsApi29(cells) : getAllBaseStationsApi18(cells);
    }
}
