/*
 * Reads this gadget's items of url type "video" from Realm when the view is made and shows them
 * through VideoAdapter in a two-column grid. A tap builds a YouTube intent from the item's movie
 * key and starts it.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.utils.Toaster;

/**
 * The gadget's single videos in a grid; a tap plays the video.
 */
public class YouTubeVideosFragment extends BaseRealmGadgetFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared layout supplies the recyclerView found in onViewCreated.
        return inflater.inflate(R.layout.recycler_view_with_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        VideoAdapter adapter = new VideoAdapter(getActivity());
        adapter.setOnItemClickListener((position, item) -> {
            // Starting the intent can throw, for example when no app can handle it. The user then
            // sees an error toast and the screen stays open.
            try {
                startActivity(IntentUtils.youtubeIntent(item.getMovieKey()));
            } catch (Exception e) {
                Toaster.showError(getActivity(), R.string.error_activity_not_found);
            }
        });
        // The query runs once, when the view is created, and its Realm results go to the adapter
        // as they are.
        adapter.setData(getRealm().where(RealmYouTubeItem.class)
                .equalTo("gadgetId", getGadgetId())
                .equalTo("urlType", "video")
                .findAll());
        recyclerView.setAdapter(adapter);
    }
}
