package com.lannoren.appmakerstorenative.gadgets.take_away.process_order;

import com.lannoren.appmakerstorenative.base.GadgetMvpView;
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.realm.Discount;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.gadgets.take_away.SingleThreadSpiceView;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The process-order screen as its presenter drives it (Java: the presenter reads its getters as
 * properties while the screen overrides them as functions).
 */
public interface TakeAwayProcessOrderView extends GadgetMvpView, SingleThreadSpiceView {

    String getAdditionalTextBlock();

    String getCurrentPaymentSolution();

    Map<Long, String> getCustomFieldsValues();

    Map<Long, Long> getDropDownsValues(boolean isDelivery);

    void initDropDowns(GadgetSettings settings);

    void initAndShowCustomFields(GadgetSettings settings);

    void initPaymentSolutions(GadgetSettings settings);

    void updatePaymentSolutionsSpinner(boolean allAvailable);

    /** Shows the chosen options' prices; answers their sum for the orders they apply to. */
    double updateDropDownsAndGetAmount(boolean isDelivery);

    void showAdditionalDiscountsChooser();

    void setAdditionalDiscountText(String discountValue);

    void setAdditionalDiscountVisible(boolean visible);

    void hideDeliveryTypes();

    void showDeliveryAddress(String address);

    void showAdditionalTextBlock();

    void setDeliveryPriceText(String deliveryPrice);

    void setDiscountText(String totalDiscountWithCurrency);

    void setTaxesTexts(String taxTitle, String taxAmount, float taxPercent);

    void setTotalPayText(String totalPriceWithText);

    void setOrderTotalText(String totalOrderWithCurrency);

    void openDiscountsChooser(List<Discount> discounts);

    void startDeliveryChooserFragment(String deliveryType, DeliveryLocation deliveryLocation);

    void openFinishFragment(String deliveryAddress);

    void showLoginDialog(boolean goToLoginPage);

    boolean validateDropDowns(boolean isDelivery);

    boolean validateEditTexts();

    void showDiscountNotSelectedAlert();

    void showDeliveryTypeNotSelectedAlert();

    void showPrivacyPolicyDialog(String privacyPolicyText, Function0<Unit> okUnit);

    void showLackOfPointsDialog(int availablePoints);
}
