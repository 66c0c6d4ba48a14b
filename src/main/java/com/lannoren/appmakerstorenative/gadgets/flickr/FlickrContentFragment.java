/*
 * Shows a Flickr gadget's photos as a thumbnail grid, backed by a Realm cache keyed by the
 * gadget's parent id. onCreate copies the gadget item out of Realm and, when online, starts one
 * Retrofit request: by photoset or by RSS feed, depending on the item's data type.
 * onActivityCreated starts the progress indicator and fills the grid from the cache. Each
 * successful response replaces the cached rows for the parent id in one transaction and then
 * rebuilds the grid, so a fresh download overwrites what the cache showed. Tapping a cell opens a
 * pager fragment on the same list at the tapped position.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFlickrItem;
import com.lannoren.appmakerstorenative.data.network.FlickerApi;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

public class FlickrContentFragment extends BaseRealmGadgetFragment {
    /**
     * Detached copy of the gadget item, so its getters keep working in network callbacks without a
     * live Realm object. It is null when the gadget has no Flickr item, and then nothing is
     * fetched.
     */
    private RealmFlickrItem mItem;

    /**
     * Set in onCreateView and null before that; setAdapter does nothing while it is null.
     */
    private GridView gridView;

    public static FlickrContentFragment newInstance() {
        Bundle args = new Bundle();
        FlickrContentFragment fragment = new FlickrContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = getContentGadgetItem(RealmFlickrItem.class);
        if (mItem != null) {
            mItem = getRealm().copyFromRealm(mItem);
        }
        // The fetch starts before any view exists. If it finishes before onCreateView, setAdapter
        // skips the grid, but the rows are already saved, so loadItemsFromDB in onActivityCreated
        // shows them.
        fetchFlickrItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_flickr_content, container, false);
        gridView = (GridView) view.findViewById(R.id.gridViewFlickr);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress indicator stays up until setAdapter runs or the fetch fails; with an empty
        // cache and no connection it is never stopped.
        startProgress();
        loadItemsFromDB();
    }

    private void loadItemsFromDB() {
        // Reads only this parent's cached rows. An empty result leaves the grid alone so the
        // network response can fill it. The rows are copied out of Realm into an ArrayList because
        // the pager takes them as a Parcelable list.
        List<FlickrItem> flickrItems = getRealm().where(FlickrItem.class).
                equalTo("parentId", getParentId()).findAll();
        if (!flickrItems.isEmpty()) {
            setAdapter(new ArrayList<>(getRealm().copyFromRealm(flickrItems)));
        }
    }

    private void fetchFlickrItems() {
        boolean isConnected = CheckInternetConnection.isConnected(getActivity());
        // Without a gadget item there is nothing to fetch.
        if (isConnected && mItem != null) {
            if ("photoset".equals(mItem.getDataType())) {
                getFlickrItemsByPhotoset();
            } else {
                getFlickrItemsByRss();
            }
        }
    }

    /**
     * The same list backs the adapter and the click listener, so a grid position indexes the
     * pager's list directly.
     */
    private void setAdapter(final ArrayList<FlickrItem> flickrItems) {
        if (gridView == null) return;
        stopProgress(false);
        FlickrContentFragmentAdapter flickrAdapter = new FlickrContentFragmentAdapter(getActivity(), flickrItems);
        gridView.setAdapter(flickrAdapter);
        // Each tap replaces the container with the pager and adds the step to the back stack, so
        // Back returns to the grid.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            FlickrContentViewPageFragment flickrContentViewPageFragment = FlickrContentViewPageFragment.newInstance(flickrItems, position);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, flickrContentViewPageFragment)
                    .addToBackStack("flickr")
                    .commit();
        });
    }

    private void getFlickrItemsByRss() {
        String apiUrl = mItem.getUrl();
        String user = apiUrl.replaceAll("https?://api.flickr.com", "");
        user = user.replaceAll("/services/feeds/photos_public.gne", "");
        // Drops the "?" that follows the stripped path; an address without a query leaves nothing.
        user = user.isEmpty() ? user : user.substring(1);

        StringTokenizer queryTokenizer = new StringTokenizer(user, "&");
        String userId = null;
        // Scans "name=value" pairs until "id" is found; userId stays null if there is none,
        // also for an empty query.
        while (queryTokenizer.hasMoreTokens()) {
            String fieldNameAndValue = queryTokenizer.nextToken();
            StringTokenizer pairTokenizer = new StringTokenizer(fieldNameAndValue, "=");
            String fieldName = pairTokenizer.nextToken();
            if (fieldName.equals("id")) {
                userId = pairTokenizer.nextToken();
                break;
            }
        }

        RestAdapter retrofitReadOnline = new RestAdapter.Builder().setEndpoint(FlickerApi.endpoint("http://api.flickr.com"))
                .setConverter(new SimpleXMLConverter())
                .build();
        FlickerApi flickerApiRss = retrofitReadOnline.create(FlickerApi.class);
        flickerApiRss.getFlickerItemsByRSS(userId, "en-us", "rss_200", new Callback<FlickrResponseRss>() {
            @Override
            public void success(FlickrResponseRss flickrResponseRss, Response response) {
                // Callbacks can arrive after the fragment is detached; isAdded guards the
                // getParentId, Realm and Activity use below.
                if (!isAdded()) return;
                List<FlickrResponseRss.Item> flickrItems = flickrResponseRss.getChannel().getItemList();
                String title;
                String imageUrl;
                ArrayList<FlickrItem> flickrRealmItemToSave = new ArrayList<>();
                for (FlickrResponseRss.Item item : flickrItems) {
                    String nameUrl = item.getNickname();
                    // An item without a first list entry gets a null title instead of failing the
                    // whole response.
                    try {
                        title = item.getList().get(0);
                    } catch (IndexOutOfBoundsException e) {
                        title = null;
                    }
                    imageUrl = item.getContent().getUrl();
                    flickrRealmItemToSave.add(new FlickrItem(getParentId(), title, imageUrl, nameUrl));
                }
                // The list is cached first and then shown, so the grid and the cache hold the same
                // items.
                saveInDB(flickrRealmItemToSave);
                setAdapter(flickrRealmItemToSave);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                showError(error);
                stopProgress(false);
            }
        });
    }

    /**
     * Requests a photoset with the app's API key and builds two image URLs for each photo from its
     * farm, server, id and secret.
     */
    private void getFlickrItemsByPhotoset() {
        String photosetId = mItem.getPhotosetId();

        RestAdapter retrofit = new RestAdapter.Builder().setEndpoint(FlickerApi.endpoint("https://api.flickr.com"))
                .build();

        FlickerApi flickerApiPhotoset = retrofit.create(FlickerApi.class);
        flickerApiPhotoset.getFlickerItemsByPhotoset(getString(R.string.flickr_api_key), photosetId, new Callback<FlickrResponsePhotoset>() {
            @Override
            public void success(FlickrResponsePhotoset flickrResponsePhotoset, Response response) {
                if (!isAdded()) return;
                // Any status other than "ok" shows the download error and stops the progress.
                if ("ok".equals(flickrResponsePhotoset.getStatus())) {
                    String title;
                    String imageUrl;
                    // One nickname for the whole set is stored on every item.
                    String nameTitle = flickrResponsePhotoset.getPhotoset().getNickname();
                    ArrayList<FlickrItem> flickrRealmItemToSave = new ArrayList<>();
                    for (FlickrResponsePhotoset.FlickerPhoto photo : flickrResponsePhotoset.getPhotoset().getFlickerPhotoArrayList()) {
                        title = photo.getTitle();
                        String coreImageUrl = "https://farm" + photo.getFarm() + ".staticflickr.com/" + photo.getServer() + "/" + photo.getId() + "_" + photo.getSecret();
                        imageUrl = coreImageUrl + "_b.jpg";
                        String imageUrlSmall = coreImageUrl + ".jpg";
                        flickrRealmItemToSave.add(new FlickrItem(getParentId(), title, imageUrl, imageUrlSmall, nameTitle));
                    }
                    saveInDB(flickrRealmItemToSave);
                    setAdapter(flickrRealmItemToSave);
                } else {
                    Toaster.showError(getActivity(), getString(R.string.failed_to_download_data));
                    stopProgress(false);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                showError(error);
                stopProgress(false);
            }
        });
    }

    /**
     * Appends Retrofit's message to the generic failure text when there is one; otherwise only the
     * generic text is shown.
     */
    private void showError(RetrofitError error) {
        String networkErrorMessage = error.getMessage();
        if (networkErrorMessage != null) {
            Toaster.showError(getActivity(), getString(R.string.failed_to_download_data) + " " + networkErrorMessage);
        } else {
            Toaster.showError(getActivity(), getString(R.string.failed_to_download_data));
        }
    }

    /**
     * Deleting this parent's rows and inserting the new list in one transaction replaces the
     * cache. Photos from an earlier fetch do not linger, and no reader sees the half-written
     * state.
     */
    private void saveInDB(final ArrayList<FlickrItem> flickrRealmItemToSave) {
        getRealm().executeTransaction(realm -> {
            realm.where(FlickrItem.class).equalTo("parentId", getParentId()).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(flickrRealmItemToSave);
        });
    }
}
