// Stand-in for the maker's engine: a key press (Android back or menu) handed to the scene.
package com.welronix.ui.event;

public class KeyEvent {
}
