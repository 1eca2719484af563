/*
 * Splash scene that plays an intro animation and shows a loading value which creeps forward at a
 * speed read from the layout style. That value is capped at curStep/numSteps, so it only moves
 * ahead as the loader calls increaseProgress, and finish lifts the cap to 1. Once the animation
 * has ended, finish has been called and the value reaches 1, update sets running to false and
 * calls onComplete one time. On screens at least 480 wide the animation is a video followed by a
 * still end image; on smaller ones it is a frame animation played on the sprite given to
 * addMainSprite, which must therefore be called first.
 */
package com.welronix.bubblepopper_demobuynow.scene;

import com.welronix.bubblepopper_demobuynow.ABPApp;
import com.welronix.bubblepopper_demobuynow.Strings;
import com.welronix.bubblepopper_demobuynow.VideoPlayer;
import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

import java.util.Vector;

/** A Scene that displays a splash animation and tracks loading progress.
 */
public class GameSplashScene extends Scene 
{
    /**
     * Progress added per unit of dt; it is 0 when the style has no dictionary.
     */
    private float speed;
    private float progress;
    
    private Runnable onComplete;
    private boolean running;
    private int numSteps;
    private int curStep;
    
    private boolean finishedAnimation;
    private boolean finishedLoadingOtherImages;
    
    private boolean displayedSplashScene;
    
    private Sprite fullScreenAnimation;
    
    public GameSplashScene(Runnable onComplete, int numSteps) 
    {
        super("app.GameSplashScene");
        this.onComplete = onComplete;
        speed = setupNode();
        // The extra step plus curStep starting at 1 lets the bar move before any load step ends;
        // with 3 steps the cap starts at 1/4.
        this.numSteps = numSteps + 1;
        this.curStep = 1;
        // Keeps the divisor in update positive; for example -5 steps would give -4 and is reset to
        // 1.
        if (this.numSteps <= 0){
            this.numSteps = 1;
        }
    }

    private float setupNode(){
        float newSpeed;
        
        // load style
        LayoutDictionary sDict = Layout.getDefaultProperties().getChildDictionary(style, false);
        if (sDict == null) 
        {
            System.out.println("No game splash screen layout dictionary!");
            newSpeed = 0;
        }
        else
        {
            // load data from style
            newSpeed = sDict.getFloat("gameSplashSpeed", 0.5f);
        }
        return newSpeed;
        
    }
    
    protected void layout()
    {
        super.layout();
        speed = setupNode();
    }
    
    public void sceneDidAppear(final boolean animated){
        // Progress does not advance until the scene has appeared.
        running = true;
        
    }
    
    public void increaseProgress(){
        curStep += 1;
        if (curStep > this.numSteps){
            curStep = this.numSteps;
            System.out.println("ERROR: Progress bar overflowing");
        }
    }
    
    public void finish(){
    	curStep = this.numSteps;
    	finishedLoadingOtherImages = true;
    }
    
    protected void update (float dt){
        super.update(dt);
        if (running){
            float actualProgress = progress + speed*dt;
            
            // With speed 0.5, dt 0.1 and progress 0.3, actualProgress is 0.35; at curStep 2 of 4
            // the cap is 0.5, so 0.35 is kept.
            if (finishedLoadingOtherImages && finishedAnimation && actualProgress >= 1.0f) {
                running = false;
                onComplete.run();
            } else {
                // Set on every update that does not complete.
                displayedSplashScene = true;
                float absoluteMax = (float)curStep/this.numSteps;
                if (actualProgress > absoluteMax){
                    actualProgress = absoluteMax;
                }
                setProgress(actualProgress);
            }
        }
    }
    
    protected void setProgress(float progress)
    {
        if (progress < 0)
        {
            progress = 0;
        }
        if (progress > 1)
        {
            progress = 1;
        }
        if (progress != this.progress)
        {
            this.progress = progress;
        }
    }
    
    public float getProgress()
    {
        return progress;
    }

    
    
    public void addMainSprite(Image firstImage){
        fullScreenAnimation = new Sprite(firstImage);
        addChild(fullScreenAnimation);        
        
        // If less than the width, magnify image
        if(fullScreenAnimation.getWidth()<ABPApp.layoutDisplaySize.width){
            scaleMainSpriteNonProportionately();
        } else {
            fullScreenAnimation.setPosition(getWidth()/2-fullScreenAnimation.getWidth()/2, getHeight()/2 - fullScreenAnimation.getHeight()/2);
        }
    }

    private void scaleMainSpriteNonProportionately(){
        // Each axis is scaled on its own, so the aspect ratio is not kept.
        fullScreenAnimation.setScaleX(ABPApp.layoutDisplaySize.width/fullScreenAnimation.getWidthf());
        fullScreenAnimation.setScaleY(ABPApp.layoutDisplaySize.height/fullScreenAnimation.getHeightf());
        System.out.println("Scaling: " + fullScreenAnimation.getScaleX() + "," + fullScreenAnimation.getScaleY());
    }
    
    public void startFullScreenAnimation() {
        
        if (Director.screenSize.width>=480) {
        	String movie;
        	String endImage;
        	// Anything larger than 480x320 gets the 800x480 assets.
        	if (Director.screenSize.width>480||Director.screenSize.height>320) {
        		movie = "splash_800x480.m4v";
        		endImage = "splash_800x480end.jpg";
        	} else {
        		movie = "splash_480x320.m4v";
        		endImage = "splash_480x320end.jpg";
        	}
            fullScreenAnimation = new Sprite(Image.getImage(endImage));
            addChild(fullScreenAnimation);
            scaleMainSpriteNonProportionately();
            
            // The end image stays hidden while the video plays. When the video ends, the callback
            // makes this the scene again, shows the end image and forces progress to 1. It then
            // marks the animation done and clears displayedSplashScene. Finally it calls
            // update(0), so completion fires at once if loading has already finished.
            fullScreenAnimation.visible = false;
            VideoPlayer.playVideo(movie, VideoPlayer.FitType.SCALE_TO_FILL, false, false, new Runnable () {
                public void run () {
                    
                        Director.replaceScene(GameSplashScene.this);
                        fullScreenAnimation.visible = true;
                        progress = 1f;
                        finishAnimation();
                        displayedSplashScene = false;
                        GameSplashScene.this.update(0);
                }
            });
        } else {
            Vector<String> frames = new Vector<String>();
            // Even indices 0 through 22, giving 12 frames.
            for(int i =0; i<23; i+=2) {
                frames.addElement("bpsplash" + i + ".ctx");
            }
            
            // Frames run 0.075 s apart and are followed by a 0.05 s pause. The callback then marks
            // the animation done, drops the splash frames and starts loading game resources on a
            // new thread, passing this scene.
            fullScreenAnimation.addAction(new SequenceAction(new SpriteAnimation(0.075f, fullScreenAnimation, frames), new WaitAction(0.05f), new CallFunctionAction(new Runnable() {

                public void run() {
                    finishAnimation();                    
                    ABPApp.getABPApp().throwAwaySplashAnimations();
                    (new Thread () {
                        public void run(){
                            ABPApp.getABPApp().preloadGameResources(GameSplashScene.this);
                        }
                    }).start();
                }
                
            })));
        }
        
    }
    
    private void finishAnimation() {
        finishedAnimation = true;
        Label child = new Label(Strings.getString("LOADING_STR"));
        child.sizeToFit();
        // The label sits two label heights above the bottom of the layout display, centred across
        // its width; each call adds another label.
        child.setY(ABPApp.layoutDisplaySize.height-child.getHeight()*2);
        child.setX((ABPApp.layoutDisplaySize.width-child.getWidth())/2);
        addChild(child);
    }
    
    public void sceneDidDisappear(boolean animated){
        // Clears the sprite and loading labels so a reused scene starts empty.
        removeAllChildren();
        fullScreenAnimation = null;
    }
    
    public boolean getDisplayedSplashScene(){
        return displayedSplashScene;
    }
}
