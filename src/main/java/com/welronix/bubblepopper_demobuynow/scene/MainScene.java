/*
 * Builds and runs the game's title screen and hands off to its menus. The constructor lays out a
 * gradient backdrop, bubble overlays, a title and buttons, all placed from the "ui.MainScene"
 * layout dictionary, and starts a self-rescheduling chain that floats decorative bubbles the
 * player can pop. Button taps arrive in buttonClicked, which either changes sound state, opens an
 * external target, or swaps in a menu container. gotoNewMenuFromTitleScreen, replaceMenu and
 * revertToMainScreen share one wipe: the new view slides in while a foam sprite crosses the
 * screen, and scene interaction is off for MENU_WIPE_TIME. The menuContainer field is null exactly
 * while the title screen is showing, and every transition path checks it to choose its branch.
 */
package com.welronix.bubblepopper_demobuynow.scene;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Analytics;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.dialog.PromptView;
import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.game.GameBoard;
import com.welronix.bubblepopper_demobuynow.game.action.AtlasSpriteAnimation;
import com.welronix.bubblepopper_demobuynow.game.statistics.Statistics;
import com.welronix.bubblepopper_demobuynow.menu.HelpMenu;
import com.welronix.bubblepopper_demobuynow.menu.LeaderboardsMenu;
import com.welronix.bubblepopper_demobuynow.menu.SetupGameMenu;
import com.welronix.bubblepopper_demobuynow.menuview.ABPMenuContainer;
import com.welronix.bubblepopper_demobuynow.menuview.GradientView;
import com.welronix.bubblepopper_demobuynow.menuview.InfoMenuContainer;
import com.welronix.bubblepopper_demobuynow.menuview.LeaderboardMenuContainer;
import com.welronix.bubblepopper_demobuynow.menuview.SetupGameMenuContainer;
import com.welronix.bubblepopper_demobuynow.util.Sound;
import com.welronix.marketing.AdView;
import com.welronix.marketingsauron.inbox.AlertNumber;
import com.welronix.marketingsauron.inbox.InboxManager;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.system.purchasing.Purchase;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Notification;
import com.welronix.util.NotificationCenter;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.util.Vector;

public class MainScene extends Scene implements Button.Listener {

    /**
     * Tag values tell buttonClicked which button fired, since every button created here reports to
     * this scene as its single listener.
     */
    public static final int    LEADERBOARD_TAG                    = 0;
    public static final int    INFO_TAG                           = 1;
    public static final int    SOUND_ON_TAG                       = 2;
    public static final int    SOUND_OFF_TAG                      = 3;
    public static final int    BACK_TAG                           = 4;
    public static final int    MORE_GAMES_TAG                     = 5;
    public static final int    BUY_NOW_TAG                        = 6;
    public static final int    FACEBOOK_TAG                       = 7;
    public static final int    TWITTER_TAG                        = 8;
    public static final int    CONCRETE_TAG                       = 9;
    public static final int    PLAY_TAG                           = 10;
    public static final int    RESUME_TAG                         = 11;
    public static final int    NEWGAME_TAG                        = 12;
    public static final int    EXIT_TAG                           = 13;
    public static final float  SCORES_PERCENT                     = 1.0f;
    public static final float  INFO_PERCENT                       = 0.30208334f;
    public static final float  SETUP_PERCENT                      = 1.0f;
    /**
     * Passed to the main GradientView along with the three main background colors.
     */
    public static final float  MAIN_PERCENT                       = 80.0f / 480.0f;
    /**
     * Extra seconds the foam sprite keeps moving after the MENU_WIPE_TIME slide, before it is
     * removed.
     */
    public static final float  FOAM_EXTRA_TIME                    = 0.05f;
    /**
     * Length of each menu wipe, and also how long scene interaction stays disabled during it.
     */
    public static final float  MENU_WIPE_TIME                     = 0.4f;
    public static final RGBAColor MAIN_BACKGROUND_TOP_COLOR   = new RGBAColor(0.3764705882352941f, 0.6705882352941176f, 0.8235294117647058f,
                                                                        1.0f);
    public static final RGBAColor MAIN_BACKGROUND_MIDDLE_COLOR = new RGBAColor(0.43137254901960786f, 0.8705882352941177f,
                                                                         0.9725490196078431f, 1.0f);
    public static final RGBAColor MAIN_BACKGROUND_BOTTOM_COLOR = new RGBAColor(0.20392156862745098f, 0.43529411764705883f,
                                                                         0.7490196078431373f, 1.0f);
    public static final RGBAColor INFO_BACKGROUND_TOP_COLOR    = new RGBAColor(0.9921568627450981f, 0.2980392156862745f, 0.6f, 1.0f);
    public static final RGBAColor INFO_BACKGROUND_MIDDLE_COLOR = new RGBAColor(0.9803921568627451f, 0.47058823529411764f,
                                                                         0.6901960784313725f, 1.0f);
    public static final RGBAColor INFO_BACKGROUND_BOTTOM_COLOR = new RGBAColor(0.7843137254901961f, 0.26666666666666666f,
                                                                         0.2901960784313726f, 1.0f);
    public static final RGBAColor SCORES_BACKGROUND_TOP_COLOR  = new RGBAColor(1.0f, 0.8862745098039215f, 0.11372549019607843f, 1.0f);
    public static final RGBAColor SCORES_BACKGROUND_MIDDLE_COLOR    = new RGBAColor(1.0f, 0.6313725490196078f, 0.24705882352941178f,
                                                                              1.0f);
    public static final RGBAColor SCORES_BACKGROUND_BOTTOM_COLOR    = new RGBAColor(1.0f, 0.6313725490196078f, 0.24705882352941178f,
                                                                              1.0f);
    public static final RGBAColor SETUP_BACKGROUND_TOP_COLOR   = new RGBAColor(0.10980392156862745f, 0.5333333333333333f, 1.0f, 1.0f);
    public static final RGBAColor SETUP_BACKGROUND_MIDDLE_COLOR = new RGBAColor(0.24705882352941178f, 0.8745098039215686f, 1.0f, 1.0f);
    public static final RGBAColor SETUP_BACKGROUND_BOTTOM_COLOR = new RGBAColor(0.24705882352941178f, 0.8745098039215686f, 1.0f, 1.0f);
    /**
     * Shared scratch points used to build move targets and touch locations, so they are
     * overwritten by the next use; nothing may keep relying on their contents across calls.
     */
    private static Point          tempPoint                     = new Point.Int(0, 0);
    private static Point tempPoint2 = new Point.Int(0, 0);

    private Sprite         foamSeparator;
    /**
     * The menu container now on screen, or null while the title screen is shown; escapePressed and
     * buttonClicked branch on this.
     */
    private ABPMenuContainer menuContainer;
    /**
     * Left-side buttons that animateButtonsIn and animateButtonsOut show and hide together; only
     * buttons created with visible true are added.
     */
    private Vector<Button> currentButtons;
    private Button         playButton;
    private Button         resumeButton;
    private Button         newGameButton;
    private Button         backButton;
    private Button         buyButton;
    private Button         exitButton;
    private Button         soundOnButton;
    private Button         soundOffButton;
    private View           mainScreenContent;
    /**
     * Layout targets kept so the play, resume and new-game buttons can be moved back after their
     * PLAY animation or a return from a menu.
     */
    private Point          playPos;
    private Point          resumePos;
    private Point          newGamePos;
    /**
     * Scale for the left-side buttons, read from layout; a zero value is replaced by 1.
     */
    private float          leftButtonsScale;
    private Sprite         leftBubbles;
    private Sprite         rightBubbles;
    private Sprite         bottomBubbles;
    /**
     * Layout offset added to the bottom overlay's resting Y; both the constructor and
     * revertToMainScreen use it to compute the same position.
     */
    private int            bottomBubblesYOffset;
    private AtlasSpriteGroup bubblesGroup;
    /**
     * Y the play button sinks to, and the Y resume and new-game start from, when PLAY reveals the
     * resume choice.
     */
    private int            inBubblesY;
    /**
     * Resting position of the more-games button after its width shift, reused as the move target
     * when the title screen returns.
     */
    private Point          mcgPos;
    private Button         mcgButton;
    private Button         nonEnglishBuyButton;
    private Point          nonEnglishBuyPos;
    /**
     * Leaderboard page opened by the leaderboard button; set through setDefaultHighScoresPage, and
     * used only when the list name is non-null.
     */
    private byte              defaultLeaderboardsGameType;
    private byte              defaultLeaderboardsDifficulty;
    private String            defaultLeaderboardsListName;
    private int               defaultLeaderboardsFinalPlace;
    private long              defaultLeaderboardsScore;
    private View              socialButtonsView;
    private AdView adView;

    /**
     * Content must be built before music starts; the music file is set and then played right away.
     */
    public MainScene() {
        addMainContent();
        Sound.setMusic("mainz.ogg");        
        Sound.playMusic();
    }

    @Override
    public boolean escapePressed(KeyEvent event) {
        // Back is ignored while the scene is disabled during a wipe; with a menu open, the menu
        // handles it only if its own interaction is on, otherwise the key is reported as
        // unhandled.
        if (this.isInteractionEnabled()) {
            if (menuContainer != null) {
                if (menuContainer.isInteractionEnabled()) {
                    // With only one menu on the stack, popping would leave an empty container, so
                    // the whole title screen is restored instead.
                    if (menuContainer.getMenuStackSize() == 1) {
                        revertToMainScreen(true);
                    } else {
                        menuContainer.popMenu(true);
                    }
                    return true;
                }
            } else {
                // With no menu open the key goes to the base Scene handling.
                return super.escapePressed(event);
            }
        }
        return false;
    }

    /**
     * Order matters: overlays and decorations are placed and added first, then buttons, so buttons
     * added later draw above them; the bubble spawner starts last.
     */
    private void addMainContent() {
        Analytics.logEvent("Main Menu");

        mainScreenContent = new View();
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.MainScene", false);

        leftButtonsScale = dict.getFloat("leftButtonsScale");
        if (leftButtonsScale == 0) {
            leftButtonsScale = 1.0f;
        }

        View background = new GradientView(MAIN_PERCENT, MAIN_BACKGROUND_TOP_COLOR, MAIN_BACKGROUND_MIDDLE_COLOR, MAIN_BACKGROUND_BOTTOM_COLOR);

        leftBubbles = new Sprite("left_overlay.ctx");
        rightBubbles = new Sprite("right_overlay.ctx");
        bottomBubbles = new Sprite("bottom_overlay.ctx");
        // The social strip exists only when the app is not in its isClean mode; it fills the
        // screen from the layout's bottomBubblesHeightForSocial value down to the bottom edge.
        if (!ABPApp.getABPApp().isClean()) {
            socialButtonsView = new View();
            socialButtonsView.setRect(0, dict.getInt("bottomBubblesHeightForSocial"), Director.screenSize.width, Director.screenSize.height-dict.getInt("bottomBubblesHeightForSocial"));
        }

        Sprite titleNode = new Sprite("abp_title.ctx");

        leftBubbles.setX(-dict.getInt("leftOverlayXOffset"));
        bottomBubblesYOffset = dict.getInt("bottomBubblesYOffset");
        // The right overlay rests against the screen's right edge, shifted by rightOverlayXOffset;
        // revertToMainScreen and setNewAdView recompute this same X.
        rightBubbles.setX((Director.screenSize.width - rightBubbles.getWidth()) + dict.getInt("rightOverlayXOffset"));
        bottomBubbles.setX((Director.screenSize.width / 2) - (bottomBubbles.getWidth() / 2));
        // The bottom overlay sits flush with the screen bottom and is then moved by
        // bottomBubblesYOffset; e.g. on a 480 high screen with a 100 high sprite and offset 10 it
        // lands at y=390.
        bottomBubbles.setY(Director.screenSize.height - bottomBubbles.getHeight() + bottomBubblesYOffset);

        // The title is centered horizontally and nudged by mainTitleOffset; its Y defaults to 10
        // when mainTitleOffsetY is absent.
        titleNode.setPosition(((Director.screenSize.width / 2) - (titleNode.getWidth() / 2)) + dict.getInt("mainTitleOffset"),
                dict.getInt("mainTitleOffsetY", 10));

        mainScreenContent.addChild(background);

        mainScreenContent.addChild(titleNode);

        addChild(mainScreenContent);
        addChild(leftBubbles);
        addChild(rightBubbles);
        addChild(bottomBubbles);
        if(socialButtonsView != null) {
            addChild(socialButtonsView);
        }
        
        // Widens the bottom overlay by bottomBubblesXExtra pixels in total; the anchor is moved to
        // the middle only while the X scale is set, then reset. Example: extra 40 on a 400 wide
        // sprite gives 40 / 400 + 1 = 1.1.
        if (dict.getInt("bottomBubblesXExtra") != 0) {
            float scale = dict.getInt("bottomBubblesXExtra") / bottomBubbles.getWidthf() + 1.0f;
            bottomBubbles.setAnchorPoint(0.5f, 0);
            bottomBubbles.setScaleX(scale);
            bottomBubbles.setAnchorPoint(0, 0);
        }

        currentButtons = new Vector<Button>();
        createButton("ui.Button.MainLeaderboard", "leaderboardPos", dict, MainScene.LEADERBOARD_TAG, true, leftButtonsScale);
        createButton("ui.Button.MainInfo", "infoPos", dict, MainScene.INFO_TAG, true, leftButtonsScale);
        // Sound counts as on when either effects or music are enabled.
        boolean soundsEnabled = getSoundsEnabled();
        boolean hasSound = ABPApp.getABPApp().hasSound();
        // On the exit-button layout the sound toggle gets its own position and is added directly,
        // leaving backPos to the exit button.
        if (shouldUseExitButton()) {
            if (hasSound) {
                soundOnButton = createButton("ui.Button.MainSoundOn", "soundPosNoMCG", dict, MainScene.SOUND_ON_TAG, false, leftButtonsScale);
                soundOffButton = createButton("ui.Button.MainSoundOff", "soundPosNoMCG", dict, MainScene.SOUND_OFF_TAG, false, leftButtonsScale);
                if (soundsEnabled) {
                    addChild(soundOnButton);
                } else {
                    addChild(soundOffButton);
                }
            }
            exitButton = createButton("ui.Button.MainExit", "backPos", dict, MainScene.EXIT_TAG, false, leftButtonsScale);
            addChild(exitButton);
        } else {
            // Otherwise the sound toggle shares backPos with the back button. Creating it with the
            // matching visibility adds the correct one to the scene, and the removals then keep
            // both out of currentButtons, so the back-button methods manage it instead.
            if (hasSound) {
                soundOnButton = createButton("ui.Button.MainSoundOn", "backPos", dict, MainScene.SOUND_ON_TAG, soundsEnabled, leftButtonsScale);
                soundOffButton = createButton("ui.Button.MainSoundOff", "backPos", dict, MainScene.SOUND_OFF_TAG, !soundsEnabled, leftButtonsScale);
                currentButtons.removeElement(soundOnButton);
                currentButtons.removeElement(soundOffButton);
            }
        }
        backButton = createButton("ui.Button.MainBack", "backPos", dict, MainScene.BACK_TAG, false, leftButtonsScale);
        ABPApp app = ABPApp.getABPApp();
        // The buy button appears only for English builds that show ads and can sell, either
        // through in-app billing or a buy-now URL.
        if (app.isEnglish && app.shouldShowAds() && (Purchase.sharedInstance().isBillingSupported() || app.buyNowURL != null)) {
            buyButton = createButton("ui.Button.MainBuyNow", "buyNowPos", dict, MainScene.BUY_NOW_TAG, false, 1.0f);
            // The button lives inside the right overlay, so its layout X is shifted left by the
            // extra screen width; e.g. a 854 wide screen with an 800 wide layout moves it 54
            // pixels left.
            buyButton.setX(buyButton.getX() - (Director.screenSize.width - ABPApp.layoutDisplaySize.width));
            rightBubbles.addChild(buyButton);
            rightBubbles.setInteractionEnabled(true);
            // When ads are removed, the notification center calls removeBuyNowButton by name on
            // this scene.
            NotificationCenter.getDefaultCenter().addObserver(this, "removeBuyNowButton", "adsRemoved", null);
        }

        if (socialButtonsView != null) {
            Button facebookButton = createButton("ui.Button.MainFacebook", "facebookPos", dict, MainScene.FACEBOOK_TAG, false, 1.0f);
            Button twitterButton = createButton("ui.Button.MainTwitter", "twitterPos", dict, MainScene.TWITTER_TAG, false, 1.0f);
            Button concreteButton = createButton("ui.Button.MainConcrete", "concretePos", dict, MainScene.CONCRETE_TAG, false, 1.0f);
            // Social buttons are centered by shifting them half the extra screen width; on an 854
            // wide screen with an 800 wide layout each moves 27 pixels left.
            int socialButtonXAdjust = (Director.screenSize.width - ABPApp.layoutDisplaySize.width) / 2;
            facebookButton.setX(facebookButton.getX() - socialButtonXAdjust);
            twitterButton.setX(twitterButton.getX() - socialButtonXAdjust);
            concreteButton.setX(concreteButton.getX() - socialButtonXAdjust);
            socialButtonsView.addChild(facebookButton);
            socialButtonsView.addChild(twitterButton);
            socialButtonsView.addChild(concreteButton);
            // The unread-count badge is attached to the inbox button at its right edge, then moved
            // by the layout's alertOffset, which defaults to 0,0.
            if (shouldShowInbox()) {
                AlertNumber alertNumber = new AlertNumber();
                concreteButton.addChild(alertNumber);
                alertNumber.setAnchorPoint(0.75f, 0.25f);
                alertNumber.setPosition(concreteButton.getWidth(), 0);
                alertNumber.setAnchorPoint(0.0f, 0.0f);
                Point alertOffset = dict.getPoint("alertOffset", 0, 0);
                alertNumber.setPosition(alertNumber.getX() + alertOffset.getX(),
                        alertNumber.getY() + alertOffset.getY());
            }
        }
        
        if (ABPApp.getABPApp().isMCG()) {
            // Non-English builds reuse the DemoNo template and set the title from the MCG_STR
            // string.
            mcgButton = createButton(ABPApp.getABPApp().isEnglish ? "ui.Button.MainMoreGames" : "ui.Button.DemoNo", "moreGamesPos",
                    dict, MainScene.MORE_GAMES_TAG, false, 1.0f, true);
            if (!ABPApp.getABPApp().isEnglish) {
                mcgButton.setTitle(Strings.getString("MCG_STR"));
            }
            addChild(mcgButton);
            mcgButton.setAnchorPoint(0, 0);
            // The layout point is shifted by the extra screen width, like the buy button, and kept
            // in mcgPos as the return target.
            mcgPos = dict.getPoint("moreGamesPos");
            mcgPos.setX(mcgPos.getX() - (Director.screenSize.width - ABPApp.layoutDisplaySize.width));
            mcgButton.setPosition(mcgPos);
        }
        // Demo builds in other languages get a separate buy button with the same BUY_NOW_TAG, so
        // buttonClicked treats both alike.
        if (ABPApp.getABPApp().isDemo() && !ABPApp.getABPApp().isEnglish) {
            nonEnglishBuyButton = createButton("ui.Button.DemoNo", "buyNowPos", dict, MainScene.BUY_NOW_TAG, false, 1.0f, true);
            nonEnglishBuyButton.setTitle(Strings.getString("BUY_NOW_STR"));
            addChild(nonEnglishBuyButton);
            nonEnglishBuyButton.setAnchorPoint(0, 0);
            nonEnglishBuyPos = dict.getPoint("buyNowPos");
        }

        playButton = createButton("ui.Button.MainPlay", "playPos", dict, MainScene.PLAY_TAG, false, 1.0f, true);
        mainScreenContent.addChild(playButton);

        resumeButton = createButton("ui.Button.ResumeGame", "resumePos", dict, MainScene.RESUME_TAG, false, 1.0f, true);
        mainScreenContent.addChild(resumeButton);

        newGameButton = createButton("ui.Button.NewGame", "newGamePos", dict, MainScene.NEWGAME_TAG, false, 1.0f, true);
        mainScreenContent.addChild(newGameButton);

        // Resume and new game stay hidden until PLAY is tapped while a saved game board exists.
        resumeButton.visible = false;
        newGameButton.visible = false;

        playPos = dict.getPoint("playPos");
        resumePos = dict.getPoint("resumePos");
        newGamePos = dict.getPoint("newGamePos");

        playButton.setPosition(playPos);
        resumeButton.setPosition(resumePos);
        newGameButton.setPosition(newGamePos);
        inBubblesY = dict.getInt("inBubblesY");

        // The foam sprite is only built here; the transition methods add it, animate it across the
        // screen and remove it. Its anchor is centered horizontally and it is stretched 1.2 times
        // wide so it covers the screen edges during the wipe.
        foamSeparator = new Sprite("foam_divider.ctx");
        foamSeparator.setAnchorPoint(0.5f, 0);
        foamSeparator.setX(foamSeparator.getWidth() / 2);
        foamSeparator.setScaleX(1.2f);

        bubblesGroup = new AtlasSpriteGroup("bubbles_atlas.atlas");
        addChild(bubblesGroup);
        // First spawn waits a random 0 to 4 seconds; each spawnBubble call schedules the next, so
        // the chain runs as long as the scene runs its actions.
        addAction(new SequenceAction(new WaitAction(ABPApp.rand.nextFloat() * 4), new CallFunctionAction(new Runnable(){

            public void run() {
                spawnBubble();
            }
        })));
    }

    private boolean getSoundsEnabled() {
        return Sound.getSoundFXEnabled() || Sound.getMusicEnabled();
    }

    // Invoked by the notification center on "adsRemoved"
    @SuppressWarnings("unused")
    void removeBuyNowButton(Notification notification) {
        // Both buy buttons may exist or be null depending on build flags; each is detached and
        // cleared so a repeat notification does nothing.
        if(buyButton != null) {
            buyButton.removeFromParent();
            buyButton = null;
        }
        if(nonEnglishBuyButton != null) {
            nonEnglishBuyButton.removeFromParent();
            nonEnglishBuyButton = null;
        }
    }

    private boolean shouldUseExitButton() {
        // Only a non-MCG build on a screen of exactly 1024 by 600 gets the exit button.
        return !ABPApp.getABPApp().isMCG() && (Director.screenSize.width == 1024) && (Director.screenSize.height == 600);
    }
    
    private boolean shouldShowInbox() {
        // The inbox needs isSauron() to be true and a screen of at least 480 by 320.
        return ABPApp.getABPApp().isSauron() && (Director.screenSize.getHeight() >= 320) && (Director.screenSize.getWidth() >= 480);
    }

    /**
     * Each bubble starts just below the bottom edge at a random X, passes a random X at mid-height
     * and ends above the top edge, then removes itself. nextFloat is below 1, so the scale is 0.5
     * up to 1.5, the start delay is under 0.5 s and the travel time is 1.5 up to 2.5 s.
     */
    private void spawnBubble() {
        final AtlasSprite bubble = new AtlasSprite("basic_bubble.png", bubblesGroup);
        float scale = ABPApp.rand.nextFloat() + 0.5f;
        int startX = ABPApp.rand.nextInt(getWidth());
        int midX = ABPApp.rand.nextInt(getWidth());
        int endX = ABPApp.rand.nextInt(getWidth());

        bubble.setScale(scale);
        bubble.setPosition(startX, getHeight());

        float startBubbleWaitTime = ABPApp.rand.nextFloat() / 2.0f;
        float bubbleTravelTime = ABPApp.rand.nextFloat() + 1.5f;
        // The scratch points are filled just before MoveAction takes them; the end Y is the
        // negative bubble height so the bubble is fully off screen before removal.
        tempPoint.set(midX, getHeight() / 2);
        tempPoint2.set(endX, -bubble.getHeight());
        bubble.addAction(new SequenceAction(
                new WaitAction(startBubbleWaitTime), 
                new MoveAction(
                        bubbleTravelTime, 
                        bubble, 
                        tempPoint,
                        tempPoint2, 
                        false), 
                new CommonAction.RemoveFromParentAction(bubble)));
        // Reschedules itself after another 0 to 4 seconds, keeping a single spawn chain alive.
        addAction(new SequenceAction(new WaitAction(ABPApp.rand.nextFloat() * 4), new CallFunctionAction(new Runnable(){

            public void run() {
                spawnBubble();
            }
        })));
    }

    @Override
    public boolean touchEvent(TouchEvent.Touch[] touches, final TouchEvent event) {
        // Touches go to buttons and child views first; only an unhandled touch of type 0 can pop a
        // bubble.
        if (!super.touchEvent(touches, event)) {
            if (event.getType() == 0) {
                // The location is written into tempPoint, so nothing in this pass may reuse
                // tempPoint before iteration ends.
                final Point location = touches[0].getLocationInView(this, tempPoint);

                bubblesGroup.iterateNodes(new Node.NodeIterator(){

                    public int iterateNode(Node node) {
                        if (node instanceof AtlasSprite) {
                            AtlasSprite bubble = (AtlasSprite) node;

                            // Popped bubbles are disabled below, so a bubble already playing its
                            // pop cannot be hit again.
                            if (bubble.isInteractionEnabled()) {
                                // The hit area reaches one bubble size before the bubble's origin
                                // and two after it, three times the bubble in each axis. Example:
                                // a bubble at x=100 with width 20 accepts touches from x=80 to
                                // x=140.
                                if ((location.getX() >= bubble.getX() - bubble.getWidth())
                                        && (location.getY() >= bubble.getY() - bubble.getHeight())
                                        && (location.getX() <= bubble.getX() + bubble.getWidth() * 2)
                                        && (location.getY() <= bubble.getY() + bubble.getHeight() * 2)) {
                                    // pop bubble
                                    int x = bubble.getX();
                                    int y = bubble.getY();
                                    // Cancelling stops the float and its scheduled removal; the
                                    // position is then reapplied so the pop plays where the bubble
                                    // was hit.
                                    bubble.cancelAllActions();
                                    bubble.setPosition(x, y);

                                    // Pop frames play every 0.1 s while a separate sequence
                                    // removes the sprite after Bubble.POP_TIME.
                                    bubble.addAction(new AtlasSpriteAnimation(0.1f, bubble, Bubble.POP_FRAMES));
                                    bubble.addAction(new SequenceAction(new WaitAction(Bubble.POP_TIME), new CommonAction.RemoveFromParentAction(bubble)));
                                    if (!ABPApp.isNoHardwareBackDevice()) {
                                        // Picks one of five pop sounds, pop1z.ogg to pop5z.ogg;
                                        // devices without a hardware back key always play
                                        // pop3z.ogg.
                                        Sound.getSoundNamed("pop" + (ABPApp.rand.nextInt(5) + 1) + "z.ogg").play();
                                    } else {
                                        Sound.getSoundNamed("pop3z.ogg").play();
                                    }

                                    bubble.setInteractionEnabled(false);
                                    Statistics.addMainScreenBubble();
                                    // stop iterating after the first popped bubble
                                    return -1;
                                }
                            }
                        }
                        // A miss or a non-bubble node lets iteration go on.
                        return 0;
                    }
                });
                // Any touch that reached the bubble check is reported handled, even when no bubble
                // was hit.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean trackballEvent(TrackballEvent message) {
        // Trackball input is always left unhandled by this scene.
        return false;
    }

    /**
     * Shorthand that creates a button without the non-English darkening.
     */
    private Button createButton(String templateName, String positionLookup, LayoutDictionary dict, int tag, boolean visible, float scale) {
        return createButton(templateName, positionLookup, dict, tag, visible, scale, false);
    }

    private Button createButton(String templateName, String positionLookup, LayoutDictionary dict, int tag, boolean visible, float scale, boolean nonEnglishDarken) {
        // Darkening is passed to DarkenButton only when nonEnglishDarken is set and the app is not
        // English; nonEnglishDarkenButton is still applied for any build when the flag is set.
        Button button = new DarkenButton(templateName, true, !ABPApp.getABPApp().isEnglish && nonEnglishDarken);
        if (nonEnglishDarken) {
            ABPApp.nonEnglishDarkenButton(button);
        }
        button.setPosition(dict.getPoint(positionLookup));
        button.addListener(this);
        button.tag = tag;
        // Only buttons created visible are added to the scene and tracked in currentButtons; the
        // rest must be added by the caller.
        if (visible) {
            addChild(button);
            currentButtons.addElement(button);
        }
        // The anchor and scale are set after the layout position, centering the button on anchor
        // 0.5 and sizing it by the given scale.
        button.setAnchorPoint(0.5f, 0.5f);
        button.setScale(scale, scale);
        return button;
    }

    /**
     * Restores the left-side buttons, staggered by list index when animated, then swaps the back
     * button for the exit and sound buttons.
     */
    private void animateButtonsIn(boolean animate, float scale) {
        for (int index = 0; index < currentButtons.size(); index++) {
            Button button = currentButtons.elementAt(index);
            if(animate) {
                animateIn(button, index, scale);
            } else {
                addChild(button);
                button.setScale(scale, scale);
            }
        }
        // The back button must go whenever the left buttons come back, since both occupy the same
        // title-screen role.
        animateBackButtonOut(animate, scale);
    }

    /**
     * Mirror of animateButtonsIn: hides the left buttons, staggered by index, then brings in the
     * back button.
     */
    private void animateButtonsOut(boolean animate, float scale) {
        for (int index = 0; index < currentButtons.size(); index++) {
            Button button = currentButtons.elementAt(index);
            if (animate) {
                animateOut(button, index, scale);
            } else {
                removeChild(button);
            }
        }
        animateBackButtonIn(animate, scale);
    }

    /**
     * Hides the exit and sound buttons right away (order 0) and grows the back button after 0.4 s
     * (order 4), so the outgoing button shrinks before the incoming one appears at the same spot.
     */
    private void animateBackButtonIn(boolean animate, float scale) {
        if(shouldUseExitButton()) {
            if (animate) {
                animateOut(exitButton, 0, scale);
            } else {
                removeChild(exitButton);
            }
        }
        // soundOnButton is non-null only when the app has sound; which of the pair is showing
        // follows the current sound state.
        if(soundOnButton != null) {
            if(getSoundsEnabled()) {
                if(animate) {
                    animateOut(soundOnButton, 0, scale);
                } else {
                    removeChild(soundOnButton);
                }
            } else {
                if(animate) {
                    animateOut(soundOffButton, 0, scale);
                } else {
                    removeChild(soundOffButton);
                }
            }
        }
        if (animate) {
            animateIn(backButton, 4, scale);
        } else {
            backButton.setScale(scale,scale);
            addChild(backButton);
        }
    }

    /**
     * Reverse of animateBackButtonIn: grows the exit and current sound button after 0.4 s and
     * shrinks the back button at once.
     */
    private void animateBackButtonOut(boolean animate, float scale) {
        if(shouldUseExitButton()) {
            if(animate) {
                animateIn(exitButton, 4, scale);
            } else {
                exitButton.setScale(scale,scale);
                addChild(exitButton);
            }
        }
        if(soundOnButton != null) {
            if(getSoundsEnabled()) {
                if(animate) {
                    animateIn(soundOnButton, 4, scale);
                } else {
                    soundOnButton.setScale(scale, scale);
                    addChild(soundOnButton);
                }
            } else {
                if(animate) {
                    animateIn(soundOffButton, 4, scale);
                } else {
                    soundOffButton.setScale(scale, scale);
                    addChild(soundOffButton);
                }
            }
        }
        if(animate) {
            animateOut(backButton, 0, scale);
        } else {
            removeChild(backButton);
        }
    }

    /**
     * Adds the button at scale 0 so it stays invisible during the stagger delay of order times 0.1
     * s, then plays three scale steps through ABPApp.SCALE_VALUES_TO_ONE multiplied by the target
     * scale. The time array needs three entries and the value array four. Example: order 4 waits
     * 0.4 s.
     */
    private void animateIn(Button button, int order, float scale) {
        float[] scaleTime = ABPApp.SCALE_TIME_SLOWER;
        float[] scaleValues = ABPApp.SCALE_VALUES_TO_ONE;
        addChild(button);
        button.setScale(0, 0);
        button.addAction(new SequenceAction(
                new WaitAction(order * 0.1f), 
                new ScaleAction(
                        scaleTime[0], 
                        button, 
                        scaleValues[0] * scale, 
                        scaleValues[1] * scale), 
                new ScaleAction(
                        scaleTime[1], 
                        button, 
                        scaleValues[1] * scale, 
                        scaleValues[2] * scale),
                new ScaleAction(
                        scaleTime[2], 
                        button,
                        scaleValues[2] * scale, 
                        scaleValues[3] * scale)));
    }

    /**
     * Starts from the full target scale, waits order times 0.1 s, shrinks through the three steps
     * of SCALE_VALUES_TO_ZERO and then removes the button from its parent, so callers need not
     * remove it.
     */
    private void animateOut(Button button, int order, float scale) {
        float[] scaleTime = ABPApp.SCALE_TIME_FASTER;
        float[] scaleValues = ABPApp.SCALE_VALUES_TO_ZERO;
        button.setScale(scale, scale);
        button.addAction(new SequenceAction(
                new WaitAction(order * 0.1f), 
                new ScaleAction(
                        scaleTime[0], 
                        button, 
                        scaleValues[0] * scale, 
                        scaleValues[1] * scale), 
                new ScaleAction(
                        scaleTime[1], 
                        button, 
                        scaleValues[1] * scale, 
                        scaleValues[2] * scale), 
                new ScaleAction(
                        scaleTime[2], 
                        button, 
                        scaleValues[2] * scale, 
                        scaleValues[3] * scale), 
                new CommonAction.RemoveFromParentAction(button)));
    }

    /**
     * Opens the first menu over the title screen: the container slides up from below while the
     * title content slides off the top, and side decorations leave the screen.
     */
    private void gotoNewMenuFromTitleScreen(ABPMenuContainer menuContainer, Menu menu, boolean animate) {
        animateBackButtonIn(animate, leftButtonsScale);
        this.menuContainer = menuContainer;
        this.menuContainer.pushMenu(menu, false);
        addChild(this.menuContainer);
        foamSeparator.cancelAllActions();
        addChild(foamSeparator);
        // Sending foam, then title content, then the container to the back leaves the container
        // rearmost and the foam above both, so the foam hides the seam between them.
        sendChildToBack(foamSeparator);
        sendChildToBack(mainScreenContent);
        sendChildToBack(this.menuContainer);
        if(animate) {
            // Starting the container one foam-sixth below the screen keeps its top edge hidden
            // under the foam as it rises.
            this.menuContainer.setY(Director.screenSize.height + foamSeparator.getHeight() / 6);
            tempPoint.set(0, 0);
            this.menuContainer.addAction(new MoveAction(MENU_WIPE_TIME, this.menuContainer, tempPoint));
            tempPoint.set(0, -Director.screenSize.height);
            // The title content moves up by a full screen height, and its visibility is changed
            // when the move ends.
            mainScreenContent.addAction(new SequenceAction(new MoveAction(MENU_WIPE_TIME, mainScreenContent, tempPoint), new CommonAction.ChangeVisibilityAction(
                    mainScreenContent)));
            tempPoint.set(bottomBubbles.getX(), Director.screenSize.height);
            bottomBubbles.addAction(new SequenceAction(new MoveAction(0.16f, bottomBubbles, tempPoint), new CommonAction.ChangeVisibilityAction(
                    bottomBubbles)));
            if(socialButtonsView != null) {
                tempPoint.set(socialButtonsView.getX(), Director.screenSize.height);
                socialButtonsView.addAction(new SequenceAction(new MoveAction(0.08f, socialButtonsView, tempPoint), new CommonAction.ChangeVisibilityAction(
                        socialButtonsView)));
            }
            tempPoint.set(Director.screenSize.width, rightBubbles.getY());
            rightBubbles.addAction(new SequenceAction(new MoveAction(0.16f, rightBubbles, tempPoint), new CommonAction.ChangeVisibilityAction(
                    rightBubbles)));
            // The foam starts with its center at the bottom edge, crosses to two thirds of its
            // height above the top in MENU_WIPE_TIME, then to twice its height above the top in
            // FOAM_EXTRA_TIME, then is removed. Example: foam 60 high on a 480 high screen goes
            // from y=450 to -40, then to -120.
            foamSeparator.setPosition(Director.screenSize.width / 2, Director.screenSize.height - (foamSeparator.getHeight() / 2));
            tempPoint.set(foamSeparator.getX(), -(foamSeparator.getHeight() * 2) / 3);
            tempPoint2.set(foamSeparator.getX(), -(foamSeparator.getHeight() * 2));
            foamSeparator.addAction(new SequenceAction(new MoveAction(
                    MENU_WIPE_TIME,
                    foamSeparator, 
                    tempPoint), new MoveAction(
                    FOAM_EXTRA_TIME, 
                    foamSeparator, 
                    tempPoint2), new CommonAction.RemoveFromParentAction(
                    foamSeparator)));
            if (mcgButton != null) {
                tempPoint.set(mcgButton.getX(), Director.screenSize.height);
                mcgButton.addAction(new SequenceAction(new MoveAction(0.08f, mcgButton, tempPoint), new CommonAction.ChangeVisibilityAction(
                        mcgButton)));
            }
            if (nonEnglishBuyButton != null) {
                tempPoint.set(nonEnglishBuyButton.getX(), Director.screenSize.height);
                nonEnglishBuyButton.addAction(new SequenceAction(new MoveAction(0.08f, nonEnglishBuyButton, tempPoint), new CommonAction.ChangeVisibilityAction(
                        nonEnglishBuyButton)));
            }
            // Scene input stays off until the wipe ends; ChangeEnabledAction on this scene brings
            // it back after MENU_WIPE_TIME.
            setInteractionEnabled(false);
            addAction(new SequenceAction(new WaitAction(MENU_WIPE_TIME), new CommonAction.ChangeEnabledAction(this)));
        } else {
            // Without animation every element is put directly where the animated path leaves it
            // and hidden, and the foam is detached.
            this.mainScreenContent.setY(-Director.screenSize.height);
            this.mainScreenContent.visible = false;
            this.bottomBubbles.setY(Director.screenSize.height);
            this.bottomBubbles.visible = false;
            if (this.socialButtonsView != null) {
                this.socialButtonsView.setY(Director.screenSize.height);
                this.socialButtonsView.visible = false;
            }
            this.rightBubbles.setX(Director.screenSize.width);
            this.rightBubbles.visible = false;
            if(mcgButton != null) {
                mcgButton.setY(Director.screenSize.height);
                mcgButton.visible = false;
            }
            if(nonEnglishBuyButton != null) {
                nonEnglishBuyButton.setY(Director.screenSize.height);
                nonEnglishBuyButton.visible = false;
            }
            removeChild(foamSeparator);
        }
        // Setup menus also hide the left-side buttons; other menus only swap in the back button.
        if (menu instanceof SetupGameMenu) {
            animateButtonsOut(animate, leftButtonsScale);
        } else {
            animateBackButtonIn(animate, leftButtonsScale);
        }
    }

    /**
     * Swaps one open menu for another: the new container rises from below while the old one slides
     * off the top and is removed. The title-screen elements and left buttons are left as they are.
     */
    private void replaceMenu(ABPMenuContainer menuContainer, Menu menu, boolean animate) {
        ABPMenuContainer oldMenuContainer = this.menuContainer;
        // Leaving the info menu runs its checkForCheats step first.
        if(oldMenuContainer instanceof InfoMenuContainer) {
            ((InfoMenuContainer)this.menuContainer).checkForCheats();
        }
        this.menuContainer = menuContainer;
        this.menuContainer.pushMenu(menu, false);
        addChild(this.menuContainer);
        foamSeparator.cancelAllActions();
        addChild(foamSeparator);
        sendChildToBack(foamSeparator);
        // Layering puts the new container rearmost, the old container above it and the foam on
        // top.
        sendChildToBack(oldMenuContainer);
        sendChildToBack(this.menuContainer);
        if(animate) {
            this.menuContainer.setY(Director.screenSize.height + foamSeparator.getHeight() / 6);
            tempPoint.set(0, 0);
            this.menuContainer.addAction(new MoveAction(MENU_WIPE_TIME, this.menuContainer, tempPoint));
            tempPoint.set(0, -Director.screenSize.height);
            oldMenuContainer.addAction(new SequenceAction(new MoveAction(MENU_WIPE_TIME, oldMenuContainer, tempPoint), new CommonAction.RemoveFromParentAction(
                    oldMenuContainer)));
            foamSeparator.setPosition(Director.screenSize.width / 2, Director.screenSize.height - (foamSeparator.getHeight() / 2));
            tempPoint.set(foamSeparator.getX(), -(foamSeparator.getHeight() * 2) / 3);
            tempPoint2.set(foamSeparator.getX(), -(foamSeparator.getHeight() * 2));
            foamSeparator.addAction(new SequenceAction(new MoveAction(
                    MENU_WIPE_TIME,
                    foamSeparator, 
                    tempPoint), new MoveAction(
                    FOAM_EXTRA_TIME, 
                    foamSeparator, 
                    tempPoint2), new CommonAction.RemoveFromParentAction(
                    foamSeparator)));
            setInteractionEnabled(false);
            addAction(new SequenceAction(new WaitAction(MENU_WIPE_TIME), new CommonAction.ChangeEnabledAction(this)));
            // The old container is clipped to its own bounds while it slides away.
            oldMenuContainer.setClippingEnabled(true);
            oldMenuContainer.setClipRect(0, 0, oldMenuContainer.getWidth(), oldMenuContainer.getHeight());
        } else {
            removeChild(oldMenuContainer);
            removeChild(foamSeparator);
        }
    }

    /**
     * Returns to the title screen from any menu; menuContainer is cleared first, so escapePressed
     * and buttonClicked treat the scene as the title screen from here on.
     */
    public void revertToMainScreen(boolean animate) {
        Analytics.logEvent("Main Menu");
        ABPMenuContainer oldMenuContainer = this.menuContainer;
        this.menuContainer = null;
        foamSeparator.cancelAllActions();
        addChild(foamSeparator);
        sendChildToBack(foamSeparator);
        sendChildToBack(mainScreenContent);
        sendChildToBack(oldMenuContainer);
        // Elements hidden by gotoNewMenuFromTitleScreen are shown again before they move back,
        // along with the play button; resume and new game are reset so PLAY starts its reveal
        // again.
        mainScreenContent.visible = true;
        bottomBubbles.visible = true;
        if(socialButtonsView != null) {
            socialButtonsView.visible = true;
        }
        rightBubbles.visible = true;
        if (mcgButton != null) {
            mcgButton.visible = true;
        }
        if (nonEnglishBuyButton != null) {
            nonEnglishBuyButton.visible = true;
        }
        playButton.visible = true;
        resumeButton.visible = false;
        newGameButton.visible = false;
        playButton.cancelAllActions();
        resumeButton.cancelAllActions();
        newGameButton.cancelAllActions();
        playButton.setPosition(playPos);
        if(animate) {
            tempPoint.set(0, Director.screenSize.height);
            // The old container slides down off the bottom of the screen, which reverses the
            // direction used when menus open.
            oldMenuContainer.addAction(new SequenceAction(new MoveAction(MENU_WIPE_TIME, oldMenuContainer, tempPoint), new CommonAction.RemoveFromParentAction(
                    oldMenuContainer)));
            tempPoint.set(0, 0);
            mainScreenContent.addAction(new MoveAction(MENU_WIPE_TIME, mainScreenContent, tempPoint));
            // Move targets are the same resting positions the constructor computed, including
            // bottomBubblesYOffset and rightOverlayXOffset read again from layout.
            tempPoint.set(bottomBubbles.getX(), Director.screenSize.height - bottomBubbles.getHeight() + bottomBubblesYOffset);
            bottomBubbles.addAction(new MoveAction(0.08f, bottomBubbles, tempPoint));
            if(socialButtonsView != null) {
                tempPoint.set(socialButtonsView.getX(), Director.screenSize.height - socialButtonsView.getHeight());
                socialButtonsView.addAction(new MoveAction(0.16f, socialButtonsView, tempPoint));
            }
            tempPoint.set(Director.screenSize.width - rightBubbles.getWidth() + Layout.getDefaultProperties().getChildDictionary("ui.MainScene", false).getInt("rightOverlayXOffset"),
                    rightBubbles.getY());
            rightBubbles.addAction(new MoveAction(0.08f, rightBubbles, tempPoint));
            if(mcgButton != null) {
                mcgButton.addAction(new MoveAction(0.16f, mcgButton, mcgPos));
            }
            if(nonEnglishBuyButton != null) {
                nonEnglishBuyButton.addAction(new MoveAction(0.16f, nonEnglishBuyButton, nonEnglishBuyPos));
            }
            // The foam enters from above the top edge and travels down to the bottom before being
            // removed.
            foamSeparator.setPosition(Director.screenSize.width / 2, -foamSeparator.getHeight() / 2);
            tempPoint.set(foamSeparator.getX(), Director.screenSize.height - (foamSeparator.getHeight() / 2));
            tempPoint2.set(foamSeparator.getX(), Director.screenSize.height);
            foamSeparator.addAction(new SequenceAction(new MoveAction(
                    MENU_WIPE_TIME,
                    foamSeparator, 
                    tempPoint), new MoveAction(
                    FOAM_EXTRA_TIME, 
                    foamSeparator, 
                    tempPoint2), new CommonAction.RemoveFromParentAction(
                    foamSeparator)));
            setInteractionEnabled(false);
            addAction(new SequenceAction(new WaitAction(MENU_WIPE_TIME), new CommonAction.ChangeEnabledAction(this)));
            oldMenuContainer.setClippingEnabled(true);
            oldMenuContainer.setClipRect(0, 0, oldMenuContainer.getWidth(), oldMenuContainer.getHeight());
        } else {
            removeChild(oldMenuContainer);
            removeChild(foamSeparator);
            mainScreenContent.setY(0);
            bottomBubbles.setY(Director.screenSize.height - bottomBubbles.getHeight() + bottomBubblesYOffset);
            if(socialButtonsView != null) {
                socialButtonsView.setY(Director.screenSize.height - socialButtonsView.getHeight());
            }
            rightBubbles.setX((Director.screenSize.width - rightBubbles.getWidth()) + Layout.getDefaultProperties().getChildDictionary("ui.MainScene", false).getInt("rightOverlayXOffset"));
            if(mcgButton != null) {
                mcgButton.setY(mcgPos.getY());
            }
            if(nonEnglishBuyButton != null) {
                nonEnglishBuyButton.setY(nonEnglishBuyPos.getY());
            }

        }
        // If the menu closing is a setup menu the left buttons return; otherwise only the exit and
        // sound buttons replace the back button.
        if (oldMenuContainer != null && oldMenuContainer.getTopMenu() instanceof SetupGameMenu) {
            animateButtonsIn(animate, leftButtonsScale);
        } else {
            animateBackButtonOut(animate, leftButtonsScale);
        }
        // Asks the texture cache to drop textures no node is using once the menu is gone.
        Texture2D.deleteUnusedTextures();
    }

    /**
     * Stores the page the leaderboard button opens next; a non-null list name selects it over the
     * default classic, easy "overall" page.
     */
    public void setDefaultHighScoresPage(byte gameType, byte difficulty, String list, int finalPlace, long score) {
        defaultLeaderboardsGameType = gameType;
        defaultLeaderboardsDifficulty = difficulty;
        defaultLeaderboardsListName = list;
        defaultLeaderboardsFinalPlace = finalPlace;
        defaultLeaderboardsScore = score;
    }

    /**
     * Dispatches on the tag set in createButton; every button here reports to this single
     * listener.
     */
    public void buttonClicked(Button button) {
        if (button.tag == PLAY_TAG) {
            // With a saved game board, PLAY reveals resume and new game in place of opening a
            // menu. The play button sinks to inBubblesY in 0.15 s and is hidden, resume rises
            // after 0.15 s and new game after 0.25 s, each overshooting a quarter of the resume
            // button's height above its target before settling. Input is disabled until the
            // new-game sequence ends, 0.25 + 0.15 + 0.1 = 0.5 s later.
            if (ABPApp.getGameBoard() != null) {
                playButton.visible = true;
                resumeButton.visible = true;
                newGameButton.visible = true;
                playButton.cancelAllActions();
                resumeButton.cancelAllActions();
                newGameButton.cancelAllActions();
                tempPoint.set(playButton.getX(), inBubblesY);
                resumeButton.setY(inBubblesY);
                newGameButton.setY(inBubblesY);
                setInteractionEnabled(false);
                playButton.addAction(new SequenceAction(
                        new MoveAction(0.15f, playButton, tempPoint),
                        new CommonAction.ChangeVisibilityAction(playButton)));
                tempPoint.set(resumePos.getX(), resumePos.getY() - resumeButton.getHeight() / 4);
                resumeButton.addAction(new SequenceAction(
                        new WaitAction(0.15f),
                        new MoveAction(0.15f, resumeButton, tempPoint),
                        new MoveAction(0.1f, resumeButton, resumePos)));
                tempPoint.set(newGamePos.getX(), newGamePos.getY() - resumeButton.getHeight() / 4);
                newGameButton.addAction(new SequenceAction(
                        new WaitAction(0.25f),
                        new MoveAction(0.15f, newGameButton, tempPoint),
                        new MoveAction(0.1f, newGameButton, newGamePos),
                        new CommonAction.ChangeEnabledAction(this)));
            } else {
                Analytics.logEvent("Main Menu - New Game");
                ABPMenuContainer menuContainer = new SetupGameMenuContainer();
                // Picks the wipe from the title screen or the menu-to-menu wipe depending on
                // whether a menu is already open.
                if (this.menuContainer == null) {
                    gotoNewMenuFromTitleScreen(menuContainer, new SetupGameMenu(menuContainer.getMenuView()), true);
                } else {
                    replaceMenu(menuContainer, new SetupGameMenu(menuContainer.getMenuView()), true);
                }
            }
        } else if (button.tag == MainScene.RESUME_TAG) {
            Analytics.logEvent("Main Menu - Resume");
            ABPApp.resumeGameInNewGameScene();
        } else if (button.tag == MainScene.NEWGAME_TAG) {
            Analytics.logEvent("Main Menu - New Game");
            // Asks before starting over a saved game; the setup menu opens only when the prompt
            // returns 0.
            int result = PromptView.prompt(Strings.getString("CONFIRM_OVERWRITE_GAME_STR"), 1);
            if (result == 0) {
                ABPMenuContainer menuContainer = new SetupGameMenuContainer();
                if (this.menuContainer == null) {
                    gotoNewMenuFromTitleScreen(menuContainer, new SetupGameMenu(menuContainer.getMenuView()), true);
                } else {
                    replaceMenu(menuContainer, new SetupGameMenu(menuContainer.getMenuView()), true);
                }
            }
        } else if (button.tag == MainScene.LEADERBOARD_TAG) {
            Analytics.logEvent("Main Menu - Leaderboards");
            ABPMenuContainer menuContainer;
            LeaderboardsMenu menu;
            // Falls back to classic, easy, "overall" when no default page has been stored.
            if (defaultLeaderboardsListName != null) {
                menuContainer = new LeaderboardMenuContainer(defaultLeaderboardsGameType, defaultLeaderboardsDifficulty, defaultLeaderboardsListName);
                menu = new LeaderboardsMenu(menuContainer.getMenuView(), defaultLeaderboardsGameType, defaultLeaderboardsDifficulty,
                        defaultLeaderboardsListName, defaultLeaderboardsFinalPlace, defaultLeaderboardsScore);
            } else {
                menuContainer = new LeaderboardMenuContainer(GameBoard.CLASSIC_TYPE, GameBoard.EASY_DIFF, "overall");
                menu = new LeaderboardsMenu(menuContainer.getMenuView(), GameBoard.CLASSIC_TYPE, GameBoard.EASY_DIFF, "overall");
            }
            // Tapping leaderboards while a leaderboard menu is already open does nothing.
            if (this.menuContainer == null) {
                gotoNewMenuFromTitleScreen(menuContainer, menu, true);
            } else if (!(this.menuContainer instanceof LeaderboardMenuContainer)) {
                replaceMenu(menuContainer, menu, true);
            }
        } else if (button.tag == MainScene.INFO_TAG) {
            Analytics.logEvent("Main Menu - Info");
            ABPMenuContainer menuContainer = new InfoMenuContainer();
            if (this.menuContainer == null) {
                gotoNewMenuFromTitleScreen(menuContainer, new HelpMenu(menuContainer.getMenuView()), true);
            } else if (!(this.menuContainer instanceof InfoMenuContainer)) {
                replaceMenu(menuContainer, new HelpMenu(menuContainer.getMenuView()), true);
            }
        } else if (button.tag == MainScene.SOUND_ON_TAG) {
            Analytics.logEvent("Main Menu - Disable Sound");
            Sound.setSoundsEnabled(false);
            removeChild(soundOnButton);
            addChild(soundOffButton);
            soundOffButton.setScale(1);
        } else if (button.tag == MainScene.SOUND_OFF_TAG) {
            Analytics.logEvent("Main Menu - Enable Sound");
            Sound.setSoundsEnabled(true);
            removeChild(soundOffButton);
            addChild(soundOnButton);
            soundOnButton.setScale(1);
        } else if (button.tag == MainScene.MORE_GAMES_TAG) {
            Analytics.logEvent("Main Menu - mcg");
            // The MORE_GAMES_TAG button opens the app's gotoMCG target.
            ABPApp.getABPApp().gotoMCG();
        } else if (button.tag == MainScene.BUY_NOW_TAG) {
            // Both buy buttons share this tag and go to the same purchase flow.
            ABPApp.getABPApp().gotoBuyNow();
        } else if (button.tag == MainScene.FACEBOOK_TAG) {
            Analytics.logEvent("Main Menu - Facebook");
            // Opens the external social page in the URL handler the app provides.
            ABPApp.getABPApp().gotoURL("http://www.facebook.com/pages/Example-Page/000000000000");
            
        } else if (button.tag == MainScene.TWITTER_TAG) {
            Analytics.logEvent("Main Menu - Twitter");
            ABPApp.getABPApp().gotoURL("http://twitter.com/ExampleStudio");
        } else if (button.tag == MainScene.CONCRETE_TAG) {
            Analytics.logEvent("Main Menu - Inbox");
            // With the inbox available, the tap opens it; otherwise the button opens a fixed
            // external page.
            if (shouldShowInbox()) {
                InboxManager.getSharedManager().showInbox();
            } else {
                ABPApp.getABPApp().gotoURL("http://www.studio.example/redir/bubblepopper_android_link.html");
            }
        } else if (button.tag == MainScene.BACK_TAG) {
            revertToMainScreen(true);
        } else if (button.tag == MainScene.EXIT_TAG) {
            // The exit button leaves this scene with a 0.4 s downward transition.
            Director.popScene(new ABPTransition(0.4f, ABPTransition.DOWN));
        }
    }

    /**
     * Null while the title screen is shown, otherwise the menu container on screen.
     */
    public ABPMenuContainer getMenuContainer() {
        return menuContainer;
    }

    /**
     * Replaces any earlier ad with the new one inside the right overlay; the new view must not be
     * null.
     */
    public void setNewAdView(AdView adView) {
        if(this.adView != null) {
            this.adView.removeFromParent();
            this.adView = null;
        }
        this.adView = adView;
        this.adView.sizeToFit();
        // The X is relative to the right overlay, so subtracting its base X aligns the ad's right
        // edge with the screen's right edge. Example: screen 800, overlay 200 wide, offset 0 gives
        // a base of 600; a 320 wide ad gets x = 800 - 320 - 600 = -120 and spans screen x 480 to
        // 800.
        int rightBubblesBaseX = (Director.screenSize.width - rightBubbles.getWidth()) + Layout.getDefaultProperties().getChildDictionary("ui.MainScene", false).getInt("rightOverlayXOffset");
        this.adView.setX(Director.screenSize.width-adView.getWidth() - rightBubblesBaseX);
        rightBubbles.addChild(this.adView);
    }

}
