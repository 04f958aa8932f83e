/*
 * Static helpers for CriteriaModel: copying one, comparing two by their tags, building an enabled
 * criteria from a stream or from a single tag, and joining tag values into a display name. Tags
 * are strings of the form prefix, colon, value, which TagType splits at the first colon.
 */
package com.drarotro.models;

import com.drarotro.common.Logger;
import com.drarotro.enums.TagType;

import java.util.ArrayList;
import java.util.Date;

public class CriteriaModels {
    public static CriteriaModel clone(CriteriaModel criteriaModelOriginal)
    {
        CriteriaModel criteriaModelCloned=new CriteriaModel();

        // Tags get a fresh list, so adding to or removing from the copy's list leaves the original
        // alone; the tag strings themselves are shared.
        if(criteriaModelOriginal.getTags() != null) criteriaModelCloned.setTags(new ArrayList<>(criteriaModelOriginal.getTags()));
        criteriaModelCloned.setId(criteriaModelOriginal.getId());
        // The Date object is passed by reference, so both models share one mutable Date.
        criteriaModelCloned.setCreated(criteriaModelOriginal.getCreated());
        criteriaModelCloned.setName(criteriaModelOriginal.getName());
        criteriaModelCloned.setStatus(criteriaModelOriginal.getStatus());

        return criteriaModelCloned;
    }

    public static boolean compareCriterias(CriteriaModel criteriaModelOriginal, CriteriaModel criteriaModelCloned) {
        boolean identical=true;

        //compare tags, only when both sides have them
        if (criteriaModelOriginal.getTags() != null && criteriaModelCloned.getTags() != null) {
            // The tag lists are compared tag by tag, in order. If either side has null tags, the
            // pair counts as identical, and id, name and status are ignored.
            if (!criteriaModelOriginal.getTags().equals(criteriaModelCloned.getTags())) {
                identical = false;
            }
        }
        return identical;
    }

    public static CriteriaModel criteriaFromStream(StreamModel streamModel){
        CriteriaModel criteriaModel = new CriteriaModel();

        criteriaModel.setCreated(new Date());
        criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteriaModel.setName(streamModel.getName());

        // Only tags that TagType.getType maps to streamName are kept: a stream tagged "stN:Tech"
        // and "kwd:ai" yields a criteria with just "stN:Tech". A tag with no colon gives an empty
        // prefix, so getType returns null and the tag is skipped.
        for (String streamTag : streamModel.getTags()) {
            Logger.log("nlaojsj streamTag=" + streamTag);
            TagType tagType = TagType.getType(streamTag);
            if (tagType == TagType.streamName) {
                criteriaModel.getTags().add(streamTag);
            }
        }

        return criteriaModel;
    }

    public static CriteriaModel criteriaFromTag(String tag){
        CriteriaModel criteriaModel = new CriteriaModel();

        criteriaModel.setCreated(new Date());
        criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        // The name is the text after the first colon, so "kwd:electric cars" names the criteria
        // "electric cars"; with no colon, indexOf gives -1 and the whole tag becomes the name.
        criteriaModel.setName(TagType.getValue(tag));

        criteriaModel.getTags().add(tag);


        return criteriaModel;
    }

    public static String getReadableName(CriteriaModel criteriaModel){
        String readableName="";
        // Values are joined with no separator: tags "nam:Tesla" and "cat:Cars" give "TeslaCars". A
        // null model, null tags or an empty tag list give the empty string.
        if(criteriaModel!=null && criteriaModel.getTags()!=null && criteriaModel.getTags().size()>0){
            for (String tag : criteriaModel.getTags()) {
                readableName+=TagType.getValue(tag);
            }
        }
        return readableName;
    }

}
