/*
 * Tests the CriteriaModels helpers. clone must copy the fields and own a separate tag list.
 * compareCriterias must judge by tag order alone. criteriaFromStream must build an enabled
 * criteria from a stream's name and its stream-name tags only.
 */
package com.drarotro.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriteriaModelsTest {

    /**
     * Appends to the list getTags returns, so a new CriteriaModel must start with a non-null tag
     * list.
     */
    private static CriteriaModel criteria(String id, String... tags) {
        CriteriaModel criteriaModel = new CriteriaModel();
        criteriaModel.setId(id);
        criteriaModel.getTags().addAll(Arrays.asList(tags));
        return criteriaModel;
    }

    @Test
    public void cloneCopiesFieldsAndOwnsItsTagList() {
        CriteriaModel original = criteria("c1", "stN:bbc");
        original.setName("BBC");
        original.setCreated(new Date(5));
        original.setStatus(CriteriaModel.Status.CRITERIA_AVAILABLE);

        CriteriaModel cloned = CriteriaModels.clone(original);
        assertEquals("c1", cloned.getId());
        assertEquals("BBC", cloned.getName());
        assertEquals(new Date(5), cloned.getCreated());
        assertEquals(CriteriaModel.Status.CRITERIA_AVAILABLE, cloned.getStatus());
        // Before any edit, the clone and the original compare equal.
        assertTrue(CriteriaModels.compareCriterias(original, cloned));

        // Adding a tag to the clone leaves the original's list as it was, which proves the lists
        // are separate. The two then compare unequal.
        cloned.getTags().add("kwd:news");
        assertNotSame(original.getTags(), cloned.getTags());
        assertEquals(Arrays.asList("stN:bbc"), original.getTags());
        assertFalse(CriteriaModels.compareCriterias(original, cloned));
    }

    @Test
    public void compareLooksAtTagsInOrderOnly() {
        // Ids "a" and "b" differ yet compare equal, while the same two tags in swapped order do
        // not.
        assertTrue(CriteriaModels.compareCriterias(criteria("a", "stN:x", "kwd:y"), criteria("b", "stN:x", "kwd:y")));
        assertFalse(CriteriaModels.compareCriterias(criteria("a", "stN:x", "kwd:y"), criteria("a", "kwd:y", "stN:x")));
        CriteriaModel noTags = criteria("a");
        // A null tag list on one side compares equal even to a non-empty list.
        noTags.setTags(null);
        assertTrue(CriteriaModels.compareCriterias(noTags, criteria("b", "stN:x")));
    }

    @Test
    public void criteriaFromStreamKeepsOnlyStreamNameTags() {
        StreamModel streamModel = new StreamModel();
        streamModel.setName("BBC");
        // Of the three tags, only the one with the "stN:" prefix is kept.
        streamModel.getTags().addAll(Arrays.asList("stU:http://bbc.example/rss", "stN:bbc", "ins:1"));

        CriteriaModel criteriaModel = CriteriaModels.criteriaFromStream(streamModel);
        assertEquals(Arrays.asList("stN:bbc"), criteriaModel.getTags());
        assertEquals("BBC", criteriaModel.getName());
        assertEquals(CriteriaModel.Status.CRITERIA_ENABLED, criteriaModel.getStatus());
        // The criteria is new and unsaved, so it has no id.
        assertNull(criteriaModel.getId());
    }
}
