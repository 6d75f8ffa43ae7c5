/*
 * Checks that readAssetString returns null, rather than throwing, when the named asset does not
 * exist in the application.
 */
package com.torbelio.voice.mobile.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void aMissingAssetReadsAsNull() {
        assertNull(ResourceUtil.readAssetString(RuntimeEnvironment.getApplication(), "missing.txt"));
    }
}
