/*
 * A row view for one criteria within an add-nav template entry. It shows the criteria name and a
 * checkbox that mirrors whether the criteria id is in a selection list the caller passes in.
 * Checking or unchecking edits that list in place and posts UpdateAddNavCriteriasEvent with the
 * template id; clicking the row toggles the checkbox through the same listener. The goto button
 * posts a ShowFeedEvent for a stream criteria built from the name, and the menu button opens
 * MainMenuView in a popup.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.events.UpdateAddNavCriteriasEvent;
import com.drarotro.models.CriteriaModel;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class AddNavCriteriaItemRenderer extends LinearLayout {

    /**
     * Computed once in the constructor from whether the criteria id is in the given list; stays
     * false when criteriaModel or the list is null.
     */
    boolean selected;

    Button navigatorCriteriaItemMenu;

    /**
     * The caller's list, stored by reference and changed in place by the checkbox, so the caller
     * sees every add and remove.
     */
    List<String> selectedCriteriasIds;

    android.widget.CheckBox checkBox;

    Button navigatorCriteriaItemGoto;

    android.widget.TextView criteriaName;

    Context context;

    CriteriaModel criteriaModel;

    /**
     * Carried only so that UpdateAddNavCriteriasEvent tells listeners which template's selection
     * changed.
     */
    String feedTemplateId;

    /**
     * The fields and selected are set before init, because init reads context, criteriaModel and
     * selected.
     */
    public AddNavCriteriaItemRenderer(Context context, CriteriaModel criteriaModel, List<String> selectedCriteriasIds, String feedTemplateId) {
        super(context);
        this.selectedCriteriasIds = selectedCriteriasIds;
        this.feedTemplateId = feedTemplateId;
        Logger.log("boad");
        if ((criteriaModel!=null) && (selectedCriteriasIds!=null)) {
            if (selectedCriteriasIds.indexOf(criteriaModel.getId())!=-1) {
                this.selected = true;
            } else {
                this.selected = false;
            }
        }
        this.context = context;
        this.criteriaModel = criteriaModel;
        init();
    }



    /**
     * Builds an enabled criteria whose name and only tag are the stream-name tag made from this
     * criteria's name, then posts it in a stream-rooted criteria ShowFeedEvent. Needs a non-null
     * criteriaModel; the goto button that calls it is wired only when one exists.
     */
    public void createFeed () {
        String tag = TagType.newTag (TagType.streamName, criteriaModel.getName());
        CriteriaModel criteriaModel_TagStream = new CriteriaModel();
        criteriaModel_TagStream.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
        criteriaModel_TagStream.setCreated(new Date());
        criteriaModel_TagStream.setName(tag);
        criteriaModel_TagStream.getTags().add(tag);

        ShowFeedEvent showFeedEvent = new ShowFeedEvent();
        showFeedEvent.setCriteriaFeed(true);
        showFeedEvent.setFeedRoots(FeedRoots.STREAM);
        showFeedEvent.getCriteriaModels().add(criteriaModel_TagStream);

        EventBus.getDefault().post(showFeedEvent);
    }


    public void init() {




        Logger.log("boad 1");

        LayoutInflater layoutInflater
                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root and attached, so the lookups that follow find the row's
        // child views.
        layoutInflater.inflate(R.layout.addnav_criteria_item_renderer, this, true);







        Logger.log("boad2 ");


        navigatorCriteriaItemGoto = (Button) findViewById(R.id.navigatorCriteriaItemGoto);
        navigatorCriteriaItemMenu = (Button) findViewById(R.id.navigatorCriteriaItemMenu);
        criteriaName = (android.widget.TextView)findViewById(R.id.navigatorCriteriaItemName);
        checkBox = (android.widget.CheckBox) findViewById(R.id.navigatorCriteriaItemCheckBox);


        // With a null criteriaModel the row is inflated but stays blank and gets no click
        // handlers.
        if (criteriaModel!=null) {

            criteriaName.setText(criteriaModel.getName());
            // The initial check state is set before the change listener is attached below, so it
            // neither posts an event nor touches the list.
            if (selected) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            //обработчик главного меню
            navigatorCriteriaItemMenu.setOnClickListener
                    (new View.OnClickListener() {
                        public void onClick(final View v) {
                            final MainMenuView mainMenu = new MainMenuView(getContext());
                            Logger.log("hoaplcbv 1 mainMenuView h="+mainMenu.getMeasuredHeight());
                            // The popup is first built around the menu button, then its content is
                            // replaced with the menu view. Measuring with UNSPECIFIED gives the
                            // menu's natural size, which sets the popup size before it drops down
                            // under the button.
                            final PopupWindow popUp = new PopupWindow(navigatorCriteriaItemMenu, LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT, true);
                            mainMenu.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                            Logger.log("hoaplcbv 11 mainMenuView h="+mainMenu.getMeasuredHeight());
                            Logger.log("hoaplcbv 11 mainMenuView w="+mainMenu.getMeasuredWidth());

                            popUp.setContentView(mainMenu);

                            Logger.log("hoaplcbv 111 mainMenuView h="+mainMenu.getMeasuredHeight());
                            popUp.setOutsideTouchable(true);
                            popUp.setFocusable(true);
                            popUp.setClippingEnabled(true);
                            popUp.setTouchable(true);
                            // PopupWindow on older Android versions dismisses on an outside touch
                            // only when it has a background, so an empty ColorDrawable is set.
                            popUp.setBackgroundDrawable(new ColorDrawable());
                            popUp.setWidth(mainMenu.getMeasuredWidth());
                            popUp.setHeight(mainMenu.getMeasuredHeight());
                            popUp.showAsDropDown(navigatorCriteriaItemMenu);

                            Logger.log("hoaplcbv onGlobalLayout 2 mainMenuView h="+mainMenu.getMeasuredHeight());

                            final ViewTreeObserver observer= mainMenu.getViewTreeObserver();
                            // The listener only logs the laid-out height and removes itself after
                            // the first layout pass. The older removal method is used below Jelly
                            // Bean because removeOnGlobalLayoutListener exists only from API 16.
                            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {

                                    Logger.log("hoaplcbv onGlobalLayout mainMenuView h="+mainMenu.getHeight());

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mainMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        mainMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                }
                            });
                        }
                    });


            //обработчик в фид
            navigatorCriteriaItemGoto.setOnClickListener
                    (new View.OnClickListener() {
                        public void onClick(final View v) {
                            createFeed();
                        }
                    });

            //по клику на строке
            setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // setChecked fires the change listener whenever the state flips, so a
                            // row click updates the list and posts the event just like tapping the
                            // checkbox.
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                            }

                        }
                    });

            // по клику checkbox
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The indexOf checks keep the id in the list at most once and skip removal
                    // when it is absent. The event is posted on every change, with this template's
                    // id.
                    if (isChecked) {
                        if (selectedCriteriasIds.indexOf(criteriaModel.getId())==-1) {
                            selectedCriteriasIds.add(criteriaModel.getId());
                        }
                    } else {
                        if (selectedCriteriasIds.indexOf(criteriaModel.getId())!=-1) {
                            selectedCriteriasIds.remove(criteriaModel.getId());
                        }
                    }
                    EventBus.getDefault().post(new UpdateAddNavCriteriasEvent(feedTemplateId));
                }
            });
        }
    }


}
