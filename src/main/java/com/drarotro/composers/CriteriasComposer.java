/*
 * Holds a process-wide map of CriteriaModel objects by id and filters lists of criteria ids by
 * their status. Each filter looks every id up in that map, so ids that were never passed to
 * putCriteria are dropped. getNotDisabledCriteriaByPosition indexes into the combined list of
 * enabled ids followed by available ids.
 */
package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.models.CriteriaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CriteriasComposer {

    private static CriteriasComposer instance;


    private final Map<String, CriteriaModel> criteriasComposed = new HashMap<>();


    private CriteriasComposer() {

    }

    public static CriteriasComposer getInstance() {
        if (instance == null) {
            instance = new CriteriasComposer();
        }

        return instance;
    }


    ////////////GET////////////////

    public CriteriaModel getCriteria(String criteriaId) {
        return criteriasComposed.get(criteriaId);
    }

    ////////////PUT PUSH////////////////

    public void putCriteria(CriteriaModel criteriaModel) {
        // A criteria with an id already in the map replaces the earlier one.
        criteriasComposed.put(criteriaModel.getId(), criteriaModel);
    }






    ////////////FILTER////////////////

    public List<String> filterOnlyEnabled(List<String> criteriaIds) {
        // Keeps input order and duplicates, and skips ids that have no stored criteria.
        List<String> filteredCriterias = new ArrayList<>();
        for (String criteriaId : criteriaIds) {
            CriteriaModel criteriaModel = getCriteria(criteriaId);
            if (criteriaModel != null && criteriaModel.getStatus() ==  CriteriaModel.Status.CRITERIA_ENABLED) {
                filteredCriterias.add(criteriaId);
            }
        }
        return filteredCriterias;
    }

    public List<String> filterOnlyAvailable(List<String> criteriaIds) {
        List<String> filteredCriterias = new ArrayList<>();
        for (String criteriaId : criteriaIds) {
            CriteriaModel criteriaModel = getCriteria(criteriaId);
            if (criteriaModel != null && criteriaModel.getStatus() ==  CriteriaModel.Status.CRITERIA_AVAILABLE) {
                filteredCriterias.add(criteriaId);
            }
        }
        return filteredCriterias;
    }

    /**
     * Enabled ids come first, then available ids, each group in input order; for example, [a
     * available, b enabled] gives [b, a]. Ids with any other status are left out.
     */
    public List<String> filterNotDisabled(List<String> criteriaIds) {
        List<String> enabledCriterias = filterOnlyEnabled(criteriaIds);
        List<String> availaleCriterias = filterOnlyAvailable(criteriaIds);
        List<String> notDisable = new ArrayList<>(enabledCriterias);
        notDisable.addAll(availaleCriterias);
        return notDisable;
    }

    /**
     * pos indexes the list from filterNotDisabled, not the input list. A pos outside zero to that
     * list's size minus one throws IndexOutOfBoundsException.
     */
    public CriteriaModel getNotDisabledCriteriaByPosition(int pos, List<String> criteriaIds) {
        Logger.log("crit9");
        List<String> notDisable = filterNotDisabled(criteriaIds);
        String critId = notDisable.get(pos);
        CriteriaModel criteriaModel = getCriteria(critId);
        return criteriaModel;
    }




}
