/*
 * Shows a confirm dialog for pushing one article and, on OK, sends that article's id and the feed
 * id through RemoteService.pushDocs. setModel has to run before onViewCreated, because both the
 * title lookup and the request read articleId and feedId. If the composer has no such article, the
 * title falls back to the raw id. A touch released on any part of the dialog that doesn't handle
 * it itself posts PopBackState. On success the dialog logs, shows a toast and closes. Either
 * failure callback re-enables OK and shows a toast instead.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.events.PopBackState;
import com.drarotro.models.ArticleModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moderator dialog (from SocialBlock's push button): sends the article to the push lobby with
 * POST /lobby/docs/<articleId>, carrying the feed it was opened from. setModel must be called
 * before the view is created.
 */
public class SendPushFragment extends Fragment {
    TextView sendPushTitle;
    Button sendPushOk;
    private String articleId;
    private String feedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.send_push_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendPushTitle = (TextView) view.findViewById(R.id.sendPushTitle);
        sendPushOk = (Button) view.findViewById(R.id.sendPushOk);
        // getArticle can return null when the composer does not hold this id, so the title is
        // built with a null check.
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "SendPush");
        sendPushTitle.setText("Пуш статьи: " + (articleModel != null ? articleModel.getTitle() : articleId));

        // Returning true consumes every touch that reaches the root, so it goes no further up the
        // view tree. The dialog closes on ACTION_UP only, so one tap posts PopBackState once
        // rather than for each event of the gesture.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new PopBackState());
                }
                return true;
            }
        });
        sendPushOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPush();
            }
        });
    }

    private void sendPush() {
        // pushDocs takes a list of ids; this dialog always sends a list of exactly one.
        List<String> docIds = new ArrayList<String>();
        docIds.add(articleId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedId", feedId);
        // OK is disabled before the request goes out, so a second tap cannot send a duplicate push
        // while one is pending; onFail enables it again.
        sendPushOk.setEnabled(false);
        RemoteService.getInstance().pushDocs(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                Logger.log("push sent " + articleId);
                showToast("Пуш отправлен");
                // The dialog closes only on success; both error paths go to onFail and leave it
                // open.
                EventBus.getDefault().post(new PopBackState());
            }

            @Override
            public void onApiError(String result) {
                onFail();
            }

            @Override
            public void onNetworkError(String result) {
                onFail();
            }
        }, docIds, params, false);
    }

    /**
     * API errors and network errors are handled the same way, and the result string is not shown
     * to the user.
     */
    private void onFail() {
        // The dialog stays open so the push can be sent again.
        if (sendPushOk != null) {
            sendPushOk.setEnabled(true);
        }
        showToast("Не удалось отправить пуш");
    }

    private void showToast(String text) {
        // The request's callback can arrive after the fragment has left its activity;
        // getActivity() is then null and the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Neither value is checked; a null feedId still goes into the request params as a null entry
     * under "feedId".
     */
    public void setModel(String articleId, String feedId) {
        this.articleId = articleId;
        this.feedId = feedId;
    }
}
