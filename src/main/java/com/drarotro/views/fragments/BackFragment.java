package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The empty page 0 of the slide pagers (SlideTabs, ArticleTabs, ImageTabs). It draws nothing, so
 * while the user swipes onto it the screen underneath shows through; the pager pops its fragment
 * once it settles here.
 */
public class BackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain View with no background covers nothing, so the screen beneath stays visible
        // while the page slides in.
        return new View(inflater.getContext());
    }
}
