/*
 * Receives the list CellInfoRequester builds, which may be empty but is never null.
 */
package com.melvarex.x.i.cell;

import com.melvarex.x.i.model.BaseStationInfo;

import java.util.List;

public interface BaseStationCallback {
    void onBaseStations(List<BaseStationInfo> baseStations);
}
