/*
 * Tests QueryModels. clone must be a deep copy, and compareQueries must ignore the order of
 * criteria ids but not their count, the template id or embedded criteria tags. Adding, finding and
 * removing criteria must send those with a non-empty id to criteriaIds and the rest to the
 * criterias list, each only once. initQueryFromTemplate must keep only the template's criteria
 * that the CriteriasComposer singleton holds as enabled.
 */
package com.drarotro.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarotro.composers.CriteriasComposer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryModelsTest {

    private static CriteriaModel criteria(String id, CriteriaModel.Status status, String... tags) {
        CriteriaModel criteriaModel = new CriteriaModel();
        criteriaModel.setId(id);
        criteriaModel.setStatus(status);
        criteriaModel.getTags().addAll(Arrays.asList(tags));
        return criteriaModel;
    }

    /**
     * Template "t1", criteria ids in the order "b","a", and one embedded criteria with no id.
     */
    private static QueryModel query() {
        QueryModel queryModel = new QueryModel();
        queryModel.setTemplateId("t1");
        queryModel.getCriteriaIds().addAll(Arrays.asList("b", "a"));
        queryModel.getCriterias().add(criteria(null, CriteriaModel.Status.CRITERIA_ENABLED, "stN:bbc"));
        return queryModel;
    }

    @Test
    public void cloneIsADeepCopyThatComparesUntilEdited() {
        QueryModel original = query();
        QueryModel cloned = QueryModels.clone(original);
        assertTrue(QueryModels.compareQueries(original, cloned));

        // Reversing the ids still compares equal, so id order is ignored.
        Collections.reverse(cloned.getCriteriaIds());
        assertTrue(QueryModels.compareQueries(original, cloned));

        // Editing the clone's embedded tag changes the comparison but not the original's tag, so
        // embedded criteria are copied deeply.
        cloned.getCriterias().get(0).getTags().set(0, "stN:cnn");
        assertFalse(QueryModels.compareQueries(original, cloned));
        assertEquals("stN:bbc", original.getCriterias().get(0).getTags().get(0));

        QueryModel otherTemplate = QueryModels.clone(original);
        otherTemplate.setTemplateId(null);
        assertFalse(QueryModels.compareQueries(original, otherTemplate));

        QueryModel oneIdMore = QueryModels.clone(original);
        // Same ids plus one more compares unequal, so count matters as well as membership.
        oneIdMore.getCriteriaIds().add("c");
        assertFalse(QueryModels.compareQueries(original, oneIdMore));
    }

    @Test
    public void addFindAndRemoveStoredAndEmbeddedCriteria() {
        QueryModel queryModel = new QueryModel();
        CriteriaModel stored = criteria("q-stored", CriteriaModel.Status.CRITERIA_ENABLED, "kwd:x");
        CriteriaModel embedded = criteria(null, CriteriaModel.Status.CRITERIA_ENABLED, "stN:bbc");
        CriteriaModel emptyId = criteria("", CriteriaModel.Status.CRITERIA_ENABLED, "stN:cnn");

        // Each is added twice but is stored once. The criteria with an empty id lands in the
        // embedded list, like the one with a null id.
        QueryModels.addCriteriaToQuery(stored, queryModel);
        QueryModels.addCriteriaToQuery(stored, queryModel);
        QueryModels.addCriteriaToQuery(embedded, queryModel);
        QueryModels.addCriteriaToQuery(embedded, queryModel);
        QueryModels.addCriteriaToQuery(emptyId, queryModel);

        assertEquals(Arrays.asList("q-stored"), queryModel.getCriteriaIds());
        assertEquals(Arrays.asList(embedded, emptyId), queryModel.getCriterias());
        // A fresh model with only the stored id is found, so stored criteria match by id. A fresh
        // embedded one with equal tags is not found.
        assertTrue(QueryModels.isCriteriaInQuery(criteria("q-stored", null), queryModel));
        assertFalse(QueryModels.isCriteriaInQuery(criteria(null, null, "stN:bbc"), queryModel));

        // Removing the stored and the null-id criteria leaves just the empty-id one.
        QueryModels.removeCriteriaFromQuery(stored, queryModel);
        QueryModels.removeCriteriaFromQuery(embedded, queryModel);
        assertTrue(queryModel.getCriteriaIds().isEmpty());
        assertEquals(Arrays.asList(emptyId), queryModel.getCriterias());
        assertFalse(QueryModels.isCriteriaInQuery(stored, queryModel));
    }

    @Test
    public void queryFromTemplateTakesOnlyEnabledKnownCriteria() {
        // Registered in the composer singleton, so the template below can resolve these ids.
        CriteriasComposer.getInstance().putCriteria(criteria("tpl-on", CriteriaModel.Status.CRITERIA_ENABLED));
        CriteriasComposer.getInstance().putCriteria(criteria("tpl-avail", CriteriaModel.Status.CRITERIA_AVAILABLE));
        CriteriasComposer.getInstance().putCriteria(criteria("tpl-off", CriteriaModel.Status.CRITERIA_DISABLED));

        FeedTemplateModel feedTemplateModel = new FeedTemplateModel();
        feedTemplateModel.setId("tpl");
        // Four ids in mixed order: available, enabled, unknown and disabled.
        feedTemplateModel.getCriteriaIds().addAll(Arrays.asList("tpl-avail", "tpl-on", "tpl-unknown", "tpl-off"));

        QueryModel queryModel = QueryModels.initQueryFromTemplate(feedTemplateModel);
        assertEquals("tpl", queryModel.getTemplateId());
        // Only the enabled, known id survives; the unknown id is skipped without error.
        assertEquals(Arrays.asList("tpl-on"), queryModel.getCriteriaIds());
        // Template criteria go into the id list, so no embedded criteria are created.
        assertTrue(queryModel.getCriterias().isEmpty());
    }
}
