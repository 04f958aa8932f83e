/*
 * Static helpers for QueryModel: copying one, checking two for equality, adding and removing
 * criteria, and moving the selection between a query and a FeedTemplateModel. A query refers to
 * criteria in two ways: by id in getCriteriaIds for criteria with a non-empty id, or as whole
 * embedded CriteriaModel objects in getCriterias for criteria without one. isCriteriaInQuery,
 * addCriteriaToQuery and removeCriteriaFromQuery all branch on that same id test, so a criteria
 * has to keep the same id state between being added and being removed.
 */
package com.drarotro.models;

import android.text.TextUtils;

import com.drarotro.common.Logger;
import com.drarotro.composers.CriteriasComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryModels {
    public static QueryModel clone(QueryModel queryModelOriginal) {
        QueryModel queryModelCloned=new QueryModel();

        queryModelCloned.setGcmTopicKey(queryModelOriginal.getGcmTopicKey());
        queryModelCloned.setTemplateId(queryModelOriginal.getTemplateId());

        // Ids get a fresh list and each embedded criteria is copied through CriteriaModels.clone,
        // so the copy can be edited and then checked against the original with compareQueries;
        // gcmTopicKey and templateId are copied as references.
        if (queryModelOriginal.getCriteriaIds() != null) queryModelCloned.setCriteriaIds(new ArrayList<>(queryModelOriginal.getCriteriaIds()));

        if (queryModelOriginal.getCriterias() != null) {
            queryModelCloned.setCriterias(new ArrayList<>());
            for (CriteriaModel criteriaModelOriginal : queryModelOriginal.getCriterias()) {
                CriteriaModel criteriaModelCloned = CriteriaModels.clone(criteriaModelOriginal);
                queryModelCloned.getCriterias().add(criteriaModelCloned);
            }
        }

        return queryModelCloned;

    }

    public static boolean compareQueries(QueryModel queryModelOriginal, QueryModel queryModelCloned) {
        boolean identical=true;

        // Template ids match when both are null or both are equal; one null and one set counts as
        // a difference.
        if ((queryModelOriginal.getTemplateId() != null)) {
            if (queryModelCloned.getTemplateId() == null) {
                identical = false;
            } else {
                if (!queryModelOriginal.getTemplateId().equals(queryModelCloned.getTemplateId())) {
                    identical = false;
                }
            }
        } else {
            if ((queryModelCloned.getTemplateId() != null)) {
                identical = false;
            }

        }


        //todo check if same count and same id with count
        if ((queryModelOriginal.getCriteriaIds() != null)) {
            if (queryModelCloned.getCriteriaIds() == null) {
                identical = false;
            } else {
                // Ids are compared as sorted, comma-joined strings, so order is ignored but counts
                // matter: [b, a] equals [a, b], while [a, a] differs from [a]. The sorting works
                // on copies, so the models' own lists keep their order.
                List<String> clonedOriginalCriteriaIds=new ArrayList<>(queryModelOriginal.getCriteriaIds());
                List<String> clonedClonedCriteriaIds=new ArrayList<>(queryModelCloned.getCriteriaIds());
                Collections.sort(clonedOriginalCriteriaIds);
                Collections.sort(clonedClonedCriteriaIds);

                String originalCriteriaIdsStr=TextUtils.join(",",clonedOriginalCriteriaIds);
                String clonedCriteriaIdsStr=TextUtils.join(",",clonedClonedCriteriaIds);

                Logger.log("nlaby originalCriteriaIdsStr="+originalCriteriaIdsStr);
                Logger.log("nlaby clonedCriteriaIdsStr="+clonedCriteriaIdsStr);


                if (!originalCriteriaIdsStr.equals(clonedCriteriaIdsStr)) {
                    identical = false;
                }
            }
        } else {
            if ((queryModelCloned.getCriteriaIds() != null)) {
                identical = false;
            }
        }


        //compare embedded criterias
        if (queryModelOriginal.getCriterias() != null) {
            if (queryModelCloned.getCriterias() == null) {
                identical = false;
            } else {
                // Each original criteria needs at least one cloned criteria that compareCriterias
                // accepts, which judges tags alone; the inner loop does not use up a match, so one
                // cloned criteria can match several originals, and the size check below compares
                // only the counts.
                for (CriteriaModel criteriaModelOriginal : queryModelOriginal.getCriterias()) {
                    boolean originalCriteriaFound = false;
                    //looking for original rule
                    for (CriteriaModel criteriaModelCloned : queryModelCloned.getCriterias()) {
                        if (CriteriaModels.compareCriterias(criteriaModelOriginal,criteriaModelCloned)) {
                            originalCriteriaFound = true;
                        }
                    }

                    if (!originalCriteriaFound) {
                        identical = false;
                    }
                }

                if (queryModelOriginal.getCriterias().size() != queryModelCloned.getCriterias().size()) {
                    identical = false;
                }
            }
        } else {
            if ((queryModelCloned.getCriterias() != null)) {
                identical = false;
            }
        }

        return identical;
    }

    public static boolean isCriteriaInQuery(CriteriaModel criteriaModelToCheck, QueryModel queryModel) {

        boolean inQuery=false;
        Logger.log("pilan");

        // A non-empty id sends the lookup to the id list; otherwise the criteria is matched
        // against embedded ones with equals. The list taken in either branch must be non-null, and
        // the loops do not stop early, so the result is true if any entry matches.
        if (criteriaModelToCheck.getId() != null && criteriaModelToCheck.getId().length() > 0) {
            Logger.log("pilan ID crit");

            for (String criteriaId : queryModel.getCriteriaIds()) {
                Logger.log("pilan query CriteriaId =" + criteriaId);
                Logger.log("pilan criteriaModelToCheck.getId() =" + criteriaModelToCheck.getId());

                if (criteriaId.equals(criteriaModelToCheck.getId())) {
                    inQuery=true;
                }
            }
        } else {
            for (CriteriaModel criteriaModel : queryModel.getCriterias()) {
                Logger.log("pilan not ID crit");
                Logger.log("pilan criteriaModelInQuery =" + criteriaModel);
                Logger.log("pilan criteriaModelToCheck =" + criteriaModelToCheck);


                if(criteriaModel.equals(criteriaModelToCheck)) inQuery=true;
            }
        }
        return inQuery;
    }

    public static void removeCriteriaFromQuery(CriteriaModel criteriaModelToRemove, QueryModel queryModel) {

        if (criteriaModelToRemove.getId() != null && criteriaModelToRemove.getId().length() > 0) {
            // List.remove(Object) drops only the first equal entry, so a duplicated id stays once;
            // embedded criteria are likewise removed by equals.
            queryModel.getCriteriaIds().remove(criteriaModelToRemove.getId());
        } else {
            queryModel.getCriterias().remove(criteriaModelToRemove);
        }
    }

    public static void addCriteriaToQuery(CriteriaModel criteriaModelToAdd, QueryModel queryModel) {
        Logger.log("fnoalf criteriaModelToAdd=" + criteriaModelToAdd.getTags());

        // The membership check keeps a criteria from being added twice: adding a criteria with id
        // "c7" to a query whose ids already hold "c7" changes nothing.
        if (!isCriteriaInQuery(criteriaModelToAdd, queryModel)) {
            Logger.log("fnoalf not in query");

            if (criteriaModelToAdd.getId() != null && criteriaModelToAdd.getId().length() > 0) {
                Logger.log("fnoalf my ID");

                queryModel.getCriteriaIds().add(criteriaModelToAdd.getId());
            } else {
                queryModel.getCriterias().add(criteriaModelToAdd);
            }
        }
    }

    public static QueryModel initQueryFromTemplate(FeedTemplateModel feedTemplateModel)
    {
        QueryModel queryModel=new QueryModel();
        queryModel.setTemplateId(feedTemplateModel.getId());
        // Only the template criteria ids that CriteriasComposer reports as enabled go into the new
        // query; the template's selected ids are not read here.
        queryModel.getCriteriaIds().addAll(CriteriasComposer.getInstance().filterOnlyEnabled(feedTemplateModel.getCriteriaIds()));
        return queryModel;
    }

    public static void commitQueryToFeedTemplate(FeedTemplateModel feedTemplateModel, QueryModel queryModel) {
        // The selection is rebuilt from scratch: first each id in the query's id list, then the
        // ids of embedded criteria that have one. Embedded criteria without an id are left out
        // because the selection holds ids only, and an id found in both sources is added twice.
        feedTemplateModel.getSelectedCriteriaIds().clear();

        if(queryModel.getCriteriaIds()!=null) {
            for (String selectedCriteriaId : queryModel.getCriteriaIds()) {
                feedTemplateModel.getSelectedCriteriaIds().add(selectedCriteriaId);
            }
        }

        if(queryModel.getCriterias()!=null) {
            //embedded
            for (CriteriaModel criteriaModel : queryModel.getCriterias()) {
                //cumulate criteria ids to whole id list
                if (criteriaModel.getId() != null && criteriaModel.getId().length() > 0) {
                    feedTemplateModel.getSelectedCriteriaIds().add(criteriaModel.getId());
                }
            }
        }
    }

    public static QueryModel initFromTemplateIdNoSelectedCriterias(String templateId)
    {
        // Only the template id is set, and the lists stay as a new QueryModel starts, so unlike
        // initQueryFromTemplate no criteria are preselected.
        QueryModel queryModel=new QueryModel();
        queryModel.setTemplateId(templateId);
        return queryModel;
    }
}
