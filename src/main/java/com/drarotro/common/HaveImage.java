package com.drarotro.common;

/**
 * A view that can load its image again, for example after a failed load.
 */
public interface HaveImage {
    /**
     * Returns nothing; how the reload turns out shows only in the view.
     */
    void reloadImage();
}
