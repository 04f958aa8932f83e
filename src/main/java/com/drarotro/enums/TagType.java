package com.drarotro.enums;

import com.drarotro.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each constant carries a short prefix that is stored with a trailing ":", so a tag is written as
 * prefix, colon, value, for example "siT:mtvnews".
 */
public enum TagType {

    siteTag("siT"), // by site tag=mtvnews
    siteCat("siC"), // by site category=Entertainment
    siteSub("siS"), // by site subcategory=Sport
    defaultOnInstall("ins"), // instalation tags
    userReadableDescription("des"), // description for user, tag shows what user sees
    defaultForCampaign("utc"), // default campaigns
    articleCut("arC"),
    search("search"),
    streamName("stN"),
    streamUri("stU"),
    renderType("reT"), // for example: PlayerYoutube
    renderTypeOpened("rtO"), //render type for opened article page
    domainName("doN"),// domain name for example: bbc.co.uk
    domainUri("doU"),// domain uri
    feedName("feN"), // human readable name of feed
    templateName("teN"), // generic name of template
    contentType("coT"),
    tagsNavi("tgN"), // tag for navigation on Tag Surfing page

    namedEntity("nmE"),
    keyword("kwd"),
    lang("lng"),

    neLocation("neL"),
    nePerson("neP"),
    neAuthor("neA"),
    neBrand("neB"),
    neOther("neO"),

    name("nam"), // human readable tag, for example for tesla car: "Tesla"
    category("cat"), // human readable tag, for example for tesla car: "Cars"
    template("tem"),; // human readable tag, for example for feed template: "Cars"


    private static final String TAG_DELIM=":";

    private final String prefix;

    public String getPrefix(){
        return this.prefix;
    }

    private static final HashMap<String, TagType> PREFIXES;

    static {
        // Prefixes are mapped including the colon, so lookups must pass the colon too; if two
        // constants shared a prefix, the later one would replace the earlier here.
        PREFIXES= new HashMap<>(TagType.values().length);
        for(TagType type:TagType.values())
        {
            PREFIXES.put(type.prefix, type);
        }
    }

    public static TagType getType(String tag)
    {
        // Keeps the colon in the prefix so it matches the map keys. With no colon, indexOf gives
        // -1, the prefix becomes "" and the lookup returns null.
        String pref=tag.substring(0, tag.indexOf(TAG_DELIM) + 1);
        Logger.log("opald pref="+pref);
        TagType tagType= PREFIXES.get(pref);
        Logger.log("opald tagType="+tagType);
        return tagType;
    }

    public static String getValue(String tag)
    {
        // With no colon, indexOf gives -1, so the whole tag is returned as the value; only the
        // first colon splits, so "doN:a:b" gives "a:b".
        String value=   tag.substring(tag.indexOf(TAG_DELIM) + 1);
        return value;
    }

    public static String newTag(TagType type, String val)
    {
        // The stored prefix already ends with the colon, so no delimiter is added here.
        return type.prefix+val;
    }


    TagType(String prefix) {
        this.prefix = prefix+TAG_DELIM;
    }

    /**
     * Returns the value of the last matching tag, not the first, or null when none match.
     */
    public static String getByTagType(List<String> tags,  TagType tagType)
    {
        String tagValue=null;
        for(String tag: tags) {
            if (tag.startsWith(tagType.getPrefix())){
                tagValue= getValue(tag);
            }
        }
        return tagValue;
    }

    /**
     * Builds a single criterion holding a single tag, wrapped as a list of lists.
     */
    public static List<List<String>> generateOneCriteriaArray(TagType tagType, String value)
    {
        String tag=TagType.newTag(tagType,value);
        List<String> tagList=new ArrayList<>();
        tagList.add(tag);
        List<List<String>> tagsList=new ArrayList<>();
        tagsList.add(tagList);
        return tagsList;
    }


}
