/*
 * Chooses how to show a YouTube gadget from the Realm items stored for its gadget id, split by URL
 * type into videos and channels. If both kinds exist, two tabs swap child fragments in
 * R.id.flContainer. If there are only videos, a single video is played in an external player and
 * several are listed. If there are only channels, one channel shows its videos and several are
 * listed. If there are neither, nothing is shown. Back and home presses pop the child back stack
 * first, and returning from the player leaves the gadget.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.OnBackPressedListener;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.List;

public class YouTubeMainFragment extends BaseRealmGadgetFragment implements OnBackPressedListener {
    public static final int TAB_VIDEOS = 0;
    public static final int TAB_CHANNELS = 1;
    public static final int REQUEST_CODE = 111;
    private TabLayout tabLayout;
    /**
     * Kept so that openChannels, which also runs later from a tab selection, can choose between
     * the single-channel view and the channel list.
     */
    private int mChannelsCount;
    /**
     * Set only when exactly one channel item exists; otherwise it stays null.
     */
    private String mChannelId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gadget_youtube_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        List<RealmYouTubeItem> videoItems = getYoutubeItems("video");
        List<RealmYouTubeItem> channelItems = getYoutubeItems("channel");
        int videosCount = videoItems.size();
        boolean hasVideos = videosCount > 0;
        // Only a lone video has its key read, because that case skips the list and plays directly.
        // For example, two videos give null here and open YouTubeVideosFragment instead.
        String videoKey = hasVideos && videosCount == 1? videoItems.get(0).getMovieKey() : null;
        mChannelsCount = channelItems.size();
        boolean hasChannels = mChannelsCount > 0;
        if (mChannelsCount == 1) {
            mChannelId = channelItems.get(0).getChannel();
        }
        // When neither kind is present, no branch runs and the container stays empty.
        if (hasVideos && hasChannels) {
            setupTabs();
        } else if (hasVideos) {
            if (videosCount == 1) {
                // play the single video in the player; leave the gadget when it returns
                try {
                    // REQUEST_CODE links the player's return to onActivityResult. If starting the
                    // player fails, for example because no app handles the intent, an error toast
                    // is shown instead.
                    startActivityForResult(IntentUtils.youtubeIntent(videoKey + ""), REQUEST_CODE);
                } catch (Exception e) {
                    Toaster.showError(getActivity(), R.string.error_activity_not_found);
                }
            } else {
                openChildFragment(new YouTubeVideosFragment(), getArguments());
            }
        } else if (hasChannels) {
            openChannels();
        }
    }

    private void openChannels() {
        if (mChannelsCount == 1) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, YouTubeChannelVideosFragment.newInstance(mChannelId))
                    .commit();
        } else {
            openChildFragment(new YouTubeChannelsFragment(), getArguments());
        }
    }

    /**
     * Finds this gadget's items whose urlType equals the given value; an empty result means that
     * kind is absent.
     */
    private List<RealmYouTubeItem> getYoutubeItems(String urlType) {
        return getRealm().where(RealmYouTubeItem.class)
                .equalTo("gadgetId", getGadgetId())
                .equalTo("urlType", urlType)
                .findAll();
    }

    private void setupTabs() {
        // The tab-count check stops a repeat call from adding duplicate tabs, and isAdded skips
        // setup once the fragment is detached.
        if (isAdded() && tabLayout.getTabCount() == 0) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.you_tube_videos_tab),  TAB_VIDEOS);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.you_tube_channels_tab), TAB_CHANNELS);
            // The listener is attached after both tabs exist, so the automatic selection of the
            // first tab does not reach it; that is why the videos list is opened explicitly below.
            tabLayout.addOnTabSelectedListener(mOnTabSelectedListener);
            openChildFragment(new YouTubeVideosFragment(), getArguments());
        }

    }

    private void openTab(TabLayout.Tab tab) {
        // Emptying the child back stack first makes each tab start at its root screen, so back
        // cannot lead into the other tab's history.
        clearBackStack();
        switch (tab.getPosition()) {
            case TAB_VIDEOS:
                openChildFragment(new YouTubeVideosFragment(), getArguments());
                break;
            case TAB_CHANNELS:
                openChannels();
                break;
            default:
                break;
        }
    }

    private void clearBackStack() {
        // Pops one entry at a time until the count reaches zero. With an empty stack, the first
        // pop does nothing and the loop ends at once.
        while (true) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.popBackStackImmediate();
            if (fragmentManager.getBackStackEntryCount() <= 0) {
                break;
            }
        }
    }

    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            openTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab also resets it to its root screen.
            openTab(tab);
        }
    };

    /**
     * Uses replace without addToBackStack, so these root screens cannot be reached by back.
     */
    private void openChildFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when nothing can be popped, which lets the host activity handle home or back
     * itself.
     */
    private boolean popBackStack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        return popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the player, whatever its resultCode, makes the activity go back and
        // leave the gadget.
        if (requestCode == REQUEST_CODE) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is a field that refers to this fragment. It is removed with the view, and
        // setupTabs can attach it again to a new TabLayout.
        tabLayout.removeOnTabSelectedListener(mOnTabSelectedListener);
    }
}
