package com.drarotro.views.customs;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's screens (support Fragment), so each screen can be added to the
 * activity's support FragmentManager.
 */
public class MyFragment extends Fragment {
}
