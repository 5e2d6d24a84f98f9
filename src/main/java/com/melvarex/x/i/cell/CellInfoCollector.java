package com.melvarex.x.i.cell;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.i.util.EventReporter;
import com.melvarex.x.i.util.PermissionChecker;
import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 采集基站数据的抽象类
 */
public abstract class CellInfoCollector {

    private static final String TAG = "CellInfoCollector";

    /**
     * Used only to read operator codes for CDMA cells and legacy cell locations, which carry no
     * MCC or MNC of their own.
     */
    private Context context;

    public CellInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * Returns {MCC, MNC} or null. The operator string is tried from the network first, then the
     * SIM, then the subscriber ID of subscription 0; the first non-empty one wins.
     */
    private static int[] getMccMnc(Context ctx) {
        if (ctx == null) {
            return null;
        }
        final int[] ret = new int[2];
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = getNetworkOperator(tm);
        if (TextUtils.isEmpty(operator)) {
            operator = getSimOperator(tm);
            if (TextUtils.isEmpty(operator)) {
                operator = getSubscriberId(tm, 0);
            }
        }
        if (TextUtils.isEmpty(operator)) {
            return null;
        }

        // The first three characters are the MCC and the next two the MNC, so "12345" gives [123,
        // 45]. Only two MNC digits are read, so "123456" also gives [123, 45]. A string shorter
        // than five characters, or one that is not numeric, throws here and the method returns
        // null.
        try {
            ret[0] = Integer.parseInt(operator.substring(0, 3));
            ret[1] = Integer.parseInt(operator.substring(3, 5));
            return ret;
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, e.getMessage());
            return null;
        }
    }

    private static String getNetworkOperator(TelephonyManager tm) {
        String operator = null;
        if (tm != null) {
            operator = tm.getNetworkOperator();
        }
        return operator;
    }

    private static String getSimOperator(TelephonyManager tm) {
        String operator = null;
        if (tm != null) {
            operator = tm.getSimOperator();
        }
        return operator;
    }

    /**
     * Reflection picks the overload by platform level: an int subscription ID above API 21, a long
     * one on API 21 exactly. Below 21 nothing is invoked and null is returned. Any failure is
     * logged and also gives null.
     */
    private static String getSubscriberId(TelephonyManager tm, int subID) {
        String operator = null;
        try {
            Class<?> tmClass = Class.forName("android.telephony.TelephonyManager");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Method getSimID = tmClass.getMethod("getSubscriberId", int.class);
                operator = (String) getSimID.invoke(tm, subID);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Method getSimID = tmClass.getMethod("getSubscriberId", long.class);
                operator = (String) getSimID.invoke(tm, Long.valueOf(subID));
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, e.getMessage());
        }
        return operator;
    }

    /**
     * Tags one registered cell with the first active subscription's carrier name and slot, fills
     * its missing signal fields from the first cell in system, and always hands telephonyList to
     * outer, even when nothing was registered.
     */
    private void collectSingleSim(Context context, BaseStationCallback outer, final List<BaseStationInfo> telephonyList, final List<BaseStationInfo> system) {
        CharSequence sub1CarrierName = "";
        int sub1Slot = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // The carrier name falls back to the display name when it is empty. With no
                // subscription, or on a failure, the name stays "" and the slot stays -1.
                List<SubscriptionInfo> list = ((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoList();
                if (list != null && !list.isEmpty()) {
                    SubscriptionInfo sub1 = list.get(0);

                    sub1CarrierName = sub1.getCarrierName();
                    if (TextUtils.isEmpty(sub1CarrierName) && !TextUtils.isEmpty(sub1.getDisplayName())) {
                        sub1CarrierName = sub1.getDisplayName();
                    }
                    sub1Slot = sub1.getSimSlotIndex();
                }
            } catch (Exception e) {
                SWLog.tag(TAG).w("getSubscriptionInfo fail");
            }
        }

        final BaseStationInfo baseStationInfo;
        List<BaseStationInfo> valid = this.filterRegistered(telephonyList);
        if (valid == null || valid.isEmpty()) {
            baseStationInfo = null;
        } else {
            // When several cells are registered, the first LTE one is preferred; otherwise the
            // first registered cell in list order is used.
            if (valid.size() >= 2) {
                BaseStationInfo firstLte = null;
                for (BaseStationInfo it : valid) {
                    if (it.getType() == STATIONINFO_TYPE_LTE) {
                        firstLte = it;
                        break;
                    }
                }
                if (firstLte != null) {
                    baseStationInfo = firstLte;
                } else {
                    baseStationInfo = valid.get(0);
                }
            } else {
                baseStationInfo = valid.get(0);
            }

            baseStationInfo.setOperatorName(sub1CarrierName.toString());
            baseStationInfo.setSimSlotIndex(sub1Slot);
            if (system != null && !system.isEmpty()) {
                this.mergeInfo(baseStationInfo, system.get(0));
            }
            // The chosen entry is the same object that telephonyList holds, because
            // filterRegistered copies references. The edits above are therefore already visible in
            // telephonyList, and this writes the object back at its own index.
            telephonyList.set(telephonyList.indexOf(baseStationInfo), baseStationInfo);
        }
        outer.onBaseStations(telephonyList);
    }

    /**
     * Like collectSingleSim, but it maps up to two registered cells to the SIM in slot 0 and the
     * SIM in the other slot.
     */
    private void collectDualSim(Context context, BaseStationCallback outer, final List<BaseStationInfo> telephonyList, final List<BaseStationInfo> system) {
        CharSequence sub1CarrierName = "";
        int sub1Slot = -1;
        CharSequence sub2CarrierName = "";
        int sub2Slot = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                List<SubscriptionInfo> list = ((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoList();
                // Names and slots are filled only with two or more active subscriptions. sub1 is
                // whichever of the first two entries reports slot index 0, or entry 1 if entry 0
                // does not. Entries beyond the second are ignored.
                if (list != null && !list.isEmpty() && list.size() >= 2) {
                    SubscriptionInfo sub1;
                    SubscriptionInfo sub2;
                    if (list.get(0).getSimSlotIndex() == 0) {
                        sub1 = list.get(0);
                        sub2 = list.get(1);
                    } else {
                        sub1 = list.get(1);
                        sub2 = list.get(0);
                    }

                    sub1CarrierName = sub1.getCarrierName();
                    if (TextUtils.isEmpty(sub1CarrierName) && !TextUtils.isEmpty(sub1.getDisplayName())) {
                        sub1CarrierName = sub1.getDisplayName();
                    }
                    sub1Slot = sub1.getSimSlotIndex();

                    sub2CarrierName = sub2.getCarrierName();
                    if (TextUtils.isEmpty(sub2CarrierName) && !TextUtils.isEmpty(sub2.getDisplayName())) {
                        sub2CarrierName = sub2.getDisplayName();
                    }
                    sub2Slot = sub2.getSimSlotIndex();
                }
            } catch (Exception e) {
                SWLog.tag(TAG).w("getSubscriptionInfo fail");
            }
        }

        BaseStationInfo slot0 = null;
        BaseStationInfo slot1 = null;
        List<BaseStationInfo> valid = filterRegistered(telephonyList);
        if (valid != null && !valid.isEmpty()) {
            // Registered cells are assigned to slots in list order: with two, the first goes to
            // slot 0 and the second to slot 1.
            if (valid.size() == 2) {
                slot0 = valid.get(0);
                slot1 = valid.get(1);
            } else if (valid.size() == 3) {
                // With three registered cells, the first one in CDMA order (index 0, then 2, then
                // 1) is dropped and the remaining two keep their order. With no CDMA cell among
                // them, neither slot is assigned and only a warning is logged.
                BaseStationInfo odd0 = valid.get(0);
                BaseStationInfo odd1 = valid.get(1);
                BaseStationInfo odd2 = valid.get(2);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (CellInfoCdma.class.getSimpleName().equals(odd0.getCellClassName())) {
                        slot0 = odd1;
                        slot1 = odd2;
                    } else if (CellInfoCdma.class.getSimpleName().equals(odd2.getCellClassName())) {
                        slot0 = odd0;
                        slot1 = odd1;
                    } else if (CellInfoCdma.class.getSimpleName().equals(odd1.getCellClassName())) {
                        slot0 = odd0;
                        slot1 = odd2;
                    } else {
                        SWLog.tag(TAG).w("出现其他SIM基站情况 1");
                    }
                }
            } else if (valid.size() == 1) {
                slot0 = valid.get(0);
            } else {
                SWLog.tag(TAG).w("出现其他SIM基站情况 2");
            }

            if (slot0 != null) {
                slot0.setOperatorName(sub1CarrierName.toString());
                slot0.setSimSlotIndex(sub1Slot);
            }
            if (slot1 != null) {
                slot1.setOperatorName(sub2CarrierName.toString());
                slot1.setSimSlotIndex(sub2Slot);
            }
            // Both slots are filled from the same first system cell. mergeInfo skips a null slot.
            if (system != null && !system.isEmpty()) {
                this.mergeInfo(slot0, system.get(0));
                this.mergeInfo(slot1, system.get(0));
            }
            if (slot0 != null) {
                telephonyList.set(telephonyList.indexOf(slot0), slot0);
            }
            if (slot1 != null) {
                telephonyList.set(telephonyList.indexOf(slot1), slot1);
            }
        }

        outer.onBaseStations(telephonyList);
    }

    /**
     * Copies a field from source only when baseStation has none, so values parsed directly from
     * the cell are never overwritten. Which fields are copied depends on baseStation's type and
     * cell class, not on source's.
     */
    private void mergeInfo(BaseStationInfo baseStation, BaseStationInfo source) {
        if (source == null || baseStation == null) {
            return;
        }
        // 信号强度
        if (baseStation.getType() == STATIONINFO_TYPE_LTE) {
            if (source.getRsrp() != null && baseStation.getRsrp() == null) {
                baseStation.setRsrp(source.getRsrp());
            }
        }
        // 信号接收质量
        if (baseStation.getType() == STATIONINFO_TYPE_LTE) {
            if (source.getRsrq() != null && baseStation.getRsrq() == null) {
                baseStation.setRsrq(source.getRsrq());
            }
        }
        // 信号与噪声比
        if (baseStation.getType() == STATIONINFO_TYPE_LTE) {
            if (source.getRssnr() != null && baseStation.getRssnr() == null) {
                baseStation.setRssnr(source.getRssnr());
            }
        }
        // CQI指数
        if (source.getCqi() != null && baseStation.getCqi() == null) {
            baseStation.setCqi(source.getCqi());
        }
        // GSM和WCDMA,误码率
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (CellInfoGsm.class.getSimpleName().equals(baseStation.getCellClassName())
                    || CellInfoWcdma.class.getSimpleName().equals(baseStation.getCellClassName())) {
                if (source.getBitErrorRate() != null && baseStation.getBitErrorRate() == null) {
                    baseStation.setBitErrorRate(source.getBitErrorRate());
                }
            }
        }
        // CDMA,获取CDMA和EVDO的强度和信噪比
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (CellInfoCdma.class.getSimpleName().equals(baseStation.getCellClassName())) {
                if (source.getCdmaDbm() != null && baseStation.getCdmaDbm() == null) {
                    baseStation.setCdmaDbm(source.getCdmaDbm());
                }
                if (source.getCdmaEcio() != null && baseStation.getCdmaEcio() == null) {
                    baseStation.setCdmaEcio(source.getCdmaEcio());
                }
                if (source.getEvdoDbm() != null && baseStation.getEvdoDbm() == null) {
                    baseStation.setEvdoDbm(source.getEvdoDbm());
                }
                if (source.getEvdoEcio() != null && baseStation.getEvdoEcio() == null) {
                    baseStation.setEvdoEcio(source.getEvdoEcio());
                }
                if (source.getEvdoSnr() != null && baseStation.getEvdoSnr() == null) {
                    baseStation.setEvdoSnr(source.getEvdoSnr());
                }
            }
        }
        // WCDMA,Ec/No,RSCP,EcIo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (CellInfoWcdma.class.getSimpleName().equals(baseStation.getCellClassName())) {
                if (source.getWcdmaEcNo() != null && baseStation.getWcdmaEcNo() == null) {
                    baseStation.setWcdmaEcNo(source.getWcdmaEcNo());
                }
                if (source.getWcdmaRscp() != null && baseStation.getWcdmaRscp() == null) {
                    baseStation.setWcdmaRscp(source.getWcdmaRscp());
                }
                if (source.getWcdmaEcIo() != null && baseStation.getWcdmaEcIo() == null) {
                    baseStation.setWcdmaEcIo(source.getWcdmaEcIo());
                }
            }
        }

        // 信号强度
        if (baseStation.getType() == STATIONINFO_TYPE_LTE) {
            // Derives RSSI in dBm from a GSM ASU value as 2 × ASU − 113. For example, 20 gives -73
            // and 31 gives -51. This runs only when no RSSI was read for the LTE cell, which is
            // the case below API 29.
            if (baseStation.getRssi() == null && source.getGsmSignalStrength() != null) {
                baseStation.setRssi(2 * source.getGsmSignalStrength() - 113);
            }
        }
    }

    /**
     * 解析GSM、LTE和CDMA基站信息
     *
     * @param cellInfo
     * @implNote >= API17
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStationInfo parseCellInfo(CellInfo cellInfo, BaseStationInfo baseStationData) {
        try {
            // A non-null baseStationData may come from the NR or WCDMA parsers. Its type is still
            // null when those did not match, so reaching the type check below means one of the
            // branches here matched.
            if (baseStationData == null) {
                baseStationData = new BaseStationInfo();
            }
            if (cellInfo instanceof CellInfoGsm) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                final CellIdentityGsm cid = cellInfoGsm.getCellIdentity();

                baseStationData.setType(STATIONINFO_TYPE_GSM);
                baseStationData.setMcc(cid.getMcc());
                baseStationData.setMnc(cid.getMnc());
                baseStationData.setLac(cid.getLac());
                baseStationData.setCid(cid.getCid());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setArfcn(cid.getArfcn());
                    baseStationData.setBsic(cid.getBsic());
                }
                baseStationData.setPsc(cid.getPsc());

                final CellSignalStrength cssGsm = cellInfoGsm.getCellSignalStrength();
                baseStationData.setAsu(cssGsm.getAsuLevel());
                baseStationData.setLevel(cssGsm.getLevel());
                baseStationData.setDbm(cssGsm.getDbm());

                // This cast holds because CellInfoGsm always returns a CellSignalStrengthGsm.
                CellSignalStrengthGsm gsmSignal = (CellSignalStrengthGsm) cssGsm;
                // Bit error rate and timing advance are read only from API 29. Any Throwable here
                // is swallowed, so the rest of the GSM record is still returned.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        baseStationData.setBitErrorRate(gsmSignal.getBitErrorRate());
                        baseStationData.setTimingAdvance(gsmSignal.getTimingAdvance());
                    }
                } catch (Throwable t) {
                    SWLog.i("getBitErrorRate");
                }

                SWLog.d("baseStationData = " + baseStationData);
            } else if (cellInfo instanceof CellInfoLte) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                final CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                final CellIdentityLte cid = cellInfoLte.getCellIdentity();

                baseStationData.setType(STATIONINFO_TYPE_LTE);
                baseStationData.setMcc(cid.getMcc());
                baseStationData.setMnc(cid.getMnc());
                baseStationData.setTac(cid.getTac());
                baseStationData.setCi(cid.getCi());
                baseStationData.setPci(cid.getPci());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setEarfcn(cid.getEarfcn());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    baseStationData.setBandwidth(cid.getBandwidth());
                }

                final CellSignalStrength cssLte = cellInfoLte.getCellSignalStrength();
                baseStationData.setAsu(cssLte.getAsuLevel());
                baseStationData.setLevel(cssLte.getLevel());
                baseStationData.setDbm(cssLte.getDbm());

                CellSignalStrengthLte lteSignal = (CellSignalStrengthLte) cssLte;
                baseStationData.setTimingAdvance(lteSignal.getTimingAdvance());
                // 8.0 true in lteSignal
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    baseStationData.setCqi(lteSignal.getCqi());
                    int rsrp = lteSignal.getRsrp();
                    int rsrq = lteSignal.getRsrq();
                    int signalNoiseRatio = lteSignal.getRssnr();
                    if (rsrp != Integer.MAX_VALUE && rsrp != 0 && rsrp != -1) {
                        baseStationData.setRsrp(rsrp);
                    }
                    if (rsrq != Integer.MAX_VALUE && rsrq != 0 && rsrq != -1) {
                        baseStationData.setRsrq(rsrq);
                    }
                    if (signalNoiseRatio != Integer.MAX_VALUE && signalNoiseRatio != 0 && signalNoiseRatio != -1) {
                        baseStationData.setRssnr(signalNoiseRatio);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    baseStationData.setRssi(lteSignal.getRssi());
                }

                SWLog.d("baseStationData = " + baseStationData);
            } else if (cellInfo instanceof CellInfoCdma) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                final CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                final CellIdentityCdma cid = cellInfoCdma.getCellIdentity();

                baseStationData.setType(STATIONINFO_TYPE_CDMA);
                // CellIdentityCdma carries no MCC or MNC, so they come from the operator strings.
                // They stay unset when no usable operator string exists.
                int[] mccMnc = getMccMnc(this.context);
                if (mccMnc != null) {
                    baseStationData.setMcc(mccMnc[0]);
                    baseStationData.setMnc(mccMnc[1]);
                }
                baseStationData.setNetworkId(cid.getNetworkId());
                baseStationData.setBaseStationId(cid.getBasestationId());
                baseStationData.setSystemId(cid.getSystemId());

                final CellSignalStrength cssCdma = cellInfoCdma.getCellSignalStrength();
                baseStationData.setAsu(cssCdma.getAsuLevel());
                baseStationData.setLevel(cssCdma.getLevel());
                baseStationData.setDbm(cssCdma.getDbm());

                CellSignalStrengthCdma cdmaSignal = (CellSignalStrengthCdma) cssCdma;
                baseStationData.setCdmaDbm(cdmaSignal.getCdmaDbm());
                baseStationData.setCdmaEcio(cdmaSignal.getCdmaEcio());
                baseStationData.setEvdoDbm(cdmaSignal.getEvdoDbm());
                baseStationData.setEvdoEcio(cdmaSignal.getEvdoEcio());
                baseStationData.setEvdoSnr(cdmaSignal.getEvdoSnr());

                SWLog.d("baseStationData = " + baseStationData);
            }
            // A null type means none of the branches matched, and the method returns null.
            if (baseStationData.getType() != null) {
                baseStationData.setCellClassName(cellInfo.getClass().getSimpleName());
                return baseStationData;
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getSignalMR1 fail");
        }
        return null;
    }

    /**
     * 解析5G基站信息，其他类型交给 {@link #parseWcdmaCellInfo}
     *
     * @param cellInfo
     * @implNote >= API29
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final BaseStationInfo parseNrCellInfo(CellInfo cellInfo) {
        BaseStationInfo baseStationData = new BaseStationInfo();
        try {
            if (cellInfo instanceof CellInfoNr) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                final CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                final CellIdentityNr cid = (CellIdentityNr) cellInfoNr.getCellIdentity();

                baseStationData.setType(STATIONINFO_TYPE_NR);
                String mcc = cid.getMccString();
                if (!TextUtils.isEmpty(mcc)) {
                    // A non-numeric MCC or MNC string throws here. The type is already NR at that
                    // point, so the next parser's type check returns this partly filled object.
                    baseStationData.setMcc(Integer.valueOf(mcc));
                }
                String mnc = cid.getMncString();
                if (!TextUtils.isEmpty(mnc)) {
                    baseStationData.setMnc(Integer.valueOf(mnc));
                }
                baseStationData.setPci(cid.getPci());
                baseStationData.setNci(cid.getNci());
                baseStationData.setNrarfcn(cid.getNrarfcn());
                baseStationData.setTac(cid.getTac());

                final CellSignalStrength cssNr = cellInfoNr.getCellSignalStrength();
                baseStationData.setAsu(cssNr.getAsuLevel());
                baseStationData.setLevel(cssNr.getLevel());
                baseStationData.setDbm(cssNr.getDbm());

                CellSignalStrengthNr nrSignal = (CellSignalStrengthNr) cssNr;
                baseStationData.setCsiRsrp(nrSignal.getCsiRsrp());
                baseStationData.setCsiRsrq(nrSignal.getCsiRsrq());
                baseStationData.setCsiSinr(nrSignal.getCsiSinr());
                baseStationData.setSsRsrp(nrSignal.getSsRsrp());
                baseStationData.setSsRsrq(nrSignal.getSsRsrq());
                baseStationData.setSsSinr(nrSignal.getSsSinr());

                SWLog.d("baseStationData = " + baseStationData);
            }
            if (baseStationData.getType() != null) {
                baseStationData.setCellClassName(cellInfo.getClass().getSimpleName());
                return baseStationData;
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getSignalN fail");
        }
        // Also reached for non-NR cells, with an object whose type is still null.
        return parseWcdmaCellInfo(cellInfo, baseStationData);
    }

    /**
     * @param cellInfo
     * @implNote >= API18
     */
    // 这个方法没有Q信息
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BaseStationInfo parseWcdmaCellInfo(CellInfo cellInfo, BaseStationInfo baseStationData) {
        try {
            if (baseStationData == null) {
                baseStationData = new BaseStationInfo();
            }
            if (cellInfo instanceof CellInfoWcdma) {
                baseStationData.setRegistered(cellInfo.isRegistered());
                final CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;

                final CellIdentityWcdma cid = cellInfoWcdma.getCellIdentity();
                baseStationData.setType(STATIONINFO_TYPE_WCDMA);
                baseStationData.setMcc(cid.getMcc());
                baseStationData.setMnc(cid.getMnc());
                baseStationData.setLac(cid.getLac());
                baseStationData.setCid(cid.getCid());
                baseStationData.setPsc(cid.getPsc());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    baseStationData.setUarfcn(cid.getUarfcn());
                }

                // Only the generic ASU, level and dBm values are taken for WCDMA. The
                // WCDMA-specific fields can only arrive through mergeInfo.
                CellSignalStrength cssWcdma = cellInfoWcdma.getCellSignalStrength();
                if (cssWcdma != null) {
                    baseStationData.setAsu(cssWcdma.getAsuLevel());
                    baseStationData.setLevel(cssWcdma.getLevel());
                    baseStationData.setDbm(cssWcdma.getDbm());
                }

                SWLog.d("baseStationData = " + baseStationData);
            }
            if (baseStationData.getType() != null) {
                baseStationData.setCellClassName(cellInfo.getClass().getSimpleName());
                return baseStationData;
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getSignalMR2 fail");
        }

        return this.parseCellInfo(cellInfo, baseStationData);
    }

    /**
     * @param cellLocation
     * @return Can be null
     * @implNote >= API05
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    protected BaseStationInfo parseCellLocation(CellLocation cellLocation) {
        try {
            BaseStationInfo baseStationInfo = null;
            if (cellLocation instanceof CdmaCellLocation) {
                baseStationInfo = new BaseStationInfo();
                final CdmaCellLocation cid = (CdmaCellLocation) cellLocation;
                int baseStationId = cid.getBaseStationId();
                int networkId = cid.getNetworkId();
                int sid = cid.getSystemId();

                baseStationInfo.setBaseStationId(baseStationId);
                baseStationInfo.setNetworkId(networkId);
                baseStationInfo.setSystemId(sid);
            } else if (cellLocation instanceof GsmCellLocation) {
                baseStationInfo = new BaseStationInfo();
                final GsmCellLocation cid = (GsmCellLocation) cellLocation;

                int cellId = cid.getCid();
                int lac = cid.getLac();
                int psc = cid.getPsc();
                baseStationInfo.setCid(cellId);
                baseStationInfo.setLac(lac);
                baseStationInfo.setPsc(psc);
            }

            // MCC and MNC come from the operator strings because neither location class carries
            // them.
            if (baseStationInfo != null) {
                int[] mccMnc = getMccMnc(this.context);
                if (mccMnc != null) {
                    baseStationInfo.setMcc(mccMnc[0]);
                    baseStationInfo.setMnc(mccMnc[1]);
                }

                baseStationInfo.setCellClassName(cellLocation.getClass().getSimpleName());

                return baseStationInfo;
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getSignal fail");
        }
        return null;
    }

    /**
     * @param manager
     * @return Can be null
     * @implNote All Version >= API00
     */
    protected abstract BaseStationInfo getCurrentBaseStation(TelephonyManager manager);


    /**
     * @param manager
     * @return Can be null
     * @implNote All Version >= API00
     */
    protected abstract List<BaseStationInfo> getBaseStationList(TelephonyManager manager);

    /**
     * @param cellInfoList
     * @return Can be null
     * @implNote >= API29
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final BaseStationInfo getFirstBaseStationApi29(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            BaseStationInfo baseStationInfo = parseNrCellInfo(cellInfoList.get(0));
            if (baseStationInfo != null) {
                baseStationInfo.setTimestamp(System.currentTimeMillis());
            }
            return baseStationInfo;
        }
        return null;
    }

    /**
     * @param cellInfoList
     * @return not null
     * @implNote >= API29
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected final List<BaseStationInfo> getAllBaseStationsApi29(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            List<BaseStationInfo> baseStationList = new ArrayList<>();
            long ts = System.currentTimeMillis();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStationInfo baseStationInfo = parseNrCellInfo(cellInfoList.get(i));
                if (baseStationInfo != null) {
                    baseStationInfo.setTimestamp(ts);
                    baseStationList.add(baseStationInfo);
                }
            }

            return baseStationList;
        }
        return Collections.emptyList();
    }

    /**
     * @param cellInfoList
     * @return Can be null
     * @implNote >= API18
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final BaseStationInfo getFirstBaseStationApi18(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            BaseStationInfo baseStationInfo = parseWcdmaCellInfo(cellInfoList.get(0), null);
            if (baseStationInfo != null) {
                baseStationInfo.setTimestamp(System.currentTimeMillis());
            }
            return baseStationInfo;
        }
        return null;
    }

    /**
     * @param cellInfoList
     * @return not null
     * @implNote >= API18
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final List<BaseStationInfo> getAllBaseStationsApi18(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            List<BaseStationInfo> baseStationList = new ArrayList<>();
            long ts = System.currentTimeMillis();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStationInfo baseStationInfo = parseWcdmaCellInfo(cellInfoList.get(i), null);
                if (baseStationInfo != null) {
                    baseStationInfo.setTimestamp(ts);
                    baseStationList.add(baseStationInfo);
                }
            }

            return baseStationList;
        }
        return Collections.emptyList();
    }

    /**
     * @param cellInfoList
     * @return Can be null
     * @implNote >= API17
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final BaseStationInfo getFirstBaseStationApi17(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            BaseStationInfo baseStationInfo = parseCellInfo(cellInfoList.get(0), null);
            if (baseStationInfo != null) {
                baseStationInfo.setTimestamp(System.currentTimeMillis());
            }
            return baseStationInfo;
        }
        return null;
    }

    /**
     * @param cellInfoList
     * @return not null
     * @implNote >= API17
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final List<BaseStationInfo> getAllBaseStationsApi17(List<CellInfo> cellInfoList) {
        if (cellInfoList != null && cellInfoList.size() > 0) {
            List<BaseStationInfo> baseStationList = new ArrayList<>();
            long ts = System.currentTimeMillis();
            for (int i = 0; i < cellInfoList.size(); i++) {
                BaseStationInfo baseStationInfo = parseCellInfo(cellInfoList.get(i), null);
                if (baseStationInfo != null) {
                    baseStationInfo.setTimestamp(ts);
                    baseStationList.add(baseStationInfo);
                }
            }

            return baseStationList;
        }
        return Collections.emptyList();
    }

    /**
     * @param ctx
     * @param callback
     * @implNote All Version >= API00
     */
    @SuppressLint("MissingPermission")
    public final void getBaseStations(Context ctx, final EventReporter eventReporter, final BaseStationCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            if (PermissionChecker.hasPermissions(ctx, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // bts, the cells delivered by the requester, serve only as the source for missing
                // signal fields. The list passed to the callback is the one from
                // getBaseStationList.
                CellInfoRequester.getInstance().request(telephonyManager, new BaseStationCallback() {
                    @Override
                    public void onBaseStations(List<BaseStationInfo> bts) {
                        final List<BaseStationInfo> telephonyList = getBaseStationList(telephonyManager);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            SubscriptionManager sm = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            // From API 22 the flow branches on the active subscription count: one
                            // uses the single-SIM path, two or more the dual-SIM path, and zero
                            // yields an empty list. Below API 22 the single-SIM path is always
                            // taken.
                            if (sm.getActiveSubscriptionInfoCount() == 1) {
                                collectSingleSim(ctx, callback, telephonyList, bts);
                                return;
                            } else if (sm.getActiveSubscriptionInfoCount() >= 2) {
                                collectDualSim(ctx, callback, telephonyList, bts);
                                return;
                            }

                            callback.onBaseStations(new ArrayList<BaseStationInfo>());
                            return;
                        }
                        collectSingleSim(ctx, callback, telephonyList, bts);
                    }
                });
            } else {
                if (eventReporter != null)
                    eventReporter.report("PHONECOLLECT_1",
                            "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
                callback.onBaseStations(new ArrayList<BaseStationInfo>());
            }
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getBaseStations fail");
        }
    }

    /**
     * Values stored as a BaseStationInfo type. A null type marks a cell that no parser matched.
     */
    private static final int STATIONINFO_TYPE_GSM = 1;

    private static final int STATIONINFO_TYPE_CDMA = 2;

    private static final int STATIONINFO_TYPE_WCDMA = 3;

    private static final int STATIONINFO_TYPE_LTE = 4;

    private static final int STATIONINFO_TYPE_NR = 5;

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final BaseStationInfo getBaseStation(Context ctx, EventReporter eventReporter) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (PermissionChecker.hasPermissions(ctx, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                BaseStationInfo baseStationInfo = getCurrentBaseStation(telephonyManager);
                if (baseStationInfo != null) {
                    return baseStationInfo;
                }

                // 旧版本的API
                CellLocation cellLocation = telephonyManager.getCellLocation();
                baseStationInfo = parseCellLocation(cellLocation);
                if (baseStationInfo != null) {
                    baseStationInfo.setTimestamp(System.currentTimeMillis());
                }

                return baseStationInfo;
            }

            if (eventReporter != null)
                eventReporter.report("PHONECOLLECT_1",
                        "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

            return null;
        } catch (Exception e) {
            SWLog.tag(TAG).w(e, "getBaseStation fail");
            return null;
        }
    }

    /**
     * Always returns a new list that keeps the input order and holds the same objects, never
     * copies. Null or empty input gives an empty list.
     */
    private List<BaseStationInfo> filterRegistered(List<BaseStationInfo> bts) {
        List<BaseStationInfo> ret = new LinkedList<>();
        if (bts == null || bts.isEmpty()) {
            return ret;
        }
        for (BaseStationInfo it : bts) {
            if (it.isRegistered()) {
                ret.add(it);
            }
        }
        return ret;
    }
}
