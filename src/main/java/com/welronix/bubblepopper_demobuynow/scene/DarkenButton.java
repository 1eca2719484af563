/*
 * Button that can tint its image light grey while pressed and reset it to white in every other
 * state, and can grow to a taller height with its background inset from the bottom.
 */
package com.welronix.bubblepopper_demobuynow.scene;

import com.welronix.ui.control.Button;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class DarkenButton extends Button {
    private static final RGBAColor greyColor = new RGBAColor(0.7f, 0.7f, 0.7f, 1);
    private boolean shouldDarken;

    public DarkenButton(String style, boolean extendsDefaultStyle, boolean darken){
        super(style, extendsDefaultStyle);
        shouldDarken = darken;
    }
    public DarkenButton(String text, String style, boolean darken){
        super(text, style);
        shouldDarken = darken;
    }

    
    protected void stateChanged(int newState){
        super.stateChanged(newState);
        if (shouldDarken){
            if (newState == STATE_PRESSED){
                buttonImage.setColor(greyColor);
            } else {
                buttonImage.setColor(RGBAColor.getWhiteColor());
            }
        }
    }
    
    public void setTitleInsets(int height){
        // Uses the height before it is changed; growing from 40 to 60 gives toAdd = 10, with
        // integer division dropping any odd pixel.
        int toAdd = (height - getHeight())/2;
        setBackgroundInsetsForState(STATE_NORMAL, new Insets.Int(0,0,toAdd,0));
        setBackgroundInsetsForState(STATE_PRESSED, new Insets.Int(0,0,toAdd,0));
        // Must come after the insets, since toAdd is computed from the old height.
        setHeight(height);
    }
}
