/*
 * Shows a list of searches: a header and rows for saved REGULAR search feeds, then a header and
 * rows for built-in popular tags that have no search feed yet. initData builds the list once,
 * guarded by the inited flag, unless offline mode is on, in which case only a reload button
 * appears; that button turns offline mode off and tries again. The rows live in searchItemModels,
 * which the adapter wraps, so each rebuild refills that list in place and notifies the adapter.
 * Callers read the rows, with their userSelected state, through getSearchItemModels.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarotro.R;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.models.FeedModel;
import com.drarotro.models.SearchItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SearchList extends LinearLayout {

    /**
     * init hands this same instance to the adapter and queryCall clears and refills it, so
     * reassigning the field would leave the adapter showing the old list.
     */
    List<SearchItemModel> searchItemModels = new ArrayList<SearchItemModel>();
    SearchItemAdapter adapter;
    private ListView searchListView1;
    private Button searchListReload;

    Context context;

    /**
     * Set by queryCall; initData does nothing while it is true, so updateData and the reload
     * button reset it first to force a rebuild.
     */
    private boolean inited = false;

    private SearchBlock searchesSearchBlock;

    public SearchList(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.searches_list, this, true);
        searchListView1 = (ListView) findViewById(R.id.searchesListView);
        searchListReload = (Button) findViewById(R.id.searchesListReload);
        searchListReload.setVisibility(GONE);
        searchListReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting inited and leaving offline mode before initData makes that call run
                // queryCall instead of showing this button again.
                inited = false;
                searchListReload.setVisibility(GONE);
                SettingsProvider.getInstance().setOffLineMode(false);
                initData();
            }
        });

        adapter = new SearchItemAdapter(context, searchItemModels);
        searchListView1.setAdapter(adapter);
    }

    /**
     * Marks the list as built before filling it, and hides the reload button in case an earlier
     * offline attempt had shown it.
     */
    private void queryCall(String query) {
        inited = true;
        searchListReload.setVisibility(GONE);
        searchItemModels.clear();
        List<String> popularSearches = new ArrayList<>();
        popularSearches.add("Меган Фокс");
        popularSearches.add("Мария Горбань");
        popularSearches.add("рубль доллар");
        popularSearches.add("Россия Китай");
        popularSearches.add("стартап");
        popularSearches.add("смузи");
        popularSearches.add("Армата");
        popularSearches.add("Лобня");
        popularSearches.add("Чемпионат мира футбол");
        popularSearches.add("Спартак футбол");
        popularSearches.add("ЦСКА футбол");
        popularSearches.add("Java");
        popularSearches.add("Чернобыль");
        popularSearches.add("Термоядерный");
        popularSearches.add("Безумный макс");
        Set<FeedModel> feeds = FeedComposer.getInstance().getSearchFeedModels();
        // A header is added only when saved search feeds exist; it is taken out again below when
        // none of them is REGULAR, so it is never followed by no rows.
        if (feeds.size() > 0) {
            SearchItemModel searchItemModel1 = new SearchItemModel();
            searchItemModel1.setType(SearchItemModel.Type.DELIMITER);
            searchItemModel1.setDelimiterText("Выбранные");
            searchItemModels.add(searchItemModel1);
        }

        // Only REGULAR feeds become rows; each starts with both its initial and its current
        // selection set to true.
        for (FeedModel feedModel : feeds) {
            if (feedModel.getType() == FeedModel.Type.REGULAR) {
                SearchItemModel searchItemModel = new SearchItemModel();
                searchItemModel.setFeedModel(feedModel);
                searchItemModel.setType(SearchItemModel.Type.ITEM);
                searchItemModel.setInitiallyUserSelected(true);
                searchItemModel.setUserSelected(true);
                searchItemModels.add(searchItemModel);
            }
        }
        if (searchItemModels.size() == 1) {
            searchItemModels.clear();
        }
        List<String> popularSearchesNonAdded = new ArrayList<>();
        for (String searchTag : popularSearches) {
            // A popular tag is offered only when no existing search feed already uses it, so a tag
            // that has been saved as a feed moves out of this section and appears above as a
            // selected row when its feed is REGULAR.
            if (FeedComposer.getInstance().getExistingSearchFeedModelsBySearchtag(searchTag).size() == 0) {
                popularSearchesNonAdded.add(searchTag);
            }
        }
        // The popular header is added only when at least one tag remains, and every popular row
        // starts unselected.
        if (popularSearchesNonAdded.size() > 0) {
            SearchItemModel searchItemModel2 = new SearchItemModel();
            searchItemModel2.setType(SearchItemModel.Type.DELIMITER);
            searchItemModel2.setDelimiterText("Популярные");
            searchItemModels.add(searchItemModel2);

            for (String searchTag : popularSearchesNonAdded) {
                SearchItemModel searchItemModel = new SearchItemModel();
                searchItemModel.setType(SearchItemModel.Type.ITEM);
                searchItemModel.setPopularSearchTag(searchTag);
                searchItemModel.setInitiallyUserSelected(false);
                searchItemModel.setUserSelected(false);
                searchItemModels.add(searchItemModel);
            }
        }
        // The list is scrolled back to its first row both before and after the adapter is told
        // that the rows changed.
        searchListView1.setSelection(0);
        adapter.notifyDataSetChanged();
        searchListView1.setSelection(0);
    }

    /**
     * Once the list is built this does nothing. In offline mode no rows are built and only the
     * reload button shows; inited stays false, so a later call can still build the list.
     */
    public void initData() {
        if (!inited) {
            if (!SettingsProvider.getInstance().isOffLineMode()) {
                queryCall("");
            } else {
                searchListReload.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Forces a rebuild, subject to the same offline check as initData.
     */
    public void updateData() {
        inited = false;
        initData();
    }

    public List<SearchItemModel> getSearchItemModels() {
        return searchItemModels;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Setting false lets the next initData rebuild the rows; setting true makes initData skip
     * building altogether.
     */
    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
