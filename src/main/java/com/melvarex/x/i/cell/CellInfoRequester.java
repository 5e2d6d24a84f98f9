/*
 * Gets signal readings for the current cells. request first asks for a cell info refresh where the
 * platform supports it, then, however that ends, reads TelephonyManager's SignalStrength into
 * BaseStationInfo entries and passes them to the callback. Values reported as unavailable are
 * stored as null through valid, so the receiver can tell them apart from real readings.
 */
package com.melvarex.x.i.cell;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Asks the modem for fresh cell info (API 29+), then hands on the signal values of the current
 * SignalStrength, one entry per measured cell type. The collector only takes the fields its own
 * cells lack from these entries.
 */
public final class CellInfoRequester {

    private static final String TAG = "CellInfoRequester";
    private static final CellInfoRequester INSTANCE = new CellInfoRequester();

    /**
     * Backs mainExecutor, so refresh callbacks arrive on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    private CellInfoRequester() {
    }

    public static CellInfoRequester getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void request(final TelephonyManager tm, final BaseStationCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tm.requestCellInfoUpdate(mainExecutor, new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    callback.onBaseStations(readSignals(tm));
                }

                @Override
                public void onError(int errorCode, Throwable detail) {
                    // A refresh error is only logged. The callback still gets what SignalStrength
                    // holds now, so it is called on both paths.
                    SWLog.tag(TAG).w(detail, "requestCellInfoUpdate error " + errorCode);
                    callback.onBaseStations(readSignals(tm));
                }
            });
        } else {
            callback.onBaseStations(readSignals(tm));
        }
    }

    private static List<BaseStationInfo> readSignals(TelephonyManager tm) {
        List<BaseStationInfo> list = new ArrayList<>();
        // getSignalStrength exists from API 28, so older releases get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return list;
        }
        SignalStrength ss = tm.getSignalStrength();
        // A null SignalStrength, when the platform has none to give, also yields an empty list.
        if (ss == null) {
            return list;
        }
        // API 28 has no per-type signal list, so a single entry holding only the GSM value is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            BaseStationInfo info = new BaseStationInfo();
            info.setGsmSignalStrength(ss.getGsmSignalStrength());
            list.add(info);
            return list;
        }
        // One entry is made per measured type, and every entry also carries the overall GSM value.
        // A type not matched below keeps only that value.
        for (CellSignalStrength css : ss.getCellSignalStrengths()) {
            BaseStationInfo info = new BaseStationInfo();
            info.setGsmSignalStrength(ss.getGsmSignalStrength());
            if (css instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte lte = (CellSignalStrengthLte) css;
                // Example: an LTE rsrp of -95 stays -95, while an rsrq reported as UNAVAILABLE
                // becomes null.
                info.setRsrp(valid(lte.getRsrp()));
                info.setRsrq(valid(lte.getRsrq()));
                info.setRssnr(valid(lte.getRssnr()));
                info.setCqi(valid(lte.getCqi()));
            } else if (css instanceof CellSignalStrengthGsm) {
                info.setBitErrorRate(valid(((CellSignalStrengthGsm) css).getBitErrorRate()));
            } else if (css instanceof CellSignalStrengthCdma) {
                CellSignalStrengthCdma cdma = (CellSignalStrengthCdma) css;
                info.setCdmaDbm(valid(cdma.getCdmaDbm()));
                info.setCdmaEcio(valid(cdma.getCdmaEcio()));
                info.setEvdoDbm(valid(cdma.getEvdoDbm()));
                info.setEvdoEcio(valid(cdma.getEvdoEcio()));
                info.setEvdoSnr(valid(cdma.getEvdoSnr()));
            } else if (css instanceof CellSignalStrengthWcdma) {
                CellSignalStrengthWcdma wcdma = (CellSignalStrengthWcdma) css;
                info.setWcdmaRscp(valid(wcdma.getDbm()));
                // getEcNo exists from API 30, so on API 29 the EcNo field stays unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    info.setWcdmaEcNo(valid(wcdma.getEcNo()));
                }
            }
            list.add(info);
        }
        return list;
    }

    /** CellInfo.UNAVAILABLE (Integer.MAX_VALUE) becomes null, so it is never merged as a value. */
    private static Integer valid(int value) {
        return value == CellInfo.UNAVAILABLE ? null : value;
    }
}
