/*
 * A list screen built on BaseRealmGadgetFragment for one gadget's items. It queries them
 * asynchronously and re-queries on each keystroke of the search field. Subclasses supply the item
 * class, the searchable field and the screen for an item, and can replace the adapter or
 * decoration. onChange feeds each result to the adapter and ends the progress indicator. On the
 * first result only, a single item is opened in place of the list. Item screens get the gadget id
 * and the item id as arguments, and the default FieldAdapter shows one field per row, read by
 * reflection.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem;
import com.lannoren.appmakerstorenative.utils.AppThemeUtilsKt;

import java.lang.reflect.Field;

import io.realm.Case;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * A gadget's items as a list from Realm, searchable on one field. A tap opens the item's screen;
 * a gadget with a single item opens it directly.
 */
public abstract class BaseRealmGadgetListFragment<T extends RealmObject & RealmItem> extends BaseRealmGadgetFragment
        implements BaseRealmAdapter.OnItemClickListener<T> {

    private BaseRealmAdapter<T> mListAdapter;
    private RealmResults<T> mResults;
    private String mSearchText;
    /**
     * Only the first delivered result may replace the list with its single item.
     */
    private boolean mIsFirstResult = true;

    public abstract Class<T> getRealmClass();

    /** The field searched and, in the default list, shown; null for no search. */
    public abstract String getSearchableField();

    /** The screen that shows an item, or null. */
    public abstract Fragment getChildFragment(T item);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_with_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search menu exists only when there is a field to search.
        setHasOptionsMenu(getSearchableField() != null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        // Created before updateAdapterQuery, because onChange writes into it.
        mListAdapter = getNewAdapter();
        mListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mListAdapter);
        setDefaultTitle();
        initRootSubgadgets();
        // Progress shows until the first result, and stopProgress is told whether that result is
        // empty.
        startProgress();
        updateAdapterQuery();
    }

    public BaseRealmAdapter<T> getListAdapter() {
        return mListAdapter;
    }

    public BaseRealmAdapter<T> getNewAdapter() {
        return new FieldAdapter<>(getActivity(), getSearchableField());
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    }

    /** The gadget's items, filtered by the search text. */
    public RealmQuery<T> getRealmQuery() {
        RealmQuery<T> query = getRealm().where(getRealmClass()).equalTo("gadgetId", getGadgetId());
        if (!TextUtils.isEmpty(mSearchText)) {
            // Adds a case-insensitive substring filter on the searchable field. For example, "ab"
            // matches "CAB". Empty or null text leaves all the gadget's items.
            query.contains(getSearchableField(), mSearchText, Case.INSENSITIVE);
        }
        return query;
    }

    public RealmResults<T> findAllAsync() {
        return getRealmQuery().findAllAsync();
    }

    /** Runs the query again, for a new search text or order. */
    public void updateAdapterQuery() {
        if (mResults != null) {
            // The listener on the old results is removed, so a superseded query cannot overwrite
            // the newer results in the adapter.
            mResults.removeAllChangeListeners();
        }
        // Kept in a field so the async results stay referenced and keep sending change
        // notifications.
        mResults = findAllAsync();
        mResults.addChangeListener(this::onChange);
    }

    public void onChange(RealmResults<T> results) {
        mListAdapter.setData(results);
        stopProgress(results.isEmpty());
        // For example, a gadget with exactly one item opens that item at once. A later search that
        // narrows to one row does not, because by then the flag is false.
        if (mIsFirstResult && results.size() == 1 && isReplaceOneItem()) {
            replaceOneItem(results.get(0));
        }
        // Cleared after any first result, including an empty one.
        mIsFirstResult = false;
    }

    public boolean isReplaceOneItem() {
        return true;
    }

    /** Shows the only item in place of the list. */
    public void replaceOneItem(T item) {
        Fragment fragment = getItemFragment(item);
        if (fragment != null) {
            // Not added to the back stack, unlike a tap in onItemClick.
            openChildFragment(fragment, false);
        }
    }

    @Override
    public void onItemClick(int position, T item) {
        Fragment fragment = getItemFragment(item);
        if (fragment != null) {
            openChildFragment(fragment, true);
        }
    }

    /**
     * The arguments are set here and replace any the child already had, so the child reads this
     * gadget and this item through getGadgetId and getParentId.
     */
    private Fragment getItemFragment(T item) {
        Fragment fragment = getChildFragment(item);
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putLong(ARG_GADGET_ID, getGadgetId());
            args.putLong(ARG_PARENT_ID, item.getId());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final SearchView searchView = new SearchView(getActivity());
        AppThemeUtilsKt.setThemedIcon(searchView, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because the
                // search already runs on each change of the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each change, including clearing the field, starts a new query.
                mSearchText = text;
                updateAdapterQuery();
                return true;
            }
        });
        MenuItem item = menu.add(android.R.string.search_go);
        item.setActionView(searchView);
        // With COLLAPSE_ACTION_VIEW the item shows as an icon that expands into the search field.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public void onDestroyView() {
        if (mResults != null) {
            // Done before the view is destroyed, so no result reaches the adapter afterwards.
            mResults.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    /** Each item's value of one field in a plain row. */
    private static class FieldAdapter<T> extends BaseRealmAdapter<T> {

        private final String mField;

        FieldAdapter(android.content.Context context, String field) {
            super(context);
            mField = field;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final T item = getItem(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(String.valueOf(valueOf(item)));
            holder.itemView.setOnClickListener(v -> {
                if (getOnItemClickListener() != null) {
                    // The position is read at click time, because rows may have moved since they
                    // were bound.
                    getOnItemClickListener().onItemClick(holder.getAdapterPosition(), item);
                }
            });
        }

        private Object valueOf(T item) {
            // Starts at the item's own class and walks up through each superclass, and
            // getDeclaredField also finds private fields.
            for (Class<?> type = item.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(mField);
                    field.setAccessible(true);
                    return field.get(item);
                } catch (NoSuchFieldException e) {
                    // declared further up
                } catch (IllegalAccessException e) {
                    // An access failure is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
            // Reached when no class in the chain declares a field with that name.
            throw new IllegalArgumentException("No field " + mField + " in " + item.getClass());
        }
    }
}
