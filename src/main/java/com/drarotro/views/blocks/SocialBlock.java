/*
 * Shows a voting and sharing strip for one article: an up-vote button, a score label, a share
 * button and, for moderators, controls that change a stored moderator vote count and ask for a
 * push dialog. setModel binds the block to an article and renders it from SocialComposer's cached
 * models. A click on the up button runs doVote, which animates the button while the vote is sent;
 * the score animates only after both the server reply and the button animation have finished, and
 * two flags track this. Blocks coordinate through the default EventBus: each registers in init and
 * stays subscribed until clearAll, and moderator changes and finished votes are broadcast so other
 * blocks re-render.
 */
package com.drarotro.views.blocks;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.SharerComposer;
import com.drarotro.composers.SocialComposer;
import com.drarotro.composers.UserComposer;
import com.drarotro.events.DisplayPushDialogEvent;
import com.drarotro.events.HaveUser;
import com.drarotro.events.UpdateModerVotesEvent;
import com.drarotro.events.UpdateModeratorVisualEvent;
import com.drarotro.events.VotedEvent;
import com.drarotro.models.ClientDocActModel;
import com.drarotro.models.DocActModel;
import com.drarotro.views.fragments.article.Clearable;

import de.greenrobot.event.EventBus;

/**
 * Implements Clearable so its owner can call clearAll to end the EventBus subscription that init
 * opens.
 */
public class SocialBlock extends RelativeLayout implements Clearable {

    /**
     * Picks the inflated layout in init; 2 is kept when the single-argument constructor is used or
     * the XML attribute is absent.
     */
    private int displaySize = 2;
    /**
     * Read from the XML attribute in the attribute constructor; the rest of this class never reads
     * it.
     */
    private boolean inverseMode = false;
    Context context;
    RelativeLayout socialBlockShare;
    Button socialMinusButt;
    Button socialPlusButt;
    Button socialPushButt;
    private RelativeLayout socialModerControlButt;
    ImageButton socialBlockShareButt;
    ImageButton socialBlockUpButt;
    TextView socialBlockScoreText;

    /**
     * True from an up-button click until the server replies, so this block ignores the VotedEvent
     * it posts itself.
     */
    boolean handledByHand = false;

    ValueAnimator animatorShare;

    /**
     * Server-side counts for the bound article; a zero vote-delta and zero up-count means the
     * score label is collapsed to width 0.
     */
    DocActModel docAct;
    /**
     * This client's own vote on the article; renderIt uses it to pick the up-button look, and the
     * click handler uses it to refuse a second up vote.
     */
    ClientDocActModel clientDocActModel;
    boolean animEnds = false;
    boolean queryEnds = false;

    /**
     * The same drawable serves both the neutral and the down-voted look of the up button.
     */
    Drawable drawableUpBlurred;
    Drawable drawableUp;

    /**
     * Set only by setModel; every click handler reads these ids, so setModel has to run before the
     * block is used.
     */
    private String articleId;
    private String imageId;
    private String youTubeId;
    private String feedId;
    int shareButtonDimenDp;

    /**
     * Keeps displaySize at 2 and inverseMode false, then inflates through init.
     */
    public SocialBlock(Context context) {
        super(context);

        this.context = context;

        // Both drawables are loaded once per block and reused by setUpVoted, setUpBlurred and
        // setUpNeitral.
        drawableUpBlurred = getResources().getDrawable(R.drawable.social_up_butt);
        drawableUp = getResources().getDrawable(R.drawable.social_up_voted_butt);

        init();
    }

    public SocialBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        drawableUpBlurred = getResources().getDrawable(R.drawable.social_up_butt);
        drawableUp = getResources().getDrawable(R.drawable.social_up_voted_butt);
        // Both attributes must be set before init(), because init picks the layout from
        // displaySize.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SocialBlock);
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SocialBlock_displaySize:
                    // The default 0 is never used here, because the loop only visits attributes
                    // present in the XML.
                    displaySize = a.getInt(R.styleable.SocialBlock_displaySize, 0);
                    break;
                case R.styleable.SocialBlock_inverseMode:
                    inverseMode = a.getBoolean(R.styleable.SocialBlock_inverseMode, false);
                    break;
            }
        }
        // TypedArray must be recycled once read; after this call its values can no longer be
        // fetched.
        a.recycle();

        init();
    }

    /**
     * Inflates the layout into this view, subscribes to the bus and wires every click handler; the
     * optional buttons get listeners only if the layout contains them.
     */
    public void init() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each of the values 1, 2 and 3 inflates the same horizontal small layout.
        switch (displaySize) {
            case 1:
                inflater.inflate(R.layout.social_block_horizontal_small, this, true);
                break;
            case 2:
                inflater.inflate(R.layout.social_block_horizontal_small, this, true);
                break;
            case 3:
                inflater.inflate(R.layout.social_block_horizontal_small, this, true);
                break;
        }

        // Registers on every init call, so the subscription lasts until clearAll unregisters it.
        EventBus.getDefault().register(this);

        socialBlockShare = (RelativeLayout) findViewById(R.id.socialBlockShare);
        socialModerControlButt = (RelativeLayout) findViewById(R.id.socialModerControlButt);
        socialBlockShareButt = (ImageButton) findViewById(R.id.socialBlockShareButt);
        socialBlockUpButt = (ImageButton) findViewById(R.id.socialBlockUpButt);
        socialBlockScoreText = (TextView) findViewById(R.id.socialBlockScoreText);
        socialMinusButt = (Button) findViewById(R.id.socialMinusButt);
        socialPlusButt = (Button) findViewById(R.id.socialPlusButt);
        socialPushButt = (Button) findViewById(R.id.socialPushButt);

        // The push dialog is opened elsewhere; this block only posts the article and feed ids of
        // its current model.
        if (socialPushButt != null) {
            socialPushButt.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    DisplayPushDialogEvent displayPushDialogEvent = new DisplayPushDialogEvent();
                    displayPushDialogEvent.setArticleId(articleId);
                    displayPushDialogEvent.setFeedId(feedId);

                    EventBus.getDefault().post(displayPushDialogEvent);
                }
            });
        }

        // Plus and minus change the one stored count shared by all blocks, then broadcast so each
        // block's reRenderModeratorVotes shows the new number on both buttons.
        if (socialPlusButt != null) {
            Logger.log("nodka navigatorPlusButt EXIST");
            socialPlusButt.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Logger.log("nodka CLICK");

                    // Example: a stored count of 3 becomes 4 here, and the next up vote from any
                    // block sends 4.
                    int curModeratorVotes = SettingsProvider.getInstance().getModeratorVotes();
                    SettingsProvider.getInstance().setModeratorVotes(curModeratorVotes + 1);

                    EventBus.getDefault().post(new UpdateModerVotesEvent());
                }
            });
        }

        if (socialMinusButt != null) {
            Logger.log("nodka navigatorMinusButt EXIST");
            socialMinusButt.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    Logger.log("nodka CLICK");

                    int curModeratorVotes = SettingsProvider.getInstance().getModeratorVotes();
                    SettingsProvider.getInstance().setModeratorVotes(curModeratorVotes - 1);

                    EventBus.getDefault().post(new UpdateModerVotesEvent());
                }
            });
        }

        // Flips the stored visual flag; every registered block then re-runs displayModer through
        // UpdateModeratorVisualEvent.
        socialModerControlButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                boolean curModerVisual = SettingsProvider.getInstance().isModeratorModeVisual();
                SettingsProvider.getInstance().setModeratorModeVisual(!curModerVisual);

                EventBus.getDefault().post(new UpdateModeratorVisualEvent());
            }
        });

        // The share target is chosen by priority: image id first, then YouTube id, then the bare
        // article.
        if (socialBlockShareButt != null) {
            socialBlockShareButt.setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {

                    if (imageId != null) {
                        // The cast needs the view's context to be an Activity; any other context
                        // throws ClassCastException.
                        SharerComposer.getInstance().shareImage(articleId, imageId,
                                (Activity) context);
                    } else if (youTubeId != null) {
                        SharerComposer.getInstance().shareYoutubeVideo(articleId, youTubeId,
                                (Activity) context);
                    } else {
                        SharerComposer.getInstance().shareArticle(articleId,
                                (Activity) context);
                    }
                }

            });
        }

        socialBlockUpButt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // A second up vote is refused only for an ordinary user; a moderator, or anyone
                // with moderator mode on, may vote up again.
                if (clientDocActModel != null && clientDocActModel.getVote() != null && clientDocActModel.getVote().equals(ClientDocActModel.VOTE_UP)
                        && !UserComposer.getInstance().getUserModel().isModerator()
                        && !SettingsProvider.getInstance().isModeratorMode()) {
                    Toast toast = Toast.makeText(context, "Нельзя плюсовать дважды!", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    handledByHand = true;

                    // The value sent as the vote is the stored moderator vote count, as set by the
                    // plus and minus buttons.
                    int curModerVote = SettingsProvider.getInstance().getModeratorVotes();

                    boolean imZero = false;
                    // Captured before the vote so doPostModelUpdateAnim knows the label starts
                    // collapsed and must widen rather than pulse.
                    if (docAct.getVoteDeltaCount() == 0 && docAct.getVoteUpCount() == 0) {
                        Logger.log("hdhoal AM ZERO");
                        imZero = true;
                    }

                    doVote(curModerVote, imZero);
                }
            }
        });
    }

    /**
     * Shows the three moderator buttons only when a user model exists, the user is a moderator or
     * moderator mode is on, and the visual flag is set; in every other case it hides them. The
     * check uses socialMinusButt, and the plus and push buttons are then used without their own
     * null checks.
     */
    private void displayModer() {
        Logger.log("boaodc");
        if (socialMinusButt != null) {
            Logger.log("boaodc NOT NULL");
            if(UserComposer.getInstance().getUserModel() != null){
                if ((UserComposer.getInstance().getUserModel().isModerator()
                        || SettingsProvider.getInstance().isModeratorMode())
                        && SettingsProvider.getInstance().isModeratorModeVisual())
                {
                    Logger.log("boaodc VISIBLE");
                    socialMinusButt.setVisibility(VISIBLE);
                    socialPlusButt.setVisibility(VISIBLE);
                    socialPushButt.setVisibility(VISIBLE);
                }else{
                    Logger.log("boaodc GONE");
                    socialMinusButt.setVisibility(GONE);
                    socialPlusButt.setVisibility(GONE);
                    socialPushButt.setVisibility(GONE);
                }
            }else{
                Logger.log("boaodc GONE NULL");
                socialMinusButt.setVisibility(GONE);
                socialPlusButt.setVisibility(GONE);
                socialPushButt.setVisibility(GONE);
            }
        }
    }

    /**
     * Both buttons show the same stored count, not separate plus and minus totals.
     */
    public void reRenderModeratorVotes() {
        if (socialMinusButt != null) {
            Logger.log("nodka navigatorMinusButt YESS");
            socialMinusButt.setText("" + SettingsProvider.getInstance().getModeratorVotes());
        }
        if (socialPlusButt != null) {
            Logger.log("nodka navigatorPlusButt YESS");
            socialPlusButt.setText("" + SettingsProvider.getInstance().getModeratorVotes());
        }
    }

    /**
     * EventBus methods named onEvent are subscribers for their parameter type; this one follows
     * changes made by any block's plus or minus button.
     */
    public void onEvent(UpdateModerVotesEvent updateModerVotesEvent) {
        Logger.log("gtyid updateModerVotesEvent");
        reRenderModeratorVotes();
    }

    public void onEvent(UpdateModeratorVisualEvent updateModeratorVisualEvent) {
        Logger.log("gtyid updateModerVotesEvent");
        displayModer();
        reRenderModeratorVotes();
    }

    /**
     * Received once a user model becomes available, so moderator controls can be shown or hidden
     * with the right role.
     */
    public void onEvent(HaveUser haveUser) {
        Logger.log("gtyid haveUser");
        displayModer();
        reRenderModeratorVotes();
    }

    /**
     * Keeps other blocks showing the same article in step after a vote made elsewhere. A block
     * that cast the vote itself ignores the event because handledByHand is set until its own
     * VotedEvent has been posted. updateModel runs before the animation, so wasVotedOnServer is
     * already true when the button animation ends.
     */
    public void onEvent(VotedEvent votedEvent) {
        Logger.log("nko");
        if (votedEvent.getArticleId().equals(articleId) && !handledByHand) {
            Logger.log("nko MMYYY!");

            // Reads docAct before updateModel replaces it, so the flag describes the score as it
            // was before the vote.
            boolean imZero = false;
            if (docAct.getVoteDeltaCount() == 0 && docAct.getVoteUpCount() == 0) {
                Logger.log("hdhoal AM ZERO");
                imZero = true;
            }

            // The server side is already done for a remote vote, so only this block's own button
            // animation is awaited.
            buttonUpAnimationFinished = false;
            updateModel(imZero);
            handleButtonsStates(votedEvent.getVote(), false, imZero);
        }
    }

    enum ButtType {
        UP,
        DOWN
    }

    ;

    /**
     * Runs two chained view animations on the button: when the first ends, the background is
     * switched to its new look, and when the second ends, the button half of the handshake is
     * marked done and the score step is tried.
     */
    public void startAnim(final View view, final ButtType buttType, final boolean selected, final boolean enableShareAnimation, final boolean imZero) {
        Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.voted_anim);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (buttType == ButtType.UP) {
                    if (selected) {
                        setUpVoted();
                    } else {
                        setUpBlurred();
                    }
                } else if (buttType == ButtType.DOWN) {
                    if (selected) {
                    }
                }

                Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.voted_anim_back);
                animationUp.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        Logger.log("jokk onAnimationEnd enableShareAnimation=" + enableShareAnimation);

                        if (enableShareAnimation) {
                        }

                        // Must be set before doPostModelUpdateAnim so that, if the server already
                        // replied, the score animates now.
                        buttonUpAnimationFinished = true;

                        doPostModelUpdateAnim(imZero);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });

                view.startAnimation(animationUp);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // Written here, but nothing in this class reads it.
                animEnds = false;
            }
        });


        view.startAnimation(animationDown);
    }

    /**
     * Starts the up-button animation that ends in the voted look; imZero is passed on to the score
     * step.
     */
    public void handleButtonsStates(int vote, boolean enableShareAnimation, boolean imZero) {
        startAnim(socialBlockUpButt, ButtType.UP, true, false, imZero);
    }

    public void doVote(final int vote, final boolean imZero) {
        // A new vote starts its own handshake; flags left from an earlier vote must not count.
        wasVotedOnServer = false;
        buttonUpAnimationFinished = false;
        handleButtonsStates(vote, true, imZero);

        // On error wasVotedOnServer stays false, so the score is never updated, although the
        // button has already animated to the voted state.
        SocialComposer.getInstance().setVote(articleId, vote, new SocialComposer.VoteResults() {

            // Order matters: updateModel sets the server flag and may start the score, then
            // VotedEvent is posted while handledByHand is still true, and the flag is cleared only
            // afterwards.
            public void onOk() {
                updateModel(imZero);
                doThanks();

                VotedEvent votedEvent = new VotedEvent();
                votedEvent.setArticleId(articleId);
                votedEvent.setVote(vote);


                // Sends the vote value as the analytics event value, labelled with the article's
                // title from ArticlesComposer.
                GA.getInstance().sendEvent(GA.UI_ACTIONS, "Vote clicked",
                        ArticlesComposer.getInstance().getArticle(articleId, "socail").getTitle(), (long) vote);

                EventBus.getDefault().post(votedEvent);
                handledByHand = false;
            }

            public void onError() {
                queryEnds = true;
                // Clearing the flag lets this block apply VotedEvents from other blocks again.
                handledByHand = false;
            }
        });
    }

    /**
     * Together with wasVotedOnServer this forms a handshake: whichever of the animation end and
     * the server reply comes second triggers the score animation.
     */
    private boolean buttonUpAnimationFinished;

    /**
     * Reloads both models after a vote so docAct holds the new counts that the score animation
     * displays.
     */
    public void updateModel(boolean imZero) {
        clientDocActModel = SocialComposer.getInstance().getClientDocAct(articleId);
        docAct = SocialComposer.getInstance().getDocAct(articleId);

        wasVotedOnServer = true;

        doPostModelUpdateAnim(imZero);
    }

    /**
     * Set by updateModel and cleared by doVote and setModel; one half of the handshake with
     * buttonUpAnimationFinished.
     */
    private boolean wasVotedOnServer;

    void doPostModelUpdateAnim(boolean imZero) {
        Logger.log("bnbal wasVotedOnServer=" + wasVotedOnServer + " buttonUpAnimationFinished=" + buttonUpAnimationFinished);
        // Example: the server replies first, so updateModel finds the animation unfinished and
        // does nothing; when the button animation ends, both flags are true and the score
        // animates.
        if (wasVotedOnServer && buttonUpAnimationFinished) {

            if (imZero) {
                // The new text is set at once because the label is at width 0 and only comes into
                // view as scoreCgangeAnimZero widens it.
                socialBlockScoreText.setText("" + docAct.getVoteDeltaCount());
                scoreCgangeAnimZero();
            } else {
                scoreCgangeAnim();
            }

        }
    }

    /**
     * The thank-you toast appears only once, because the stored flag is set before the toast is
     * shown.
     */
    public void doThanks() {
        if (!SettingsProvider.getInstance().isThanksForVoting()) {
            SettingsProvider.getInstance().setThanksForVoting(true);

            Toast toast = Toast.makeText(context, "Спасибо за ваш голос! Голосуя вы влияете на ранжирование статей в разделе \"популярное\"", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Binds the block to another article, which suits reused views: it resets the handshake and
     * hand-vote flags, cancels animations still running from the previous article, then renders
     * from the cached models.
     */
    public void setModel(String articleId, String imageId, String youTubeId, String feedId, boolean fadeAppearance) {
        this.articleId = articleId;
        this.imageId = imageId;
        this.feedId = feedId;
        this.youTubeId = youTubeId;

        wasVotedOnServer = false;
        buttonUpAnimationFinished = false;
        handledByHand = false;

        clientDocActModel = SocialComposer.getInstance().getClientDocAct(articleId);
        docAct = SocialComposer.getInstance().getDocAct(articleId);

        // Cancels before renderIt so an old animation does not overwrite the new article's button
        // look.
        if (socialBlockUpButt.getAnimation() != null) {
            socialBlockUpButt.getAnimation().cancel();
        }

        if (socialBlockShare != null && socialBlockShare.getAnimation() != null) {
            socialBlockShare.getAnimation().cancel();
        }

        renderIt();

        if (fadeAppearance) {
            fadeApperanceSocial();
        }
    }

    @SuppressLint("NewApi")
    public void setUpNeitral() {
        // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            socialBlockUpButt.setBackgroundDrawable(drawableUpBlurred);
        } else {
            socialBlockUpButt.setBackground(drawableUpBlurred);
        }
        // Alpha is reset to fully opaque each time the look changes.
        socialBlockUpButt.setAlpha(1.0f);
        socialBlockUpButt.invalidate();
    }

    @SuppressLint("NewApi")
    public void setUpVoted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            socialBlockUpButt.setBackgroundDrawable(drawableUp);
        } else {

            socialBlockUpButt.setBackground(drawableUp);
        }
        socialBlockUpButt.setAlpha(1.0f);
        socialBlockUpButt.invalidate();
    }

    @SuppressLint("NewApi")
    public void setUpBlurred() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            socialBlockUpButt.setBackgroundDrawable(drawableUpBlurred);
        } else {

            socialBlockUpButt.setBackground(drawableUpBlurred);
        }
        socialBlockUpButt.setAlpha(1.0f);
        socialBlockUpButt.invalidate();
    }

    /**
     * Applies the current models to the views; nothing is changed on the button or score when
     * clientDocActModel is null. It also assumes docAct is present whenever clientDocActModel is.
     */
    public void renderIt() {

        // Calls displayModer only when the moderator buttons should appear; hiding them is left to
        // the HaveUser and UpdateModeratorVisualEvent handlers.
        if(UserComposer.getInstance().getUserModel() != null){
            if ((UserComposer.getInstance().getUserModel().isModerator()
                    || SettingsProvider.getInstance().isModeratorMode())
                    && SettingsProvider.getInstance().isModeratorModeVisual())
            {
                displayModer();
                reRenderModeratorVotes();
            }
        }

        if (clientDocActModel != null) {
            // An up vote gives the voted look, a down vote gives the blurred look, and no vote
            // gives the neutral look, which uses the same drawable.
            if (clientDocActModel.getVote() != null && clientDocActModel.getVote().equals(
                    ClientDocActModel.VOTE_UP)) {
                setUpVoted();
            } else if (clientDocActModel.getVote() != null
                    && clientDocActModel.getVote().equals(ClientDocActModel.VOTE_DOWN)) {
                setUpBlurred();
            } else {
                setUpNeitral();
            }

            // With no votes at all the score label is collapsed to width 0; otherwise it gets the
            // fixed width from Helper.pxFromDp(40).
            if (docAct.getVoteDeltaCount() == 0 && docAct.getVoteUpCount() == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) socialBlockScoreText.getLayoutParams();

                params.width = 0;

                socialBlockScoreText.setLayoutParams(params);
            } else {
                int toWdt = (int) Helper.pxFromDp(40, context);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) socialBlockScoreText.getLayoutParams();

                params.width = toWdt;

                socialBlockScoreText.setLayoutParams(params);
            }

            // The label always shows the vote delta, even when its width is 0.
            socialBlockScoreText.setText(""
                    + docAct.getVoteDeltaCount());

            Logger.log("nmod docAct=" + docAct + " docAct.getVoteUpCount()=" + docAct.getVoteUpCount() + " docAct.getVoteDeltaCount=" + docAct.getVoteDeltaCount());

        }
    }

    /**
     * Widens the score label from its current width to Helper.pxFromDp(40) over 350 ms by
     * rewriting its layout width on every frame; it is used when the label started collapsed.
     */
    public void scoreCgangeAnimZero() {
        Logger.log("hdhoal");

        // Normally 0, because renderIt collapsed the label for an article with no votes.
        final int wdt = socialBlockScoreText.getLayoutParams().width;
        final int toWdt = (int) Helper.pxFromDp(40, context);

        if (socialBlockScoreText != null) {
            ValueAnimator animatorScoreHolder = ValueAnimator.ofInt(wdt, toWdt);
            animatorScoreHolder.setDuration(350);
            animatorScoreHolder.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) socialBlockScoreText.getLayoutParams();

                    params.width = (Integer) animation.getAnimatedValue();

                    Logger.log("hdhoal animation.getAnimatedValue()=" + animation.getAnimatedValue());

                    socialBlockScoreText.setLayoutParams(params);
                }
            });
            animatorScoreHolder.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator arg0) {
                }

                public void onAnimationRepeat(Animator arg0) {
                }

                public void onAnimationEnd(Animator arg0) {
                }

                public void onAnimationCancel(Animator arg0) {
                }
            });
            animatorScoreHolder.start();
        }
    }

    /**
     * Pulses the label with the same pair of animations as the button and swaps in the new delta
     * between them, so the number changes mid-pulse.
     */
    public void scoreCgangeAnim() {
        Logger.log("hdhoal");

        Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.voted_anim);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {


                Logger.log("hdhoal onAnimationEnd docAct.getVoteDeltaCount()=" + docAct.getVoteDeltaCount());
                socialBlockScoreText.setText("" + docAct.getVoteDeltaCount());

                Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.voted_anim_back);
                animationUp.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        Logger.log("hdhoal onAnimationEnd 2");

                        // Scale is set back to 1 after the second animation so the label keeps its
                        // normal size.
                        socialBlockScoreText.setScaleX(1f);
                        socialBlockScoreText.setScaleY(1f);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        Logger.log("hdhoal onAnimationStart 2");
                    }
                });

                socialBlockScoreText.startAnimation(animationUp);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                Logger.log("hdhoal onAnimationStart");

                animEnds = false;
            }
        });


        socialBlockScoreText.startAnimation(animationDown);
    }

    /**
     * Plays the appear animation on the whole block; alpha is forced to 1 at the end so the block
     * stays fully visible afterwards.
     */
    public void fadeApperanceSocial() {
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.article_social_appear);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                setAlpha(1.0f);
            }
        });

        startAnimation(animation);
    }

    @Override
	public void clearAll() {
        Logger.log("rtafa");
        // Ends the subscription that init opened; after this the block no longer receives vote or
        // moderator events.
        EventBus.getDefault().unregister(this);
	}
}
