package com.drarotro.views.fragments.article;

/**
 * A view or adapter that frees its resources and listeners when its screen goes away.
 */
public interface Clearable {
    void clearAll();
}
