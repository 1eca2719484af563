// Stand-in for the maker's engine: a trackball event; the host has no trackball, so none is made.
package com.welronix.ui.event;

public class TrackballEvent {
}
