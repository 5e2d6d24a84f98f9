/*
 * Checks that Robolectric starts the manifest's application as a KdweiboApplication. It also
 * checks that KdweiboApplication.getContext, AppContext.getContext and AppContext.get all return
 * that same instance.
 */
package com.kdweibo.android.config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvonex.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KdweiboApplicationTest {

    @Test
    public void manifestApplicationStartsAndContextHoldersAnswer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KdweiboApplication);
        // assertSame checks identity, so each holder must hand back the very object Robolectric
        // created.
        assertSame(RuntimeEnvironment.getApplication(), KdweiboApplication.getContext());
        assertSame(KdweiboApplication.getContext(), AppContext.getContext());
        assertSame(KdweiboApplication.getContext(), AppContext.get());
    }
}
