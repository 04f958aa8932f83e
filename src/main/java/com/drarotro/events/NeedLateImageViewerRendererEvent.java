package com.drarotro.events;

/**
 * Asks the image viewer to render what it put off.
 */
public class NeedLateImageViewerRendererEvent {
}
