/*
 * Full-screen pager over the Flickr list chosen in the grid. newInstance puts the list and the
 * tapped position into the arguments bundle, which needs FlickrItem to be Parcelable and lets the
 * system rebuild the fragment from its arguments. onCreateView reads them back, hands the list
 * together with the title view and progress bar to FlickrPagerAdapter, and then selects the tapped
 * page.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;

public class FlickrContentViewPageFragment extends Fragment {
    public static final String ARG_POSITION = "arg_position";
    public static final String ARG_ITEMS_LIST = "arg_items_list";

    public static FlickrContentViewPageFragment newInstance(final ArrayList<FlickrItem> flickrItems, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_ITEMS_LIST, flickrItems);
        bundle.putInt(ARG_POSITION, position);
        FlickrContentViewPageFragment fragment = new FlickrContentViewPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_flickr_content_view_page, container, false);
        TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Bundle arguments = getArguments();
        int position = arguments.getInt(ARG_POSITION);
        ArrayList<FlickrItem> flickrItems = arguments.getParcelableArrayList(ARG_ITEMS_LIST);

        FlickrPagerAdapter flickrPagerAdapter = new FlickrPagerAdapter(getActivity(), flickrItems, textViewTitle, progressBar);
        viewPager.setAdapter(flickrPagerAdapter);
        // Runs after setAdapter so the pager has pages to select; ViewPager clamps a position past
        // the end to the last page.
        viewPager.setCurrentItem(position);
        return view;
    }
}
