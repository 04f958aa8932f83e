/*
 * Shows the static user_echo_fragment layout and closes itself when its userEchoOk button posts
 * PopBackState.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarotro.R;
import com.drarotro.events.PopBackState;

import de.greenrobot.event.EventBus;

/**
 * The feedback page that the settings' feedback button opens (ShowUserEchoEvent).
 */
public class UserEchoFragment extends Fragment {
    public static String TAG = "UserEchoFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_echo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The findViewById result is used without a check, so the layout must contain userEchoOk
        // or this line throws NullPointerException.
        view.findViewById(R.id.userEchoOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PopBackState());
            }
        });
    }
}
