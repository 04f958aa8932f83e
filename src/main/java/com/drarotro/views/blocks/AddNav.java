/*
 * A LinearLayout block that helps the user choose something to add. With empty input it lists the
 * cached feed templates that are not yet selected and that match the app language. Each text
 * change sends a stream search and a tag-suggestion request together. Once both have answered for
 * the current text, the block lists up to two streams not already in feeds, an RSS entry for the
 * raw input, the typed tag and up to two suggested tags. Construction inflates the layout,
 * registers on the EventBus and starts the template load, and clearAll undoes the registration.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarotro.R;
import com.drarotro.common.FeedIdProvider;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.CriteriasComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.FeedTemplatesComposer;
import com.drarotro.composers.StreamsComposer;
import com.drarotro.composers.SuggestsComposer;
import com.drarotro.enums.TagType;
import com.drarotro.events.DeRegisterEventBusAddNavEvent;
import com.drarotro.events.FeedsListChangedEvent;
import com.drarotro.events.UpdateFeedTemplatesDataEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedTemplateModel;
import com.drarotro.models.QueryModel;
import com.drarotro.models.QueryModels;
import com.drarotro.models.StreamModel;
import com.drarotro.views.fragments.article.Clearable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Блок выбора новости.
 */
public class AddNav extends LinearLayout implements Clearable, FeedIdProvider {

    /**
     * Set to null by clearAll; the keyboard helpers and the clear button check it, so they do
     * nothing after teardown.
     */
    Context context;

    EditText addNavInput;

    ImageButton addNavInputClear;

    ListView addNavListView;

    Button addNavListReload;

    private boolean feedTemplatesPopulated = false;

    /**
     * Shared by reference with the adapter: populateList clears and refills this same list instead
     * of replacing it, then notifies the adapter. If the list is null, a new one is made and
     * handed to the adapter at the same time.
     */
    List<AddNavItemModel> addNavItemModels = new ArrayList<>();

    AddNavItemAdapter addNavItemAdapter;

    private boolean needRepopulate;

    /**
     * Returned by both getCurrentFeedId and getFeedId; list entries receive this view as their
     * FeedIdProvider.
     */
    private String feedId;

    /**
     * Both constructors store the context before init, because init inflates the layout through
     * it.
     */
    public AddNav(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @Override
    public String getCurrentFeedId() {
        return feedId;
    }

    /**
     * Used for inflation with attributes; the setup is the same as in the one-argument
     * constructor.
     */
    public AddNav(Context context,
                  AttributeSet arrts) {
        super(context, arrts);
        this.context = context;
        init();
    }

    /**
     * Программно скрыть клавиатуру.
     */
    public void hideKeyboard() {
        Logger.log("ftagc");
        if (context != null) {
            // The token comes from getApplicationWindowToken, so the keyboard is closed for the
            // window holding this view; HIDE_NOT_ALWAYS leaves a keyboard that was shown with
            // SHOW_FORCED.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     *  Программно показать клавиатуру.
     */
    public void displayKeyboard() {
        Logger.log("ftagc");
        // Focus is requested first because the input method shows only for the focused view;
        // SHOW_IMPLICIT marks the request as not coming directly from the user.
        addNavInput.requestFocus();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(addNavInput,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Order matters: the layout is inflated before the findViewById lookups, and EventBus
     * registration here lets onEvent work from construction until clearAll. The last step, loading
     * feed templates, fills the list either at once from the cache or later.
     */
    public void init() {
        LayoutInflater layoutInflater
                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.add_nav, this, true);

        addNavInput = (EditText)findViewById(R.id.addNavInput);
        addNavInputClear = (ImageButton)findViewById(R.id.addNavInputClear);
        addNavListView = (ListView)findViewById(R.id.addNavListView);
        addNavListReload = (Button)findViewById(R.id.addNavListReload);

        // Shown at start even though the input is empty; the first text change sets it to match
        // the text.
        addNavInputClear.setVisibility(View.VISIBLE);

        EventBus.getDefault().register(this);

        // Hidden until a request fails. A click retries only the template load, and only when the
        // input is empty, so with text typed it does nothing.
        addNavListReload.setVisibility(View.GONE);
        addNavListReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addNavInput.getText().length()==0) {
                    makeTemplatesCall();
                }
            }
        });

        addNavInputClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (context!=null) {
                    // Setting empty text fires afterTextChanged, which hides this button again and
                    // sends requests with an empty query; the list switches to templates when
                    // either reply comes back.
                    AddNav.this.addNavInput.setText("");
                    AddNav.this.addNavInputClear.setVisibility(GONE);
                }
            }
        });

        addNavInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                Logger.log("ffrraf afterTextChanged s="+s);
                if (s.length()>0) {
                    addNavInputClear.setVisibility(View.VISIBLE);
                } else {
                    addNavInputClear.setVisibility(View.GONE);
                }
                // Every keystroke, including clearing to empty, starts a new pair of streams and
                // tags requests. Both wait flags are set first, and replies for older text are
                // dropped, so older results are never shown.
                AddNav.this.makeStreamsAndTagsCall(""+s);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        // это для популяции начального списка
        loadFeedTemplates();
    }

    /**
     * Set by makeStreamsAndTagsCall and cleared only by a successful reply for the current text.
     * populateList shows search results only when both flags are false, so an error leaves the
     * list empty until the next text change.
     */
    private boolean waitStreamsLoading;

    private boolean waitTagsLoading;

    /**
     * Latest suggestions and streams accepted for the current text. They are kept until the next
     * accepted reply and reused when a FeedsListChangedEvent rebuilds the list.
     */
    List<String> tags;

    List<StreamModel> streamModelsResult;


    /**
     * The query is lowercased for the request, but the staleness check compares the original text.
     * So "News" is sent as "news" yet is accepted only while the input still reads "News".
     */
    public void tagsCall(String curInput) {
        SuggestsComposer.getInstance().getSuggestsByQuery(curInput.toLowerCase(), new SuggestsComposer.SuggestsDataHandler() {
            @Override
            public void onHaveSuggests(List<String> suggests) {
                // A reply for text that has since changed is dropped; the latest request answers.
                if (!curInput.equals(addNavInput.getText().toString())) return;
                waitTagsLoading = false;
                addNavListReload.setVisibility(View.GONE);
                tags = suggests;
                populateList();
            }

            @Override
            public void onError() {
                // The wait flag stays true on error, so populateList will not show results for
                // this text; only the reload button changes.
                addNavListReload.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Searches streams with two criteria: one for the stream-name tag and one for the stream-URI
     * tag. Each is a regex that finds the query anywhere after the tag prefix; for query "abc" the
     * name tag is "regex:" plus the name prefix plus ".*abc.*". The query is inserted as typed.
     */
    private void streamsCall(String query) {



        CriteriaModel criteriaModelName = new CriteriaModel();
        criteriaModelName.getTags().add("regex:" + TagType.streamName.getPrefix() + ".*" + query + ".*");


        CriteriaModel criteriaModelUrl = new CriteriaModel();
        criteriaModelUrl.getTags().add("regex:" + TagType.streamUri.getPrefix() + ".*" + query + ".*");

        List<CriteriaModel> criteriaModels = new ArrayList<CriteriaModel>();
        criteriaModels.add(criteriaModelName);
        criteriaModels.add(criteriaModelUrl);

        StreamsComposer.getInstance().getStreamListByQuery(
                criteriaModels, query, false, SettingsProvider.getInstance().getLang(), new StreamsComposer.StreamsDataHandler() {
                    @Override
                    public void onHaveStreams(List<StreamModel> streamModels) {
                        // Same staleness check as in tagsCall, using the query exactly as sent.
                        if (!query.equals(addNavInput.getText().toString())) return;
                        waitStreamsLoading = false;
                        addNavListReload.setVisibility(View.GONE);
                        streamModelsResult = streamModels;
                        populateList();
                    }

                    @Override
                    public void onError() {
                        addNavListReload.setVisibility(View.VISIBLE);
                    }
                }, false);
    }



    /**
     * Both flags are raised before either request is sent, so even a reply delivered during the
     * call finds the other flag still set and does not show half the results.
     */
    private void makeStreamsAndTagsCall (String query) {
        waitTagsLoading = true;
        waitStreamsLoading = true;
        Logger.log("ffrraf  query="+query);
        streamsCall(query);
        tagsCall(query);
    }

    /**
     * Событие изменения списка фидов произошло - пере рендеринг
     */
    public void onEvent(FeedsListChangedEvent feedsListChangedEvent) {
        // Delivered by greenrobot EventBus through the onEvent naming convention. A rebuild is
        // needed because both modes hide entries that are already selected or already in feeds.
        populateList();
    }


    /**
     * Пересобирает элементы списка в зависимости от введённого текста.
     */
    private void populateList(){
        Logger.log("fotrla");
        // The adapter is created lazily on the first rebuild and bound to the list view once;
        // later rebuilds reuse it.
        if (addNavItemAdapter==null) {
            Logger.log("fotrla new AddNavItemAdapter");
            addNavItemAdapter = new AddNavItemAdapter(getContext(), addNavItemModels);
            addNavListView.setAdapter(addNavItemAdapter);
        }

        if (addNavItemModels!=null) {
            addNavItemModels.clear();
        } else  {
            addNavItemModels = new ArrayList<>();
            addNavItemAdapter.addNavItemModels = addNavItemModels;
        }

        // Empty input does not wait for the search flags. It adds a header, then one entry per
        // composed template that the user has not selected and that carries a lang tag equal to
        // the app language.
        if (addNavInput.getText().length()==0) {
                Logger.log("fotrla addNavInput.getText().length()==0");
            AddNavItemModel addNavItemModelDelim = new AddNavItemModel();
            addNavItemModelDelim.setType(AddNavItemModel.Type.DELIMITER);
            addNavItemModelDelim.setDelimiterText("или выберите тему:");
            addNavItemModelDelim.setFeedIdProvider(this);
            addNavItemModels.add(addNavItemModelDelim);

            for(Map.Entry<String, FeedTemplateModel> entry : FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().entrySet()) {
                FeedTemplateModel feedTemplateModel = entry.getValue();
                boolean isUserAlreadySelected = FeedTemplatesComposer.getInstance().isUserSelectedFeedTemplate(feedTemplateModel.getId());
                boolean isNiceLanguage = FeedTemplatesComposer.getInstance().containsTag(feedTemplateModel, TagType.lang, SettingsProvider.getInstance().getLang());

                Logger.log("opabrqt feedTemplateModel="+feedTemplateModel.getName());
                Logger.log("opabrqt isUserAlreadySelected="+isUserAlreadySelected);
                Logger.log("opabrqt isNiceLanguage="+isNiceLanguage);

                if (!isUserAlreadySelected && isNiceLanguage) {
                    Logger.log("fotrla feedTemplateModel="+feedTemplateModel.getName());

                    AddNavItemModel addNavItemModel = new AddNavItemModel();
                    addNavItemModel.setType(AddNavItemModel.Type.FEED_TEMPLATE);
                    addNavItemModel.setFeedTemplateModel(feedTemplateModel);

                    QueryModel queryModel = QueryModels.initQueryFromTemplate(addNavItemModel.getFeedTemplateModel());
                    addNavItemModel.setQueryModel(queryModel);

                    // Each entry gets its own new lists. The selected list holds the template's
                    // criteria ids filtered to enabled ones, and the full list holds every
                    // criteria id of the template.
                    List<String> selectedCriteriaIds = new ArrayList<>();
                    selectedCriteriaIds.addAll(CriteriasComposer.getInstance().filterOnlyEnabled(feedTemplateModel.getCriteriaIds()));

                    List<String> allCriteriaIds = new ArrayList<>();
                    allCriteriaIds.addAll(feedTemplateModel.getCriteriaIds());

                    addNavItemModel.setSelectedCriteriaIds(selectedCriteriaIds);
                    addNavItemModel.setAllCriteriaIds(allCriteriaIds);
                    addNavItemModel.setFeedIdProvider(this);

                    addNavItemModels.add(addNavItemModel);
                }
            }


        } else { // addNavInput.getText()>0
            // Text mode adds nothing until both replies for the current text are in. Then, in
            // order: up to two streams under a site header, an RSS entry for the raw input, a tag
            // header, the typed text as the current tag, and up to two suggested tags.
            if ((!waitTagsLoading)&&(!waitStreamsLoading))  {

                if ((streamModelsResult!=null)&&(streamModelsResult.size()>0)) {
                    AddNavItemModel addNavItemModelDelim = new AddNavItemModel();
                    addNavItemModelDelim.setType(AddNavItemModel.Type.DELIMITER);
                    addNavItemModelDelim.setDelimiterText("Выберите сайт:");
                    addNavItemModelDelim.setFeedIdProvider(this);
                    addNavItemModels.add(addNavItemModelDelim);

                    // The counter counts only streams actually added: after the second one, ++i
                    // gives 2 > 1 and the loop stops. Streams already in feeds are skipped without
                    // using up a slot.
                    int i = 0;
                    //стримы показываем только если их фид ещё не добавлен и их меньше 3 максимум
                    for (StreamModel streamModel : streamModelsResult) {
                       boolean isAddeed =  FeedComposer.getInstance().isStreamExistInFeeds(streamModel);
                        if (!isAddeed) {
                            AddNavItemModel addNavItemModel = new AddNavItemModel();
                            addNavItemModel.setType(AddNavItemModel.Type.STREAM);
                            addNavItemModel.setStreamModel(streamModel);
                            addNavItemModel.setFeedIdProvider(this);
                            addNavItemModels.add(addNavItemModel);

                            if (++i > 1)
                                break;

                        }
                    }
                }

                //[1] ищем ссылку
                AddNavItemModel addNavItemModetRss = new AddNavItemModel();
                addNavItemModetRss.setType(AddNavItemModel.Type.STREAM_RSS);
                addNavItemModetRss.setInput(addNavInput.getText().toString());
                addNavItemModetRss.setFeedIdProvider(this);
                addNavItemModels.add(addNavItemModetRss);

                //[2] выбор тега из существующих
                AddNavItemModel addNavItemModelDelim = new AddNavItemModel();
                addNavItemModelDelim.setType(AddNavItemModel.Type.DELIMITER);
                addNavItemModelDelim.setDelimiterText("Выберите тег:");
                addNavItemModelDelim.setFeedIdProvider(this);
                addNavItemModels.add(addNavItemModelDelim);


                //[3] выбор текущего тега
                AddNavItemModel addNavItemModelCurTag = new AddNavItemModel();
                addNavItemModelCurTag.setType(AddNavItemModel.Type.TAG_CURRENT);
                addNavItemModelCurTag.setTag(addNavInput.getText().toString());
                addNavItemModelCurTag.setFeedIdProvider(this);
                addNavItemModels.add(addNavItemModelCurTag);


                if ((tags!=null)&&(tags.size()>0)) {

                    int i=0;

                    for (String tag : tags) {

                        // This test depends only on the input text, not on the tag, so when a
                        // search feed already exists for the typed text, no suggestion is listed
                        // at all.
                        if (FeedComposer.getInstance().getExistingSearchFeedModelsBySearchtag(addNavInput.getText().toString()).size() == 0) {

                            // A suggestion equal to the typed text is skipped because the
                            // current-tag entry already shows it; as with streams, at most two are
                            // added.
                            if (!tag.equals(addNavInput.getText().toString())) {

                                AddNavItemModel addNavItemModelTag = new AddNavItemModel();
                                addNavItemModelTag.setType(AddNavItemModel.Type.TAG);
                                addNavItemModelTag.setTag(tag);
                                addNavItemModelTag.setFeedIdProvider(this);
                                addNavItemModels.add(addNavItemModelTag);

                                if (++i > 1)
                                    break;
                            }
                        }
                    }
                }

            }
        }
        // Runs in every branch, including text mode while waiting, when the cleared list leaves
        // the view with no rows.
        addNavItemAdapter.notifyDataSetChanged();
    }

    /**
     * Загружаются фид темплейты
     */
    private void loadFeedTemplates(){
        Logger.log("fotrla");
        // With no cached templates in online mode, the load is posted 3150 ms later on a Handler
        // tied to the calling thread's looper. In offline mode nothing is scheduled, and the list
        // stays empty until some later rebuild. Cached templates are shown at once.
        if (FeedTemplatesComposer.getInstance().getFeedTemplatesComposed().size()== 0){ // нет запомненных
            if (!SettingsProvider.getInstance().isOffLineMode()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            makeTemplatesCall();
                        }
                }, 3150);
            }
        } else {
            populateList();
        }
    }

    /**
     * Запрос загрузки фид темплейтов
     */
    private void makeTemplatesCall(){
        Logger.log("fotrla");
        // On success the list is rebuilt from the now-filled composer cache, and
        // UpdateFeedTemplatesDataEvent informs other subscribers. On failure only the reload
        // button is shown.
        FeedTemplatesComposer.getInstance().loadAllFeedTemplates(new FeedTemplatesComposer.FeedTemplatesDataHandler() {
            @Override
            public void onHaveFeedTemplates(List<FeedTemplateModel> feedTemplateModels) {
                feedTemplatesPopulated = true;
                addNavListReload.setVisibility(View.GONE);
                populateList();
                EventBus.getDefault().post(new UpdateFeedTemplatesDataEvent());
            }

            @Override
            public void onError() {
                feedTemplatesPopulated = false;
                addNavListReload.setVisibility(View.VISIBLE);
            }
        }, false, SettingsProvider.getInstance().getLang(), true);
    }

    @Override
    public void clearAll() {

        if (addNavItemModels!=null) {
            addNavItemModels.clear();
        }
        if (addNavItemAdapter!=null) {
            addNavItemAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new DeRegisterEventBusAddNavEvent());
        context = null;
        addNavItemModels = null;
        addNavItemAdapter = null;
    }

    public boolean isNeedRepopulate() {
        return needRepopulate;
    }

    public void setNeedRepopulate(boolean needRepopulate) {
        this.needRepopulate = needRepopulate;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
