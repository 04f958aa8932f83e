/*
 * Lists all feed templates as InterestItemModel rows, shown through an InterestsItemAdapter that
 * shares the interestItemModels list, which is cleared and refilled in place. initData does its
 * work only while inited is false: it renders templates the composer already has, fetches them
 * when there are none and the app is online, or shows a reload button when it is offline.
 * renderFeedTemplates builds each row's selection state and criteria, then puts the user-selected
 * templates under a delimiter ahead of the remaining ones. updateData and the reload button clear
 * inited to force a rebuild. clearAll passes on to the rows that implement Clearable.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.InterestItemModel;
import com.drarotro.views.fragments.article.Clearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * List of FeedTemplates
 *
 */
public class InterestsList extends LinearLayout implements Clearable {


    Context context;
    private ListView listView1;
    private BaseAdapter adapter;
    private List<InterestItemModel> selectedInterestItemModels;

    /**
     * Only stored and exposed through its getter and setter.
     */
    private boolean startScreen = true;
    /**
     * Set at the start of renderFeedTemplates and cleared by updateData, the reload button or
     * setInited(false); while true, initData does nothing.
     */
    private boolean inited = false;

    /**
     * The adapter holds this list, so rows change by mutating this instance and then calling
     * notifyDataSetChanged.
     */
    private List<InterestItemModel> interestItemModels = new ArrayList<InterestItemModel>();

    private Button interestsListReload;

    public InterestsList(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public InterestsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.interests_list, this, true);

        listView1 = (ListView) this.findViewById(R.id.interestsListView);
        this.interestsListReload = (Button) this.findViewById(R.id.interestsListReload);

        interestsListReload.setVisibility(View.GONE);

        interestsListReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inited = false;
                interestsListReload.setVisibility(View.GONE);
                // Leaves offline mode so that initData fetches the templates instead of showing
                // the button again.
                SettingsProvider.getInstance().setOffLineMode(false);
                initData();
            }
        });

        adapter = new InterestsItemAdapter(context, interestItemModels);
        listView1.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView1;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }


    public boolean isStartScreen() {
        return startScreen;
    }

    public void setStartScreen(boolean startScreen) {
        this.startScreen = startScreen;
    }

    @Override
    public void clearAll() {

        // Covers only the children currently attached to the ListView, not every model in the
        // list.
        int count = this.listView1.getChildCount();

        for (int i = 0; i < count; i++) {
            if (this.listView1.getChildAt(i) instanceof Clearable) {
                Clearable clearable = (Clearable) this.listView1.getChildAt(i);
                clearable.clearAll();
            }
        }
    }

    public void initData() {
        if (inited) return;
        // Fetches only when the composer has no composed templates; otherwise it renders what is
        // cached.
        if (FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().size() == 0) {
            if (!SettingsProvider.getInstance().isOffLineMode()) makeTemplatesCall();
            else interestsListReload.setVisibility(View.VISIBLE);
        } else {
            interestsListReload.setVisibility(View.GONE);
            renderFeedTemplates();
        }
    }

    public void updateData(){
        inited = false;
        initData();
    }

    private void makeTemplatesCall() {
        Logger.log("call");
        // On success the passed list is not used; renderFeedTemplates reads the templates from the
        // composer again.
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {
                interestsListReload.setVisibility(View.GONE);
                renderFeedTemplates();
            }

            @Override
            public void onError() {
                Logger.log("hnhn9");
                // Any exception while showing the toast is swallowed, and in that case the reload
                // button may stay hidden.
                try {
                    Toast toast = Toast.makeText(context, "Can't get interests list, try later", Toast.LENGTH_SHORT);
                    toast.show();
                    interestsListReload.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // ignore
                }
            }
        }, false, SettingsProvider.getInstance().getLang(), false);

    }

    private void renderFeedTemplates() {
        // Marked before building, so a repeated initData call returns early.
        inited = true;

        if (interestItemModels == null) {
            interestItemModels = new ArrayList<InterestItemModel>();
        }

        this.interestItemModels.clear();

        List<InterestItemModel> selectedInterestItemModels = new ArrayList<InterestItemModel>();
        List<InterestItemModel> unSelectedInterestItemModels = new ArrayList<InterestItemModel>();


        // Row order within each group follows the map's iteration order.
        for (Map.Entry<String, FeedTemplateModel> feedTemplateModelEntry : FeedTemplatesComposer.getInstance().getFeedTemplates().entrySet()) {

            FeedTemplateModel feedTemplateModel = feedTemplateModelEntry.getValue();
            InterestItemModel interestItemModel = new InterestItemModel();

            interestItemModel.setFeedTemplateModel(feedTemplateModel);

            boolean initiallyUserSelected = FeedTemplatesComposer.getInstance().isUserSelectedFeedTemplate(feedTemplateModel.getId());
            Logger.log("molya feedTemplateModel=" + feedTemplateModel.getName() + " initiallyUserSelected=" + initiallyUserSelected);

            interestItemModel.setInitiallyUserSelected(initiallyUserSelected);
            interestItemModel.setUserSelected(initiallyUserSelected);
            interestItemModel.setType(InterestItemModel.Type.ITEM);

            // selected criteraits
            List<String> selectedCriteriaIds = new ArrayList<String>();
            // A template the user has not chosen starts with only its enabled criteria selected; a
            // chosen one takes the criteria of the first feed that contains it, or none if no feed
            // does.
            if (!initiallyUserSelected) {
                // все только enabled
                selectedCriteriaIds.addAll(CriteriasComposer.getInstance().filterOnlyEnabled(feedTemplateModel.getCriteriaIds()));
            } else {
                // кейс если найдена фид модель который юзер выбрал/или дефолтная

                List<String> feedIds = FeedTemplatesComposer.getInstance().getFeedIdsContainingTemplate(feedTemplateModel.getId());
                if (feedIds != null && feedIds.size() > 0) {

                    // Only the first matching feed id is used; any further feeds with this
                    // template do not affect the selection.
                    FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedIds.get(0));
                    if (feedModel.getQuery() != null && feedModel.getQuery().getCriteriaIds() != null) {
                        selectedCriteriaIds.addAll(feedModel.getQuery().getCriteriaIds());
                    }
                }
            }

            // all criteraits
            List<String> allCriteriaIds = new ArrayList<String>();
            // The full criteria list is the template's whole list, enabled or not.
            allCriteriaIds.addAll(feedTemplateModel.getCriteriaIds()); // все что предустановили в шаблоне фидов (not only enabled)

            interestItemModel.setSelectedCriteriaIds(selectedCriteriaIds);
            interestItemModel.setAllCriteriaIds(allCriteriaIds);

            if (initiallyUserSelected){
                selectedInterestItemModels.add(interestItemModel);
            } else {
                unSelectedInterestItemModels.add(interestItemModel);
            }
        }

        // With 2 selected and 3 other templates the list becomes the selected delimiter, 2 rows,
        // the available delimiter and 3 rows, 7 entries in all.
        if (selectedInterestItemModels.size()>0){
            InterestItemModel interestItemModelDelimiterSelected = new InterestItemModel();
            interestItemModelDelimiterSelected.setType(InterestItemModel.Type.DELIMITER);
            interestItemModelDelimiterSelected.setDelimiterText("Выбранные");
            interestItemModels.add(interestItemModelDelimiterSelected);
            this.interestItemModels.addAll(selectedInterestItemModels);
        }

        // Also depends on the selected count, so with no selected templates neither delimiter is
        // added and the list holds only the unselected rows.
        if (selectedInterestItemModels.size()>0) {
            InterestItemModel interestItemModelDelimiterUnSelected = new InterestItemModel();
            interestItemModelDelimiterUnSelected.setType(InterestItemModel.Type.DELIMITER);
            interestItemModelDelimiterUnSelected.setDelimiterText("Доступные");
            interestItemModels.add(interestItemModelDelimiterUnSelected);
        }
        this.interestItemModels.addAll(unSelectedInterestItemModels);

        // The selection is set both before and after the data change so the list ends up scrolled
        // to the top.
        listView1.setSelection(0);
        adapter.notifyDataSetChanged();
        listView1.setSelection(0);
    }

	public List<InterestItemModel> getInterestItemModels() {
		return interestItemModels;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * Passing false makes the next initData call rebuild the list.
	 */
	public void setInited(boolean inited) {
		this.inited = inited;
	}

}
