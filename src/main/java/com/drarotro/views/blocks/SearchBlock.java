/*
 * Builds a compound search box whose attributes, read in the constructor, pick one of two layouts
 * and set the hint, the button text and whether a fast-add button shows; init then wires the child
 * views. Typing toggles the search and clear buttons and refreshes the shared suggestion adapter
 * through populateSuggestsArray, while focus or a tap on the field opens the drop-down. The icon,
 * the search button and the keyboard Go action all close the keyboard and drop-down, clear focus
 * and call doSearch, which posts a SearchEvent on the default EventBus only for non-empty text.
 * The fast-add button instead turns the current text into a one-criterion feed and hands it to
 * FeedComposer.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.SuggestsComposer;
import com.drarotro.enums.TagType;
import com.drarotro.events.SearchEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.views.customs.CustomAutoCompleteTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchBlock extends RelativeLayout {

    /**
     * 1 selects the small layout and 2 the big one; only attrsProcessor changes it.
     */
    int displaySize = 1;
    /**
     * Both texts stay null unless the matching attribute is set; init passes them straight to
     * setHint and setText.
     */
    String hintText;
    String buttonText;

    CustomAutoCompleteTextView searchBlockSearch;
    ImageButton searchBlockIcon;
    Button searchBlockButt;

    /**
     * Shown only when enableFastAdd is true; otherwise it is gone but still has its click
     * listener.
     */
    Button searchBlockFastAdd;


    /**
     * One adapter instance is bound to the field in init; populateSuggestsArray clears and refills
     * it in place, so the drop-down shows new data without a new adapter being set.
     */
    ArrayAdapter suggestsAdapter;
    Context context;
    ImageButton clearTextSearchBlock;

    /**
     * Stays false unless the enableFastAdd attribute is present and true.
     */
    boolean enableFastAdd;

    /**
     * Without attributes the view takes the default small size, with no hint or button text.
     */
    public SearchBlock(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Attributes are read before init so the layout choice and texts are known when the children
     * are inflated.
     */
    public SearchBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        attrsProcessor(attrs);
        init();
    }

    /**
     * Same order as the two-argument constructor; defStyle reaches only the superclass, because
     * attrsProcessor reads attrs without it.
     */
    public SearchBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        attrsProcessor(attrs);
        init();
    }

    /**
     * Must run before init(), which reads displaySize, hintText, buttonText and enableFastAdd.
     */
    private void attrsProcessor(AttributeSet attrs) {
        // getIndexCount and getIndex cover only attributes actually set, so the fields for absent
        // attributes keep their defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchBlock);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SearchBlock_displaySize:
                    // The default of 1 applies if the attribute is present but unreadable. If the
                    // attribute is absent, displaySize keeps its default of 1.
                    displaySize = a.getInt(R.styleable.SearchBlock_displaySize, 1);
                    break;
                case R.styleable.SearchBlock_hint:
                    hintText = a.getString(R.styleable.SearchBlock_hint);
                    break;
                case R.styleable.SearchBlock_buttonText:
                    buttonText = a.getString(R.styleable.SearchBlock_buttonText);
                    break;
                case R.styleable.SearchBlock_enableFastAdd:
                    enableFastAdd = a.getBoolean(R.styleable.SearchBlock_enableFastAdd, false);
                    break;
            }
        }
        // recycle hands the TypedArray back to the framework; it must not be read after this.
        a.recycle();
    }

    enum ButtType {
        UP,
        DOWN
    }

    /**
     * Runs from every constructor after the attributes are read; each call inflates the layout
     * again and creates a new adapter.
     */
    public void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only values 1 and 2 inflate a layout. With any other value nothing is inflated, and the
        // findViewById calls below return null.
        switch (displaySize) {
            case 1: {
                // attachToRoot true makes the inflated children descendants of this view, which is
                // why findViewById on this view finds them below.
                inflater.inflate(R.layout.search_block, this, true);
                break;
            }
            case 2: {
                inflater.inflate(R.layout.search_block_big, this, true);
                break;
            }
        }
        // Created before any listener exists, so populateSuggestsArray never runs against a null
        // adapter.
        suggestsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
        searchBlockSearch = (CustomAutoCompleteTextView) findViewById(R.id.searchBlockSearch);
        searchBlockButt = (Button) findViewById(R.id.searchBlockButt);
        searchBlockIcon = (ImageButton) findViewById(R.id.searchBlockIcon);
        clearTextSearchBlock = (ImageButton) findViewById(R.id.clearTextSearchBlock);
        searchBlockFastAdd = (Button) findViewById(R.id.searchBlockFastAdd);


        // A null buttonText leaves the button empty and a null hintText leaves the field with no
        // hint.
        searchBlockButt.setText(buttonText);
        searchBlockSearch.setHint(hintText);
        searchBlockSearch.setAdapter(suggestsAdapter);
        // Both buttons start hidden; the TextWatcher below shows them once the text is non-empty
        // and hides them when it is emptied.
        searchBlockButt.setVisibility(GONE);
        clearTextSearchBlock.setVisibility(GONE);



        if (enableFastAdd) {
            searchBlockFastAdd.setVisibility(VISIBLE);
        } else {
            searchBlockFastAdd.setVisibility(GONE);
        }

        // Uses the current text, even when it is empty, as a single search tag in one criterion,
        // wraps that in one criteria feed and asks FeedComposer to add it; only the success
        // callback shows a toast, and the failure callback does nothing.
        searchBlockFastAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CriteriaModel criteriaModel = new CriteriaModel();
                criteriaModel.getTags().add(TagType.newTag(TagType.search, searchBlockSearch.getText().toString()));

                List<CriteriaModel> criteriaModels = new ArrayList<>();
                criteriaModels.add(criteriaModel);
                FeedModel feedModel = FeedComposer.getInstance().initCriteriaFeed(criteriaModels,
                        null, null, null);
                List<FeedModel> criteriaFeedModels = new ArrayList<>();
                criteriaFeedModels.add(feedModel);

                FeedComposer.getInstance().generateFeedsFromTemplatesAdd(null, null, null, criteriaFeedModels, null, true
                        , new FeedComposer.HaveFeedsApiResults() {
                            @Override
                            public void onApiResultOk(List<FeedModel> feedModels) {
                                try {
                                    Toast toast =  Toast.makeText(context, "Feed is added to you feed tabs", Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e){

                                }
                            }

                            @Override
                            public void onApiResultFail() {

                            }
                        });
            }
        });

        // setText("") fires the TextWatcher, which already hides both buttons and loads the fixed
        // empty-input suggestions; the two setVisibility calls at the end hide the buttons once
        // more.
        clearTextSearchBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBlockSearch.setText("");
                searchBlockSearch.clearFocus();
                // Posted rather than called directly, so the dismissal runs on a later pass of the
                // UI thread, after this click handler returns.
                searchBlockSearch.post(new Runnable() {
                    public void run() {
                        searchBlockSearch.dismissDropDown();
                    }
                });
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBlockSearch.getWindowToken(), 0);
                searchBlockButt.setVisibility(GONE);
                clearTextSearchBlock.setVisibility(GONE);
            }
        });
        // The icon and the search button share searchButtClickHandler, so both behave the same.
        searchBlockIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtClickHandler();
            }
        });
        searchBlockButt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtClickHandler();
            }
        });
        // Only IME_ACTION_GO is consumed; returning false for any other action lets the editor
        // apply its own default handling.
        searchBlockSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBlockSearch.getWindowToken(), 0);
                    searchBlockSearch.post(new Runnable() {
                        public void run() {
                            searchBlockSearch.dismissDropDown();
                        }
                    });
                    searchBlockSearch.clearFocus();
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
        // A tap on a field that already has focus causes no focus change, so this listener
        // refreshes the suggestions and opens the list itself in that case.
        searchBlockSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("nollal onClick");

                populateSuggestsArray(searchBlockSearch.getText().toString());
                searchBlockSearch.showDropDown();
            }
        });
        searchBlockSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.log("nollal onFocusChange hasFocus=" + hasFocus);
                if (hasFocus) {
                    Logger.log("nollal hasFocus");
                    if (context != null) {
                        populateSuggestsArray(searchBlockSearch.getText().toString());
                        try {
                            // Posted so showDropDown runs after this focus callback has returned.
                            searchBlockSearch.post(new Runnable() {
                                public void run() {
                                    searchBlockSearch.showDropDown();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
        searchBlockSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, including setText from the clear button, and starts one
            // suggestion lookup per change; with fast typing, stale replies are dropped by
            // populateSuggestsArray.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    searchBlockButt.setVisibility(VISIBLE);
                    clearTextSearchBlock.setVisibility(VISIBLE);
                }else{
                    searchBlockButt.setVisibility(GONE);
                    clearTextSearchBlock.setVisibility(GONE);
                }
                // Concatenating with an empty string turns the CharSequence into a String.
                populateSuggestsArray("" + s);
            }
        });
    }

    /**
     * Unlike the Go action, this hides the keyboard through the application window token with
     * HIDE_NOT_ALWAYS, which leaves up a keyboard that was shown with SHOW_FORCED.
     */
    public void searchButtClickHandler() {
        searchBlockSearch.post(new Runnable() {
            public void run() {
                searchBlockSearch.dismissDropDown();
            }
        });
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBlockSearch.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        searchBlockSearch.clearFocus();
        doSearch();
    }

    /**
     * Text is not trimmed: a field holding only spaces has non-zero length and is posted, while an
     * empty field posts nothing. Subscribers get the text as typed, not the lowercased form used
     * for suggestions.
     */
    public void doSearch() {
        SearchEvent searchEvent = new SearchEvent();
        String searchText = searchBlockSearch.getText().toString();
        if (searchText.length() > 0) {
            Logger.log("nollal searchText=" + searchText);
            searchEvent.setSearchString(searchText);
            EventBus.getDefault().post(searchEvent);
        }
    }

    /**
     * Input is lowercased before querying. Empty input shows a fixed local list without any call.
     * Otherwise the adapter is replaced asynchronously on success or emptied on error; a reply for
     * text that has since changed is dropped, so an older query never overwrites a newer one.
     */
    public void populateSuggestsArray(String curInput) {
        // toLowerCase without a Locale uses the device's default locale.
        final String query = curInput.toLowerCase();
        if (query.length() == 0) {
            suggestsAdapter.clear();
            suggestsAdapter.add("Вера Брежнева");
            suggestsAdapter.add("android приложения");
            suggestsAdapter.add("селфи");
        } else {
            SuggestsComposer.getInstance().getSuggestsByQuery(query, new SuggestsComposer.SuggestsDataHandler() {
                @Override
                public void onHaveSuggests(List<String> suggests) {
                    // Both sides are lowercased, so a reply for a query typed as "Abc" still
                    // applies while the field shows "ABC".
                    if (!query.equals(searchBlockSearch.getText().toString().toLowerCase())) return;
                    suggestsAdapter.clear();
                    suggestsAdapter.addAll(suggests);
                }

                @Override
                public void onError() {
                    // An error clears the list even when the text has changed since, unlike the
                    // success path, which checks the text first.
                    suggestsAdapter.clear();
                }
            });
        }
    }
}
