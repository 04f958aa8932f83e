package com.drarotro.common;

import com.drarotro.views.blocks.MyActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are label, feedId and articleId joined with a "|" between them, so "a"+"bc" and "ab"+"c"
 * stay apart. The map holds its action bars until deRegister removes them.
 */
public class ActionBarComposer {
    private static ActionBarComposer instance;

    private ActionBarComposer() {
    }

    public static ActionBarComposer getInstance() {
        if(instance == null) {
            instance = new ActionBarComposer();
        }
        return instance;
    }

    Map<String, MyActionBar> myActionBarMap = new HashMap<>();

    public void registerActionBar(String label, String feedId, String articleId, MyActionBar actionBar) {
        String pointer = label+"|"+feedId+"|"+articleId;
        myActionBarMap.put(pointer, actionBar);
    }

    public MyActionBar getActionBar(String label, String feedId, String articleId) {
        String pointer = label+"|"+feedId+"|"+articleId;
        return myActionBarMap.get(pointer);
    }

    public void deRegister(String label, String feedId, String articleId) {
        String pointer = label+"|"+feedId+"|"+articleId;
        myActionBarMap.remove(pointer);
    }
}
