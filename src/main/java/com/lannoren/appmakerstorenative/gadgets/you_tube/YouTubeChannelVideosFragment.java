/*
 * Shows the uploaded videos of one YouTube channel in a grid that pages in more on scroll and
 * opens a video on tap. The grid is backed by a live, async Realm query sorted newest first.
 * Requests never touch the grid directly; they write each page into Realm, and the query's change
 * listener refreshes the adapter. updateVideos resolves the channel's uploads playlist, fetches
 * one page using mNextPageToken and saves it; its callbacks tell EndlessScrollListener whether
 * more pages remain. The first request starts in onViewCreated, before onActivityCreated starts
 * the progress and builds the adapter and scroll listener.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.utils.ListUtils;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class YouTubeChannelVideosFragment extends BaseAppFragment {
    private static final String PARAM_CHANNEL_NAME = "channel_name";

    public static YouTubeChannelVideosFragment newInstance(String channelName) {
        Bundle args = OneParamBundle.newInstance(PARAM_CHANNEL_NAME, channelName);
        YouTubeChannelVideosFragment f = new YouTubeChannelVideosFragment();
        f.setArguments(args);
        return f;
    }

    private String mChannelName;
    private GridView gridView;
    private YouTubeChannelVideoAdapter mVideoAdapter;
    private RealmResults<YouTubeChannelVideo> mResults;
    private EndlessScrollListener scrollListener;
    private View mFooter;
    /**
     * Holds the token for the next playlist page; null asks for the first page, and each
     * successful response overwrites it, so pages are requested in order.
     */
    private String mNextPageToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A fragment created without arguments fails here with a message pointing at
            // newInstance, rather than with a bare NullPointerException.
            mChannelName = getArguments().getString(PARAM_CHANNEL_NAME);
        } catch (NullPointerException exc) {
            throw new IllegalStateException("Bundle with params should be passed to fragment, using newInstance", exc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gadget_youtube_channel_videos, container, false);
        gridView = (GridView) v.findViewById(R.id.grid);
        mFooter = v.findViewById(R.id.footer);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startProgress();
        setupVideoAdapter(gridView);
        setupOnScrollListener(gridView);
    }

    private void setupVideoAdapter(final GridView gridView) {
        // findAllAsync returns at once and fills in later; the change listener below, not this
        // call, signals when rows are ready.
        mResults = getRealm().where(YouTubeChannelVideo.class)
                .equalTo("channelName", mChannelName)
                .sort("uploaded", Sort.DESCENDING)
                .findAllAsync();

        mResults.addChangeListener(elements -> {
            // Progress stops once some videos exist; the request's callbacks also stop it, for
            // a failure or an empty first page.
            if (!ListUtils.isEmpty(elements)) {
                stopProgress(false);
            }
            // The adapter already holds mResults, so notifying it is enough to show new rows.
            if (mVideoAdapter != null) {
                mVideoAdapter.notifyDataSetChanged();
            }
            // Any change in the results ends a pending page load, so the footer is hidden.
            mFooter.setVisibility(View.GONE);
        });

        mVideoAdapter = new YouTubeChannelVideoAdapter(getActivity());
        gridView.setAdapter(mVideoAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> runYoutube(position));
        // The adapter gets the live results, so it always shows the current Realm contents.
        mVideoAdapter.setData(mResults);
    }

    private void runYoutube(int position) {
        try {
            // Any failure, such as no app able to handle the intent, ends in an error toast
            // instead of a crash.
            YouTubeChannelVideo video = mVideoAdapter.getItem(position);
            startActivity(IntentUtils.youtubeIntent(video.getVideoKey()));
        } catch (Exception exc) {
            Toaster.showError(getActivity(), R.string.error_activity_not_found);
        }
    }

    private void setupOnScrollListener(GridView gridView) {
        scrollListener = new EndlessScrollListener(gridView, page -> {
            // Only positive pages fetch, because the first page is requested from onViewCreated;
            // the footer shows while the next page loads.
            if (page > 0) {
                mFooter.setVisibility(View.VISIBLE);
                updateVideos();
            }
        }) {
            @Override
            public void noMorePages() {
                super.noMorePages();
                mFooter.setVisibility(View.GONE);
            }
        };
        gridView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVideos();
    }

    private void updateVideos() {
        // The name and token are copied into final locals at call time, so the request uses the
        // token that was current when the page was asked for.
        final String channelName = mChannelName;
        final String nextPageToken = mNextPageToken;
        BaseRetrofitRequest<PlaylistItemListResponse> playlistItemsRequest =
                new BaseRetrofitRequest<PlaylistItemListResponse>() {
                    @Override
                    public PlaylistItemListResponse loadDataFromNetwork() throws Exception {
                        // The request opens its own Realm instance and closes it in finally,
                        // keeping it apart from the fragment's getRealm instance.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            YouTubeContentManager dbManager = new YouTubeContentManager(realm);
                            YouTubeHelper ytHelper = YouTubeHelper.newHelper(getActivity());
                            String uploadsPlaylistId = dbManager.getUploadsPlaylistIdByChannelName(channelName);
                            // Lookup order is the cached uploads playlist id, then the cached
                            // channel id, then a search by name. Each id found online is saved, so
                            // later pages and later visits skip those calls.
                            if (uploadsPlaylistId == null) {
                                String channelId = dbManager.getChannelIdByChannelName(channelName);
                                if (channelId == null) {
                                    channelId = ytHelper.getChannelIdByName(channelName);
                                    dbManager.saveChannelIdForChannelName(channelName, channelId);
                                }
                                uploadsPlaylistId = ytHelper.getUploadsPlaylistId(channelId);
                                dbManager.saveUploadsPlaylistIdForChannelName(channelName, uploadsPlaylistId);
                            }
                            // Fetches one page of at most MAX_VIDEOS_PER_REQUEST items with the
                            // id, contentDetails and snippet parts, since the save step reads the
                            // video id, title and publish time.
                            PlaylistItemListResponse response = ytHelper.getYouTube().playlistItems().list("id,contentDetails,snippet")
                                    .setPlaylistId(uploadsPlaylistId)
                                    .setMaxResults(YouTubeHelper.MAX_VIDEOS_PER_REQUEST)
                                    .setKey(ytHelper.getApiKey())
                                    .setPageToken(nextPageToken)
                                    .execute();
                            // The token is stored before saving, so the next call asks for the
                            // following page.
                            mNextPageToken = response.getNextPageToken();
                            // Writing the page into Realm is what updates the grid, through the
                            // change listener on mResults.
                            dbManager.savePlaylistVideosForChannelName(channelName, response);
                            return response;
                        } finally {
                            realm.close();
                        }
                    }
                };

        getSpiceManager().execute(playlistItemsRequest, new BaseErrorRequestListener<PlaylistItemListResponse>(getActivity()) {
            @Override
            public void onRequestFailure(int resultCode, ErrorResponse errorResponse) {
                super.onRequestFailure(resultCode, errorResponse);
                stopProgress(false);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                stopProgress(false);
            }

            @Override
            public void onRequestFinished(boolean isSuccess) {
                // Reached from the failure callbacks only: the footer goes and a later scroll asks
                // for the page again. Kept invisible, the footer's space stays, so no new layout
                // of the grid asks again at once.
                mFooter.setVisibility(View.INVISIBLE);
                scrollListener.notifyMorePages();
            }

            @Override
            public void onRequestSuccess(PlaylistItemListResponse playlistItemListResponse) {
                // Also an empty first page (a channel without uploads) ends the progress.
                stopProgress(false);
                // A page shorter than MAX_VIDEOS_PER_REQUEST is taken as the last one: 50 items
                // keep paging on, 37 stop it.
                if (playlistItemListResponse.getItems().size() < YouTubeHelper.MAX_VIDEOS_PER_REQUEST) {
                    scrollListener.noMorePages();
                } else {
                    scrollListener.notifyMorePages();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removing the listeners stops Realm callbacks from touching mFooter and the adapter after
        // the view is gone; the null check covers a view destroyed before onActivityCreated ran.
        if (mResults != null) {
            mResults.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    /**
     * Adapter over the live results; it reads mData on every call, so notifyDataSetChanged is all
     * it needs after Realm changes.
     */
    private class YouTubeChannelVideoAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<YouTubeChannelVideo> mData;

        public YouTubeChannelVideoAdapter(Context context) {
            // The context must be an Activity, because the inflater is taken from it.
            mInflater = ((Activity) context).getLayoutInflater();
        }

        public void setData(List<YouTubeChannelVideo> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before setData runs, the grid sees zero items rather than failing on null.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public YouTubeChannelVideo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled: a new cell is inflated and tagged with its holder once, and
            // later reuse reads the holder from the tag instead of searching the views again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.youtube_grid_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            YouTubeChannelVideo video = getItem(position);
            String videoTitle = video.getVideoTitle();
            String videoKey = video.getVideoKey();
            // The thumbnail URL is derived from the video key; Glider shows the youtube drawable
            // until the image loads.
            String thumbnailUrl = YouTubeUtils.INSTANCE.makeHqThumbnailUrl(videoKey);
            holder.textView.setText(videoTitle);
            Glider.showWithPlaceholder(getActivity(), thumbnailUrl, holder.imageView, R.drawable.youtube);

            return convertView;
        }
    }

    /**
     * Shared by the adapter's cells; finds views by the platform icon and text1 ids in
     * youtube_grid_item.
     */
    public static class ViewHolder {
        ImageView imageView;
        TextView textView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(android.R.id.icon);
            textView = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
