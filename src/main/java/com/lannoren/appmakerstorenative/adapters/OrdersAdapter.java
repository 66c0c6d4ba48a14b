/*
 * Lists take-away orders in a RecyclerView, one card per order with a title, total price, date,
 * status badge and a row of name badges. Badge names come from an id-to-title map built once in
 * the constructor from spinner items, and ids with no entry in that map are skipped. setData
 * stores a filter id together with the orders: while it is 0 the badge row is filled, and any
 * other value leaves it hidden. Taps on the card and on the add-to-cart button reach the listener
 * as separate callbacks, and setApplyFFG switches that button to an alternative icon and label.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.OrderItem;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder;
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistory;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppThemeUtils;
import com.google.api.client.util.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private Activity mContext;
    private List<TakeAwayOrder> mData;
    private String mCurrency;
    private OnItemClickListener mOnItemClickListener;
    private LongSparseArray<String> mGadgetsMap;
    private boolean mApplyFFG;
    /**
     * Month abbreviation, day and 24-hour time, e.g. in an English locale an order at 14:05 on 3
     * March formats as "Mar 03 14:05" before getDate upper-cases it.
     */
    private final String LOCAL_DATE_FORMAT = "MMM dd HH:mm";
    private SimpleDateFormat localSdf;
    /**
     * 0 means no filter; initGadgetNamesContainer draws badges only in that case.
     */
    private long mGadgetFilterId = 0;

    public OrdersAdapter(Activity context, List<SpinnerAdapter.SpinnerItem> gadgetNamesData, String currency) {
        mContext = context;
        mCurrency = currency;

        initGadgetNames(gadgetNamesData);

        localSdf = new SimpleDateFormat(LOCAL_DATE_FORMAT, Locale.getDefault());
    }

    public void setApplyFFG(boolean applyFFG) {
        mApplyFFG = applyFFG;
    }

    /**
     * A later item with a repeated id overwrites the earlier title; a null list leaves the map
     * empty, so no badges are ever drawn.
     */
    private void initGadgetNames(List<SpinnerAdapter.SpinnerItem> gadgetNamesData) {
        mGadgetsMap = new LongSparseArray<>();
        if (gadgetNamesData != null) {
            for (SpinnerAdapter.SpinnerItem gadgetNameItem : gadgetNamesData) {
                mGadgetsMap.put(gadgetNameItem.id, gadgetNameItem.title);
            }
        }
    }

    public void setData(List<TakeAwayOrder> data, long gadgetFilterId) {
        mGadgetFilterId = gadgetFilterId;
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_gadget_take_away_orders_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        final TakeAwayOrder item = mData.get(pos);

        // The title shows the summed quantity of all order lines, e.g. lines with quantities 2 and
        // 3 on order 15 give "ORD #15 (5)"; a null items list gives 0.
        int quantity = 0;
        if (item.items != null) {
            for (OrderItem oItem : item.items) {
                quantity += oItem.quantity;
            }
        }
        holder.tvTitle.setText("ORD #" + item.id + " (" + quantity + ")");
        // Two decimals in the default locale, so the decimal separator may be a comma, e.g. 12.5
        // becomes "12.50" or "12,50".
        holder.tvPrice.setText(String.format("%.2f", item.totalPrice) + " " + mCurrency);
        holder.tvDate.setText(getDate(item.createdAt));
        holder.tvStatus.setText(TakeAwayOrderHistory.Companion.getStatus(mContext, item.status));
        holder.tvStatus.setBackground(TakeAwayOrderHistory.Companion.getBackgroundForStatus(mContext, item.status));

        holder.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(item);
                }
            }
        });

        // The badge row is rebuilt on every bind from this order's widget ids.
        initGadgetNamesContainer(item, holder.llGadgetNamesContainer);

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCartClick(item);
                }
            }
        });

        // Replaces the button's start icon and label only when setApplyFFG(true) has been called.
        if (mApplyFFG) {
            holder.btnAddToCart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_price, 0, 0, 0);
            holder.btnAddToCart.setText(R.string.order_history_buy_again_ffg);
        }
    }

    /**
     * Fills the container with one badge per known widget id and returns how many were added; the
     * row is shown only when that count is above zero.
     */
    private int initGadgetNamesContainer(TakeAwayOrder item,
                                         LinearLayout llGadgetNamesContainer) {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.default_margin_tiny);
        int paddingVertical = mContext.getResources().getDimensionPixelSize(R.dimen.default_margin_half_tiny);

        int secondaryColor = AppContentSettings.getInstance().getSecondaryBackgroundColor();

        int count = 0;
        // A recycled row still holds the badges of its previous order, so they are removed before
        // new ones are added.
        llGadgetNamesContainer.removeAllViews();
        // Badges are drawn only in the unfiltered view, filter id 0.
        if (mGadgetFilterId == 0 && item.widgets != null) {
            for (long id : item.widgets) {
                String gadgetName = mGadgetsMap.get(id);

                if (gadgetName != null) {
                    count++;

                    TextView tvGadgetName = new TextView(mContext);
                    tvGadgetName.setPadding(padding, paddingVertical, padding, paddingVertical);
                    tvGadgetName.setText(gadgetName);
                    tvGadgetName.setTextColor(Color.WHITE);
                    tvGadgetName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvGadgetName.setSingleLine();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // A right margin equal to the horizontal padding spaces the badges apart.
                    params.setMargins(0, 0, padding, 0);
                    tvGadgetName.setBackground(AppThemeUtils.INSTANCE.getColoredBadge(mContext, secondaryColor));

                    llGadgetNamesContainer.addView(tvGadgetName, params);
                }
            }
        }

        if (count > 0) {
            llGadgetNamesContainer.setVisibility(View.VISIBLE);
        } else {
            llGadgetNamesContainer.setVisibility(View.GONE);
        }
        return count;
    }

    /**
     * Parses an RFC 3339 timestamp, formats it with localSdf, upper-cases it and drops periods,
     * e.g. "mar. 03 14:05" becomes "MAR 03 14:05"; returns null when parsing throws
     * NumberFormatException.
     */
    private String getDate(String strAutodate) {
        try {
            DateTime dateTime = DateTime.parseRfc3339(strAutodate);
            final Date autoDate = new Date(dateTime.getValue());

            return localSdf.format(autoDate).toUpperCase().replace(".", "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPrice;
        TextView tvTitle;
        TextView tvDate;
        TextView tvStatus;
        RelativeLayout rlContainer;
        LinearLayout llGadgetNamesContainer;
        TextView btnAddToCart;

        public ViewHolder(View itemView) {
            super(itemView);

            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rlContainer);

            llGadgetNamesContainer = (LinearLayout) itemView.findViewById(R.id.llGadgetNamesContainer);

            btnAddToCart = (TextView) itemView.findViewById(R.id.btnAddToCart);
        }
    }

    /**
     * Receives taps on the whole order card and on its add-to-cart button separately, each with
     * the order bound to that row.
     */
    public interface OnItemClickListener {
        void onClick(TakeAwayOrder item);
        void onCartClick(TakeAwayOrder item);
    }
}
