/*
 * Reads this gadget's items of url type "channel" from Realm once, when the view is made, and
 * lists their titles. A tap replaces the content of flContainer with that channel's videos and
 * puts the change on the back stack.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gadget's channels by title; a tap opens the channel's videos in their place, and back
 * returns here.
 */
public class YouTubeChannelsFragment extends BaseRealmGadgetFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView built in code is the whole screen, and onViewCreated casts the view back
        // to it.
        return new ListView(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<RealmYouTubeItem> channels = getRealm().where(RealmYouTubeItem.class)
                .equalTo("gadgetId", getGadgetId())
                .equalTo("urlType", "channel")
                .findAll();
        // The titles are copied once, in query order, so each row's position matches the same
        // index in channels.
        List<String> titles = new ArrayList<>();
        for (RealmYouTubeItem channel : channels) {
            titles.add(channel.getTitle());
        }
        ListView listView = (ListView) view;
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // position indexes channels directly because titles were built in the same order. The
        // replaced screen comes back on back.
        listView.setOnItemClickListener((parent, row, position, id) -> getFragmentManager().beginTransaction()
                .replace(R.id.flContainer, YouTubeChannelVideosFragment.newInstance(channels.get(position).getChannel()))
                .addToBackStack(null)
                .commit());
    }
}
