package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The criteria list slot of the feed criteria screen, placed from its layout: QueryRender's
 * criteria checklist under this name.
 */
public class CriteriasList extends QueryRender {

    /**
     * Both constructors only pass through to QueryRender. The checklist behaviour all comes from
     * there.
     */
    public CriteriasList(Context context) {
        super(context);
    }

    public CriteriasList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
