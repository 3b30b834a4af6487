/*
 * Stand-in for the Urban Airship SDK's message view (closed SDK, served by no registry). Written from its one
 * caller, EmbeddedMessageFragment. Message bodies would come from a server, which the stand-in never reaches: it
 * shows the title of the message held in the in-memory inbox, or nothing.
 */
package com.urbanairship.messagecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.urbanairship.ay;
import com.urbanairship.richpush.m;

public class MessageFragment extends Fragment {

    /** A fragment showing the message with this id. */
    public static MessageFragment a(String messageId) {
        MessageFragment fragment = new MessageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message_id", messageId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        m message = ay.j() ? ay.a().q().b(getArguments().getString("message_id")) : null;
        if (message != null) {
            view.setText(message.c());
        }
        return view;
    }
}
