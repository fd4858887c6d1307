/*
 * Checks DataCacheManager's freshness bookkeeping together with the drug and disease list tables
 * of MessagesStorage. The tests run on an in-memory database that MemoryStorage installs as the
 * storage singleton before each test and removes afterwards. Each test writes rows through the
 * storage, marks a cache key with updateCache, and reads back through hasSafeCache and the group
 * loaders. Keys join the list kind with the parent guid, for example "DrugGroup" + "D1" gives
 * "DrugGroupD1". The last test moves a stored cache row's update time back past its validity to
 * show that freshness expires.
 */
package com.welritor.erp.chain.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welritor.android.ApplicationLoader;
import com.welritor.erp.chain.db.entity.DataCacheEntity;
import com.welritor.erp.chain.db.entity.DiseaseSimpleEntity;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The drug/disease lists the screens fetch are stored, marked fresh, and the next read is answered
 * from the database (as DrugListActivity and DiseaseListActivity do).
 */
@RunWith(RobolectricTestRunner.class)
public class DataCacheManagerTest {
    private MessagesStorage storage;

    @Before
    public void setUp() throws Exception {
        ApplicationLoader.applicationContext = RuntimeEnvironment.getApplication();
        storage = MemoryStorage.install();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singleton so that later tests do not reuse this test's in-memory rows.
        MemoryStorage.uninstall();
    }

    private static DrugSimpleEntity drug(String guid, String parent, String title) {
        DrugSimpleEntity drug = new DrugSimpleEntity();
        drug.setGuid(guid);
        drug.setParentGuid(parent);
        drug.setTitle(title);
        drug.setSubTitle("厂家");
        return drug;
    }

    @Test
    public void fetchedDrugListIsReadBackFromTheDatabase() {
        // No cache row exists yet, so the key is not fresh.
        assertFalse(DataCacheManager.getInstance().hasSafeCache("DrugGroupD1"));

        // g1 is stored under both D1 and D2, and both rows survive, so a row is identified by guid
        // and parent together rather than by guid alone.
        storage.insertOrUpdateDrugData(Arrays.asList(drug("g2", "D1", "布洛芬"), drug("g1", "D1", "阿司匹林"), drug("g1", "D2", "阿司匹林")));
        DataCacheManager.getInstance().updateCache("DrugGroupD1");

        assertTrue(DataCacheManager.getInstance().hasSafeCache("DrugGroupD1"));
        // Rows for D2 exist, but only keys passed to updateCache count as fresh.
        assertFalse(DataCacheManager.getInstance().hasSafeCache("DrugGroupD2"));
        List<DrugSimpleEntity> drugs = storage.loadDrugDataByGroup("D1");
        // Only the two D1 rows come back, not the D2 copy of g1.
        assertEquals(2, drugs.size());
        // ordered by title
        assertEquals("g2", drugs.get(0).getGuid());
        assertEquals("布洛芬", drugs.get(0).getTitle());
        assertEquals("阿司匹林", drugs.get(1).getTitle());
        // the same drug under another disease is kept there too
        assertEquals(1, storage.loadDrugDataByGroup("D2").size());
    }

    @Test
    public void fetchedDiseaseListIsReadBackFromTheDatabase() {
        DiseaseSimpleEntity disease = new DiseaseSimpleEntity();
        disease.setGuid("s1");
        disease.setParentGuid("G1");
        disease.setTitle("高血压");
        disease.setSubTitle("概述");
        disease.setProperty1("");
        storage.insertOrUpdateDiseaseSimple(Arrays.asList(disease));
        DataCacheManager.getInstance().updateCache("DiseaseGroupG1");

        assertTrue(DataCacheManager.getInstance().hasSafeCache("DiseaseGroupG1"));
        List<DiseaseSimpleEntity> diseases = storage.loadAllDiseaseSimpleData("G1");
        assertEquals(1, diseases.size());
        assertEquals("高血压", diseases.get(0).getTitle());
        assertEquals("概述", diseases.get(0).getSubTitle());
    }

    @Test
    public void listFetchedLongerAgoThanItsValidityIsFetchedAgain() {
        DataCacheManager.getInstance().updateCache("DrugGroup");
        DataCacheEntity entry = storage.openReadableDb().getDataCacheDao().load("DrugGroup");
        // The time is set to just past the edge: validity is in seconds, so it is scaled by 1000
        // and 1 ms is taken off. With a validity of 3600, for example, the row looks 3,600,001 ms
        // old.
        entry.setCacheUpdated(System.currentTimeMillis() - entry.getCacheValidity() * 1000L - 1);
        // insertOrReplace overwrites the row under the same key, so the aged time replaces the
        // fresh one.
        storage.openWritableDb().getDataCacheDao().insertOrReplace(entry);

        assertFalse(DataCacheManager.getInstance().hasSafeCache("DrugGroup"));
    }
}
