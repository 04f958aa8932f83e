package com.drarotro.events;

/**
 * Posted when the article tabs finished their opening animation.
 */
public class ArticleTabsAnimationDoneEvent {
}
