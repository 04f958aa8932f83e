package com.drarotro.events;

/**
 * Opens the downloader screen.
 */
public class ShowDownloaderEvent {
}
