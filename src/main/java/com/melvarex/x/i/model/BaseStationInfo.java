/*
 * Mutable holder that the collector fills through setters, one instance per reported cell. Boxed
 * Integer fields can tell an absent value from zero. Primitive fields cannot, so an unset int
 * reads 0 and an unset long reads 0L. Many fields have a setter but no getter here, and toString
 * is the only place in this class that reads their values.
 */
package com.melvarex.x.i.model;

/**
 * One cell (base station) as the collector reports it. Boxed fields stay null when the platform gave
 * no value for them; the type is one of the collector's STATIONINFO_TYPE_* codes.
 */
public class BaseStationInfo {

    /**
     * False until setRegistered(true) is called, so an instance nobody marked reads as not
     * registered.
     */
    private boolean registered;
    /**
     * Null until set; callers comparing it with a type code must handle null before unboxing,
     * since unboxing null throws a NullPointerException.
     */
    private Integer type;
    /**
     * Boxed like the other signal values below it, so null means the value was never set rather
     * than measured as zero.
     */
    private Integer rsrp;
    private Integer rsrq;
    private Integer rssnr;
    private Integer cqi;
    /**
     * Also boxed, so its null and its 0 stay distinct.
     */
    private Integer bitErrorRate;
    private Integer rssi;
    /**
     * Any of these that is never set stays null and prints as null in toString.
     */
    private Integer cdmaDbm;
    private Integer cdmaEcio;
    private Integer evdoDbm;
    private Integer evdoEcio;
    private Integer evdoSnr;
    private Integer wcdmaEcNo;
    private Integer wcdmaRscp;
    private Integer wcdmaEcIo;
    /**
     * The last boxed field; from mcc down every number is primitive and starts at 0.
     */
    private Integer gsmSignalStrength;
    /**
     * From here on an unset field and a reported 0 look the same: if setMcc is never called,
     * getMcc returns 0.
     */
    private int mcc;
    /**
     * Setter only in this class; its value is read back only through toString.
     */
    private int mnc;
    private int lac;
    private int cid;
    private int arfcn;
    private int bsic;
    private int psc;
    private int asu;
    private int level;
    private int dbm;
    private int timingAdvance;
    private int tac;
    /**
     * ci has both a getter and a setter, unlike tac, pci and earfcn around it.
     */
    private int ci;
    private int pci;
    private int earfcn;
    private int bandwidth;
    private int networkId;
    /**
     * baseStationId is readable through getBaseStationId, while networkId and systemId beside it
     * have setters only.
     */
    private int baseStationId;
    private int systemId;
    private int nrarfcn;
    private int uarfcn;
    /**
     * The CSI and SS values are primitive int, so unlike the signal values above they can never
     * stay null; 0 stands for both unset and zero.
     */
    private int csiRsrp;
    private int csiRsrq;
    private int csiSinr;
    private int ssRsrp;
    private int ssRsrq;
    private int ssSinr;
    /**
     * Starts at 0, which is also the first slot index, so an instance never given a slot reads as
     * slot 0.
     */
    private int simSlotIndex;
    /**
     * Held as a long, so values above Integer.MAX_VALUE (2147483647) fit without truncation.
     */
    private long nci;
    /**
     * Setter only; whatever unit the caller used is stored unchanged.
     */
    private long timestamp;
    /**
     * Null until set, like operatorName below.
     */
    private String cellClassName;
    private String operatorName;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Stores the reference as given, so setType(null) returns the field to its unset state.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getRsrp() {
        return rsrp;
    }

    /**
     * Takes a boxed value, so null is accepted and leaves rsrp unset.
     */
    public void setRsrp(Integer rsrp) {
        this.rsrp = rsrp;
    }

    public Integer getRsrq() {
        return rsrq;
    }

    public void setRsrq(Integer rsrq) {
        this.rsrq = rsrq;
    }

    public Integer getRssnr() {
        return rssnr;
    }

    public void setRssnr(Integer rssnr) {
        this.rssnr = rssnr;
    }

    public Integer getCqi() {
        return cqi;
    }

    public void setCqi(Integer cqi) {
        this.cqi = cqi;
    }

    public Integer getBitErrorRate() {
        return bitErrorRate;
    }

    public void setBitErrorRate(Integer bitErrorRate) {
        this.bitErrorRate = bitErrorRate;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public Integer getCdmaDbm() {
        return cdmaDbm;
    }

    public void setCdmaDbm(Integer cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public Integer getCdmaEcio() {
        return cdmaEcio;
    }

    public void setCdmaEcio(Integer cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }

    public Integer getEvdoDbm() {
        return evdoDbm;
    }

    public void setEvdoDbm(Integer evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public Integer getEvdoEcio() {
        return evdoEcio;
    }

    public void setEvdoEcio(Integer evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public Integer getEvdoSnr() {
        return evdoSnr;
    }

    public void setEvdoSnr(Integer evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public Integer getWcdmaEcNo() {
        return wcdmaEcNo;
    }

    public void setWcdmaEcNo(Integer wcdmaEcNo) {
        this.wcdmaEcNo = wcdmaEcNo;
    }

    public Integer getWcdmaRscp() {
        return wcdmaRscp;
    }

    public void setWcdmaRscp(Integer wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
    }

    public Integer getWcdmaEcIo() {
        return wcdmaEcIo;
    }

    public void setWcdmaEcIo(Integer wcdmaEcIo) {
        this.wcdmaEcIo = wcdmaEcIo;
    }

    public Integer getGsmSignalStrength() {
        return gsmSignalStrength;
    }

    public void setGsmSignalStrength(Integer gsmSignalStrength) {
        this.gsmSignalStrength = gsmSignalStrength;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    /**
     * mnc, lac, cid and the other setter-only fields that follow are written here and read only by
     * toString.
     */
    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setBsic(int bsic) {
        this.bsic = bsic;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDbm(int dbm) {
        this.dbm = dbm;
    }

    public void setTimingAdvance(int timingAdvance) {
        this.timingAdvance = timingAdvance;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public int getCi() {
        return ci;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setEarfcn(int earfcn) {
        this.earfcn = earfcn;
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getBaseStationId() {
        return baseStationId;
    }

    public void setBaseStationId(int baseStationId) {
        this.baseStationId = baseStationId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setNrarfcn(int nrarfcn) {
        this.nrarfcn = nrarfcn;
    }

    public void setUarfcn(int uarfcn) {
        this.uarfcn = uarfcn;
    }

    public void setCsiRsrp(int csiRsrp) {
        this.csiRsrp = csiRsrp;
    }

    public void setCsiRsrq(int csiRsrq) {
        this.csiRsrq = csiRsrq;
    }

    public void setCsiSinr(int csiSinr) {
        this.csiSinr = csiSinr;
    }

    public void setSsRsrp(int ssRsrp) {
        this.ssRsrp = ssRsrp;
    }

    public void setSsRsrq(int ssRsrq) {
        this.ssRsrq = ssRsrq;
    }

    public void setSsSinr(int ssSinr) {
        this.ssSinr = ssSinr;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public long getNci() {
        return nci;
    }

    public void setNci(long nci) {
        this.nci = nci;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCellClassName() {
        return cellClassName;
    }

    public void setCellClassName(String cellClassName) {
        this.cellClassName = cellClassName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Stored as given; passing null clears it.
     */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including those without getters. Unset boxed
        // fields and strings print as null and unset primitives as 0, so a fresh instance prints
        // registered=false, type=null, mcc=0.
        return "BaseStationInfo{" + "registered=" + registered + ", type=" + type + ", rsrp=" + rsrp
                + ", rsrq=" + rsrq + ", rssnr=" + rssnr + ", cqi=" + cqi + ", bitErrorRate=" + bitErrorRate
                + ", rssi=" + rssi + ", cdmaDbm=" + cdmaDbm + ", cdmaEcio=" + cdmaEcio
                + ", evdoDbm=" + evdoDbm + ", evdoEcio=" + evdoEcio + ", evdoSnr=" + evdoSnr
                + ", wcdmaEcNo=" + wcdmaEcNo + ", wcdmaRscp=" + wcdmaRscp + ", wcdmaEcIo=" + wcdmaEcIo
                + ", gsmSignalStrength=" + gsmSignalStrength + ", mcc=" + mcc + ", mnc=" + mnc
                + ", lac=" + lac + ", cid=" + cid + ", arfcn=" + arfcn + ", bsic=" + bsic + ", psc=" + psc
                + ", asu=" + asu + ", level=" + level + ", dbm=" + dbm + ", timingAdvance=" + timingAdvance
                + ", tac=" + tac + ", ci=" + ci + ", pci=" + pci + ", earfcn=" + earfcn
                + ", bandwidth=" + bandwidth + ", networkId=" + networkId + ", baseStationId=" + baseStationId
                + ", systemId=" + systemId + ", nrarfcn=" + nrarfcn + ", uarfcn=" + uarfcn
                + ", csiRsrp=" + csiRsrp + ", csiRsrq=" + csiRsrq + ", csiSinr=" + csiSinr
                + ", ssRsrp=" + ssRsrp + ", ssRsrq=" + ssRsrq + ", ssSinr=" + ssSinr
                + ", simSlotIndex=" + simSlotIndex + ", nci=" + nci + ", timestamp=" + timestamp
                + ", cellClassName=" + cellClassName + ", operatorName=" + operatorName + "}";
    }
}
