/*
 * Round-trips two strings through SplFileCache for concentrator 000000000001: each save must
 * report success, and each getter must return exactly the text saved.
 */
package com.cyreria.operation.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Concentrator files saved under a minute stamp and read back by the concentrator address. */
@RunWith(RobolectricTestRunner.class)
public class SplFileCacheTest {

    @Test
    public void savedSubNodesAndPointsAreReadBackFromTheirStampedFiles() {
        assertTrue(SplFileCache.saveConcentratorSubNodeString("000000000001", "nodes"));
        assertEquals("nodes", SplFileCache.getConcentratorSubNodes("000000000001"));
        // The ammeter save returns a result object rather than a boolean, so its success is read
        // through isSuc().
        assertTrue(SplFileCache.saveConcentratorAmmeterString("000000000001", "points").isSuc());
        assertEquals("points", SplFileCache.getConcentratorAmmeters("000000000001"));
    }
}
