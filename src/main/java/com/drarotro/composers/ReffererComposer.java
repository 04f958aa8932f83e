/*
 * Builds an ordered set of default feeds by requesting streams and feed templates in parallel and
 * combining them once both requests have answered. Each callback, success or error, sets its flag
 * and calls getDefaultFeeds, which does nothing until both flags are set. It then keys entries
 * tagged defaultOnInstall by priority in a TreeMap and collects defaultForCampaign entries by
 * campaign name. A fixed search entry is added, and a campaign or search taken from the broadcast
 * referrer is moved to key 1. The map, or null when empty, and the referrer-derived value go to
 * the handler.
 */
package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.enums.TagType;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.StreamModel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReffererComposer {
    private static ReffererComposer instance;
    /**
     * Filled by the template callback. An error leaves whatever an earlier call stored, which
     * starts as null.
     */
    List<FeedTemplateModel> feedTemplateModels;
    /**
     * Filled by the stream callback. An error keeps the previous value, and null makes the build
     * skip streams.
     */
    List<StreamModel> streamModels;

    /**
     * Both flags must be set before getDefaultFeeds does any work. Each makeTemplatesCall resets
     * them, so a call builds only from its own results.
     */
    private boolean streamsGetted = false;
    private boolean feedTemplatesGetted = false;

    /**
     * Passed to both loaders. It is true until the first completed build sets it false.
     */
    private boolean needUpdate = true;

    private ReffererComposer() {
    }

    public static ReffererComposer getInstance() {
        if (instance == null) {
            instance = new ReffererComposer();
        }

        return instance;
    }

    public void getSortedFeedsSuppouse(SortedFeedsSuppouseDataHandler sortedFeedsSuppouseDataHandler) {
        makeTemplatesCall(sortedFeedsSuppouseDataHandler);
    }

    /**
     * The flags are reset before either request starts so leftover flags from an earlier call
     * cannot trigger a build early. Streams are filtered by one criteria holding a regex tag that
     * matches any streamName-prefixed tag.
     */
    public void makeTemplatesCall(final SortedFeedsSuppouseDataHandler sortedFeedsSuppouseDataHandler) {
        streamsGetted = false;
        feedTemplatesGetted = false;
        CriteriaModel criteriaModelName = new CriteriaModel();
        criteriaModelName.getTags().add("regex:" + TagType.streamName.getPrefix() + ".*");
        List<CriteriaModel> criteriaModels = new ArrayList<>();
        criteriaModels.add(criteriaModelName);

        StreamsComposer.getInstance().getStreamListByQuery(criteriaModels, "", needUpdate,
                SettingsProvider.getInstance().getLang(), new StreamsComposer.StreamsDataHandler() {
                    @Override
                    public void onHaveStreams(List<StreamModel> streamModels) {
                        Logger.log("vbplat onHaveStreams");
                        streamsGetted = true;
                        ReffererComposer.this.streamModels = streamModels;
                        getDefaultFeeds(sortedFeedsSuppouseDataHandler);
                    }

                    @Override
                    public void onError() {
                        // Counts as an answer so the build can still run, using the stream list
                        // stored by an earlier call if any.
                        streamsGetted = true;
                        getDefaultFeeds(sortedFeedsSuppouseDataHandler);
                    }
                }, true);

        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {
                Logger.log("vbplat onHaveFeedTemplates");
                feedTemplatesGetted = true;
                ReffererComposer.this.feedTemplateModels = feedTemplateModels;
                getDefaultFeeds(sortedFeedsSuppouseDataHandler);
            }
            @Override
            public void onError() {
                feedTemplatesGetted = true;
                getDefaultFeeds(sortedFeedsSuppouseDataHandler);
            }
        }, needUpdate, SettingsProvider.getInstance().getLang(), true);
    }

    /**
     * Does nothing until both flags are set, so only the later of the two callbacks builds the
     * result.
     */
    public void getDefaultFeeds(final SortedFeedsSuppouseDataHandler sortedFeedsSuppouseDataHandler) {
        Logger.log("bopal getDefaultFeeds feedTemplatesGetted=" + feedTemplatesGetted + " streamsGetted=" + streamsGetted);
        if (feedTemplatesGetted && streamsGetted) {
            needUpdate = false;
            Logger.log("bopal LETS DO IT");

                // TreeMap iterates by ascending integer key, which gives the feed order.
                Map<Integer, Object> sortedFeedsSuppouse = new TreeMap<>();
                final Map<String, Object> campaigns = new HashMap<>();

                // mover counts every matching tag of either kind, across streams and then
                // templates. It breaks ties between entries with the same priority value and keeps
                // their keys distinct.
                int mover = 0;
                if (streamModels != null) {
                    for (StreamModel streamModel : streamModels) {
                        List<String> tags = streamModel.getTags();
                        for (String tag : tags) {
                            try {
                                Logger.log("vbplat tag=" + tag);
                                if (TagType.getType(tag) == TagType.defaultOnInstall) {
                                    Logger.log("vbplat NEED THIS stream tag=" + tag + " name=" + streamModel.getName());
                                    mover++;
                                    String valueStr = TagType.getValue(tag);
                                    // Example: value "2" read when mover is 3 gives key 2003, and
                                    // a second value "2" at mover 4 gives 2004, which sorts after
                                    // it. A value that fails to parse is caught and the tag
                                    // skipped, but mover has already advanced.
                                    int valueInt = Integer.parseInt(valueStr) * 1000 + mover;
                                    Logger.log("vbplat NEED THIS stream valueInt=" + valueInt);
                                    sortedFeedsSuppouse.put(valueInt, streamModel);
                                } else if (TagType.getType(tag) == TagType.defaultForCampaign) {
                                    Logger.log("vbplat NEED THIS CAMPAGN feedtemplate tag=" + tag + " name=" + streamModel.getName());
                                    mover++;
                                    String valueStr = TagType.getValue(tag);
                                    Logger.log("vbplat NEED THIS CAMPAGN feedtemplate valueStr=" + valueStr);
                                    // A later entry with the same campaign name replaces an
                                    // earlier one.
                                    campaigns.put(valueStr, streamModel);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                if (feedTemplateModels != null) {
                    for (FeedTemplateModel feedTemplateModel : feedTemplateModels) {
                        // Sets the template's selected list to its enabled criteria ids.
                        feedTemplateModel.getSelectedCriteriaIds().clear();
                        feedTemplateModel.getSelectedCriteriaIds().addAll(CriteriasComposer.getInstance().filterOnlyEnabled(feedTemplateModel.getCriteriaIds()));
                        List<String> tags = feedTemplateModel.getTags();
                        for (String tag : tags) {
                            Logger.log("vbplat tag=" + tag);
                            try {
                                if (TagType.getType(tag) == TagType.defaultOnInstall) {
                                    Logger.log("vbplat NEED THIS feedtemplate tag=" + tag + " name=" + feedTemplateModel.getName());
                                    mover++;
                                    String valueStr = TagType.getValue(tag);
                                    int valueInt = Integer.parseInt(valueStr) * 1000 + mover;
                                    Logger.log("vbplat NEED THIS feedtemplate valueInt=" + valueInt);
                                    sortedFeedsSuppouse.put(valueInt, feedTemplateModel);
                                } else if (TagType.getType(tag) == TagType.defaultForCampaign) {
                                    Logger.log("vbplat NEED THIS CAMPAGN feedtemplate tag=" + tag + " name=" + feedTemplateModel.getName());
                                    mover++;
                                    String valueStr = TagType.getValue(tag);
                                    Logger.log("vbplat NEED THIS CAMPAGN feedtemplate valueStr=" + valueStr);
                                    campaigns.put(valueStr, feedTemplateModel);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                List<String> searhes = new ArrayList<>();
                searhes.add("Вера Брежнева");
                for (String search : searhes)
                    sortedFeedsSuppouse.put(999999, search);

                // This loop only logs the collected campaigns.
                for (Map.Entry<String, Object> entry : campaigns.entrySet()) {
                    if (entry.getValue() instanceof StreamModel) {
                        StreamModel streamModel = ((StreamModel) entry.getValue());
                        Logger.log("vbplat campaigns streamModel=" + streamModel.getName() + " campaign=" + entry.getKey());
                    } else if (entry.getValue() instanceof FeedTemplateModel) {
                        FeedTemplateModel feedTemplateModel = ((FeedTemplateModel) entry.getValue());
                        Logger.log("vbplat sortedFeedsSuppouse feedTemplateModel=" + feedTemplateModel.getName() + " campaign=" + entry.getKey());
                    }
                }

                Object broadcastValue = null;
                String broadcastedReferrer = SettingsProvider.getInstance().getBroadcastedReferrer();
                if (broadcastedReferrer != null && broadcastedReferrer.length() > 0) {
                    try {
                        // The referrer is read as "&"-separated parameters, and the value after
                        // the first "=" of any parameter containing utm_indexisto is URL-decoded.
                        // For example, "utm_source=x&utm_indexisto=spring" yields campaign
                        // "spring".
                        String[] params = broadcastedReferrer.split("&");
                        for (String param : params) {
                            if (param.contains("utm_indexisto")) {
                                String campaign = param.substring(param.indexOf("=") + 1);
                                Logger.log("mpale campaign=" + campaign);
                                campaign = URLDecoder.decode(campaign, "UTF8");
                                Logger.log("mpale campaign decoded=" + campaign);
                                if (campaigns.containsKey(campaign)) {
                                    if (sortedFeedsSuppouse.values().contains(campaigns.get(campaign))) {
                                        // values().remove drops the first entry holding this
                                        // object, so the campaign feed leaves its priority slot
                                        // before moving to key 1.
                                        sortedFeedsSuppouse.values().remove(campaigns.get(campaign));
                                    }
                                    // Key 1 replaces anything already stored there.
                                    sortedFeedsSuppouse.put(1, campaigns.get(campaign));
                                    broadcastValue = campaigns.get(campaign);
                                }

                                // A campaign containing the search tag name puts its text after
                                // the first ":" at key 1, overriding a matching campaign entry.
                                // Without a ":", indexOf returns -1 and the whole campaign string
                                // is used.
                                if (campaign.contains(TagType.search.name())) {
                                    String searchCampaign = campaign.substring(campaign.indexOf(":") + 1);
                                    Logger.log("mpale decoded " + searchCampaign);
                                    if (searchCampaign.length() > 0) {
                                        sortedFeedsSuppouse.put(1, searchCampaign);
                                        broadcastValue = searchCampaign;
                                    }
                                }

                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                Logger.log("vbplat go for templates");
                Logger.log("vbplat sortedFeedsSuppouse=" + sortedFeedsSuppouse.size());

                if (sortedFeedsSuppouseDataHandler != null) {
                    // An empty map is passed as null. Without a handler the result is dropped.
                    if (sortedFeedsSuppouse.size() == 0)
                        sortedFeedsSuppouse = null;
                    sortedFeedsSuppouseDataHandler.haveSortedFeedsSuppouse(sortedFeedsSuppouse, broadcastValue);
                }
        }
    }

    /**
     * Only haveSortedFeedsSuppouse is called by the code in this class.
     */
    public interface SortedFeedsSuppouseDataHandler {
        void onError();
        void onEmpty();
        void haveSortedFeedsSuppouse(Map<Integer, Object> sortedFeeds, Object referrerValue);
    }
}
