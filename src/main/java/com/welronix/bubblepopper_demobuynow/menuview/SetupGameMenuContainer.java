/*
 * Builds the game-setup screen: a gradient background, a right-aligned title bar and a pulsing,
 * centred title. It then calls Texture2D.deleteUnusedTextures once all these sprites exist. The
 * selector sprite is sent to the back without being added here, and getHighlightSprite returns it.
 */
package com.welronix.bubblepopper_demobuynow.menuview;

import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.node.Sprite;

public class SetupGameMenuContainer extends ABPMenuContainer {
	private Sprite highlight;

	public SetupGameMenuContainer() {
		super("ui.MenuContainer.TopOnlyContainer");

		View background = new GradientView(MainScene.SETUP_PERCENT, MainScene.SETUP_BACKGROUND_TOP_COLOR, MainScene.SETUP_BACKGROUND_MIDDLE_COLOR, MainScene.SETUP_BACKGROUND_BOTTOM_COLOR);
		addChild(background);
		highlight = new Sprite("mode_selector.ctx");
		sendChildToBack(highlight);
		sendChildToBack(background);

		Sprite overlay = new Sprite("mode_titlebar.ctx");
		// Right-aligns the title bar when it is narrower than the screen.
		if(overlay.getWidth()<Director.screenSize.width)
			overlay.setX(Director.screenSize.width-overlay.getWidth());
		addChild(overlay);
		Sprite titleNode = new Sprite("mode_title.ctx");

		addChild(titleNode);

		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.MenuContainer.TopOnlyContainer", false);
		// Centres the title and then adds the layout offsets.
		titleNode.setPosition(getWidth()/2-titleNode.getWidth()/2+dict.getInt("titleXOffset"),
		  dict.getInt("titleYOffset"));
		addPulseToTitle(titleNode);

		Texture2D.deleteUnusedTextures();
	}
	public Sprite getHighlightSprite() {
		return highlight;
	}
}
