package com.lannoren.appmakerstorenative.gadgets.take_away.process_order;

import com.lannoren.appmakerstorenative.base.GadgetMvpView;
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.realm.Discount;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The order screen as its presenter drives it. Java: the presenter reads its getters as
 * properties while the screen overrides them as functions.
 */
public interface TakeAwayProcessOrderView extends GadgetMvpView, SingleThreadSpiceView {

    String getAdditionalTextBlock();

    Map<Long, String> getCustomFieldsValues();

    /**
     * Only the drop-downs that apply to the delivery type given.
     */
    Map<Long, Long> getDropDownsValues(boolean isDelivery);

    String getCurrentPaymentSolution();

    void initDropDowns(GadgetSettings settings);

    void initAndShowCustomFields(GadgetSettings settings);

    void initPaymentSolutions(GadgetSettings settings);

    void updatePaymentSolutionsSpinner(boolean allAvailable);

    /** Shows the drop-downs that apply to the delivery type; the sum of their chosen prices. */
    double updateDropDownsAndGetAmount(boolean isDelivery);

    boolean validateDropDowns(boolean isDelivery);

    boolean validateEditTexts();

    void showAdditionalDiscountsChooser();

    void setAdditionalDiscountText(String discountValue);

    void setAdditionalDiscountVisible(boolean visible);

    void hideDeliveryTypes();

    void showDeliveryAddress(String delivery);

    void showAdditionalTextBlock();

    void setDeliveryPriceText(String deliveryPrice);

    void setDiscountText(String totalDiscountWithCurrency);

    void setTaxesTexts(String taxTitle, String taxAmount, float taxPercent);

    void setTotalPayText(String totalPriceWithText);

    void setOrderTotalText(String totalOrderWithCurrency);

    void openDiscountsChooser(List<Discount> discounts);

    void startDeliveryChooserFragment(String deliveryType, DeliveryLocation deliveryLocation);

    void openFinishFragment(String deliveryAddress);

    /** Asks to log in (goToLoginPage) or else to fill in the profile. */
    void showLoginDialog(boolean goToLoginPage);

    void showDiscountNotSelectedAlert();

    void showDeliveryTypeNotSelectedAlert();

    /**
     * okUnit is what runs once the user agrees.
     */
    void showPrivacyPolicyDialog(String privacyPolicyText, Function0<Unit> okUnit);

    void showLackOfPointsDialog(int availablePoints);
}
