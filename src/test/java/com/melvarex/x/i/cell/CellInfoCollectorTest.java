/*
 * Loads Robolectric's telephony shadows with one cell of each kind (LTE, GSM, WCDMA, NR, CDMA), an
 * LTE signal strength and one active subscription, then checks DefaultCellInfoCollector against
 * them. getBaseStation returns the registered cell directly, while getBaseStations hands a list to
 * a BaseStationCallback. Without fine location permission, both calls report the missing
 * permissions through EventReporter and return nothing. The collect() callback appends a null
 * after each batch, so a test can wait for the batch to finish.
 */
package com.melvarex.x.i.cell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hszy.yzj.TestUtil;
import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.i.util.EventReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellInfoCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the reporter lambda, one "code [permissions]" string per report.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CellInfoCdma cdma = new CellInfoCdma();
        // The third constructor argument, 99, is the value the collected CDMA entry returns from
        // getBaseStationId.
        cdma.setCellIdentity(new CellIdentityCdma(7, 13, 99, 0, 0, null, null));
        List<CellInfo> cells = Arrays.asList(
                // serving LTE cell without RSRP: the requester's signal fills it in
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01").setCi(4242).setPci(17).setTac(88).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrq(-9).build()).build(),
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(5).setCid(6).build()).build(),
                CellInfoWcdmaBuilder.newBuilder().setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("460").setMnc("01").setLac(8).setCid(9).build()).build(),
                CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("460").setMnc("11").setNci(123456789L).setPci(3).build()).build(),
                cdma);
        // Both sources get the same list: setAllCellInfo answers getAllCellInfo, and
        // setCallbackCellInfos answers requestCellInfoUpdate callbacks. The collector sees the
        // same cells whichever path it takes.
        shadowOf(tm).setAllCellInfo(cells);
        shadowOf(tm).setCallbackCellInfos(cells);
        // This strength carries only RSRP -95. The collected LTE entry reports it alongside the
        // RSRQ -9 taken from the cell itself.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())).build());
        // A single subscription in slot 0. The assertions show that only the LTE entry picks up
        // its carrier name and slot, while the GSM entry's operator name stays null.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Net A").buildSubscriptionInfo());
    }

    /**
     * The trailing null marks that the callback has run. Each call adds one marker, and callers
     * remove it before reading the entries.
     */
    private BaseStationCallback collect(final List<BaseStationInfo> out) {
        return new BaseStationCallback() {
            @Override
            public void onBaseStations(List<BaseStationInfo> baseStations) {
                out.addAll(baseStations);
                out.add(null);
            }
        };
    }

    @Test
    public void givesCurrentCellAndTheListOfEachType() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        CellInfoCollector collector = new DefaultCellInfoCollector(app);

        BaseStationInfo current = collector.getBaseStation(app, null);
        // The expected type codes line up with the cell order in setUp: LTE 4, GSM 1, WCDMA 3, NR
        // 5 and CDMA 2. The current cell is the registered LTE one.
        assertEquals(Integer.valueOf(4), current.getType());
        assertEquals(4242, current.getCi());
        // The MCC is given as the string "460" and read back as the int 460.
        assertEquals(460, current.getMcc());

        List<BaseStationInfo> list = new ArrayList<>();
        collector.getBaseStations(app, null, collect(list));
        TestUtil.idleUntil(() -> list.contains(null));
        // remove(Object) drops only the first null, which here is the single marker.
        list.remove(null);
        Integer[] types = new Integer[list.size()];
        for (int i = 0; i < types.length; i++) types[i] = list.get(i).getType();
        assertArrayEquals(new Integer[]{4, 1, 3, 5, 2}, types);
        BaseStationInfo lte = list.get(0);
        assertEquals("Net A", lte.getOperatorName());
        assertEquals(0, lte.getSimSlotIndex());
        assertEquals(Integer.valueOf(-95), lte.getRsrp());
        assertEquals(Integer.valueOf(-9), lte.getRsrq());
        assertEquals(123456789L, list.get(3).getNci());
        assertEquals(99, list.get(4).getBaseStationId());
        assertNull(list.get(1).getOperatorName());
    }

    @Test
    public void missingLocationPermissionIsReported() {
        // Only coarse location is granted, so fine location is missing.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        CellInfoCollector collector = new DefaultCellInfoCollector(app);
        EventReporter reporter = (code, msg, perms) -> reported.add(code + " " + Arrays.toString(perms));

        // Without the permission, getBaseStation returns null.
        assertNull(collector.getBaseStation(app, reporter));
        List<BaseStationInfo> list = new ArrayList<>();
        collector.getBaseStations(app, reporter, collect(list));

        // No wait is needed here: on the permission failure the callback runs at once with an
        // empty batch, leaving only the marker.
        assertEquals(Collections.singletonList(null), list);
        String expected = "PHONECOLLECT_1 [android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION]";
        // Each of the two calls reports once, and each report lists both location permissions.
        assertEquals(Arrays.asList(expected, expected), reported);
    }
}
