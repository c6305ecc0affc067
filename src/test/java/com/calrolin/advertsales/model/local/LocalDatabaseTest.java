/*
 * These tests exercise the local database store under Robolectric. They cover keyword search and
 * paging of instance rows, and which upload-task statuses still count as waiting. They also check
 * how a file resource's stored relations rewrite matching photo entries inside instance JSON. Each
 * test seeds rows through the entities' own insert methods and reads them back through their query
 * methods. The relation test clears the DAO session before each read, so values come from the
 * database rather than from cached entities.
 */
package com.calrolin.advertsales.model.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrolin.advertsales.utils.DbHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Before
    public void setUp() {
        // Every test needs the database set up against Robolectric's application before it makes
        // any entity call.
        DbHelper.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unsaved instance row for template tmId and record ciId. The tests pass "{}" as
     * JSON unless the row needs photo entries.
     */
    private static InstanceEntity row(int tmId, int ciId, String summary, String json) {
        InstanceEntity entity = new InstanceEntity();
        entity.setTmId(tmId);
        entity.setCiId(ciId);
        entity.setSummary(summary);
        entity.setJson(json);
        return entity;
    }

    /**
     * Collects a result's ciIds into a sorted set, so the assertions ignore result order and can
     * compare against TreeSet or singleton sets.
     */
    private static Set<Integer> ciIds(List<InstanceEntity> list) {
        Set<Integer> ids = new TreeSet<>();
        for (InstanceEntity entity : list) {
            ids.add(entity.getCiId());
        }
        return ids;
    }

    @Test
    public void instancesSearchedByKeywordsAndPaged() {
        // Four rows belong to template 7 and one to template 8. Every query for 7 must leave ciId
        // 5 out, even though its summary matches.
        InstanceEntity.insert(Arrays.asList(
                row(7, 1, "北京 朝阳 广告牌", "{}"),
                row(7, 2, "北京 海淀", "{}"),
                row(7, 3, "上海 浦东 广告牌", "{}"),
                row(7, 4, "广州", "{}"),
                row(8, 5, "北京", "{}")));

        // Only rows 1 and 2 of template 7 contain 北京. The null page and size arguments return
        // every match.
        assertEquals(new TreeSet<>(Arrays.asList(1, 2)), ciIds(InstanceEntity.queryAll(7, null, null, "北京")));
        // spaces: any keyword; "+": every keyword
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3)), ciIds(InstanceEntity.queryAll(7, null, null, "北京 上海")));
        // Row 1 is the only row holding both words; row 3 has 广告牌 without 北京.
        assertEquals(Collections.singleton(1), ciIds(InstanceEntity.queryAll(7, null, null, "北京+广告牌")));
        // Rows 1 and 3 are the ones counted.
        assertEquals(2, InstanceEntity.queryCount(7, "广告牌"));

        // Page 1 of size 3 takes three of the four template-7 rows. Page 2 then holds just ciId 4,
        // which is consistent with ascending ciId order.
        assertEquals(3, InstanceEntity.queryAll(7, 1, 3, null).size());
        assertEquals(Collections.singleton(4), ciIds(InstanceEntity.queryAll(7, 2, 3, null)));
        // The one-argument form returns all four template-7 rows, unpaged.
        assertEquals(4, InstanceEntity.queryAll(7).size());

        // The id list narrows the keyword matches {1, 2} to the ids in [2, 3], leaving row 2. The
        // count applies the same filter.
        assertEquals(Collections.singleton(2), ciIds(InstanceEntity.queryAll(7, 1, 10, Arrays.asList(2, 3), "北京")));
        assertEquals(1, InstanceEntity.queryCount(7, Arrays.asList(2, 3), "北京"));
        assertEquals(3, InstanceEntity.query(7, 3).getCiId());
        // ciId 3 exists only under template 7, so looking it up under template 8 yields null.
        assertNull(InstanceEntity.query(8, 3));
    }

    @Test
    public void tasksNewUploadingOrFailedStillWaitForTheServer() {
        // One task per status, with ids 10 to 14 so that each is distinct. The status is set after
        // insert and saved with update().
        for (int status : new int[]{3, 0, 2, 1, 4}) {
            UploadTaskEntity task = UploadTaskEntity.insert(10L + status, "local_" + status, "photo", "p",
                    Arrays.asList(12, 15), "2024:01:02 03:04:05", null);
            task.setStatus(status);
            task.update();
        }
        // Exactly three of the five statuses count as waiting. The other two are left out of both
        // the count and the list.
        assertEquals(3, UploadTaskEntity.queryAllUnuploadCount());
        assertEquals(3, UploadTaskEntity.queryAllUnupload().size());
    }

    @Test
    public void fileResRelationsWriteBackIntoInstanceRows() throws Exception {
        // A fresh resource gets a database id, and before any bytes are stored its resId equals
        // its path.
        FileResEntity file = FileResEntity.insert("photo", "p1");
        assertNotNull(file.getId());
        assertEquals(file.getResId(), file.getPath());

        // Each photo entry points at the resource by fileResEntityId with uploadStatus 0. The same
        // array sits at the top level, under the photo#detail key and inside group item 9.
        String photo = "[{\"fileResEntityId\":" + file.getId() + ",\"uploadStatus\":0}]";
        String json = "{\"id\":%d,\"photo\":" + photo + ",\"photo#detail\":" + photo
                + ",\"groups\":[{\"items\":[{\"id\":9,\"photo\":" + photo + "}]}]}";
        // Rows 1 and 2 of template 7 get identical JSON apart from their own id.
        InstanceEntity.insert(Arrays.asList(row(7, 1, "a", String.format(json, 1)), row(7, 2, "b", String.format(json, 2))));

        // instanceIdsForQuery picks the rows to load (1 and 2). instanceIds names the object ids
        // whose photo entries change (row 1 and group item 9).
        Map<String, Object> relation = new TreeMap<>();
        relation.put("tmId", 7);
        relation.put("cmId", 70);
        relation.put("formula", "photo");
        relation.put("instanceIds", Arrays.asList(1, 9));
        relation.put("instanceIdsForQuery", Arrays.asList(1, 2));
        file.setRelations(Collections.singletonList(relation));
        file.update();
        // Clearing the session forces the next read to come from the database, which proves the
        // relations were persisted.
        DbHelper.getDaoSession().clear();

        FileResEntity stored = FileResEntity.pureQueryById(file.getId());
        // The callback receives each matching entry as a map and sets its uploadStatus to 2. Its
        // return value here is null.
        Map<Integer, List<Integer>> changed = stored.updateByRelations(m -> {
            m.put("uploadStatus", 2);
            return null;
        });
        // The result maps template 7 to row 1 only, although row 2's nested item is rewritten as
        // well.
        assertEquals(Collections.singletonMap(7, Collections.singletonList(1)), changed);

        // The session is cleared again so the rewritten JSON is read from the stored rows.
        DbHelper.getDaoSession().clear();
        JSONObject first = JSON.parseObject(InstanceEntity.query(7, 1).getJson());
        assertEquals(2, first.getJSONArray("photo").getJSONObject(0).getIntValue("uploadStatus"));
        assertEquals(2, first.getJSONArray("photo#detail").getJSONObject(0).getIntValue("uploadStatus"));
        JSONObject item = first.getJSONArray("groups").getJSONObject(0).getJSONArray("items").getJSONObject(0);
        assertEquals(2, item.getJSONArray("photo").getJSONObject(0).getIntValue("uploadStatus"));
        // row 2 itself is not one of the photo's instances, but its group item 9 is
        JSONObject second = JSON.parseObject(InstanceEntity.query(7, 2).getJson());
        assertEquals(0, second.getJSONArray("photo").getJSONObject(0).getIntValue("uploadStatus"));
        item = second.getJSONArray("groups").getJSONObject(0).getJSONArray("items").getJSONObject(0);
        assertEquals(2, item.getJSONArray("photo").getJSONObject(0).getIntValue("uploadStatus"));
    }
}
