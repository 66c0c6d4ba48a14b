/*
 * Declares the Retrofit 1 service interface through which the app calls its backend. Each method
 * maps to one HTTP call: its parameters bind path segments, query values, form fields or a body,
 * and its declared return type is what the response is parsed into. Every method returns a value
 * instead of taking a callback, so each call runs synchronously and blocks its caller until the
 * response arrives. Almost every path is built from the API_VERSION and APP_UID constants in the
 * companion, which fixes the app identity and API version at compile time. Gadget calls add an
 * added-widget-id segment to address one gadget instance, and cart or checkout calls carry an
 * api_session_token.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel
import com.lannoren.appmakerstorenative.data.entity.Captcha
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse
import com.lannoren.appmakerstorenative.data.entity.PromoCarts
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel
import com.lannoren.appmakerstorenative.data.entity.SearchItem
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.entity.program.FormResult
import com.lannoren.appmakerstorenative.data.entity.program.Participation
import com.lannoren.appmakerstorenative.data.entity.program.Program
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcRequest
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAparatItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest
import com.lannoren.appmakerstorenative.data.realm.AppPublishData
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.InfoRating
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmPromoContent
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.booking.BookingDayJson
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem
import com.lannoren.appmakerstorenative.gadgets.stamp.StampResponse
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.TakeAwayPaymentFragment
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse
import com.google.gson.JsonObject

import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.Headers
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap
import retrofit.mime.MultipartTypedOutput

/**
 * All paths are relative, and the adapter that implements this interface supplies the host. With
 * API_VERSION 17, the first path below resolves to /native/api/v17/apps/YOUR_APP_UID.json.
 */
interface LannorenApi {
    /**
     * Fetches the whole app content. A null sessionId or widgetIds leaves that query parameter out
     * of the URL, so the server receives only the values that are given.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}.json")
    fun getAppContent(@Query("session_id") sessionId: String?, @Query("added_widget_ids") widgetIds: String?): RealmAppContent

    /**
     * Loads one gadget by id. Each entry in queryMap becomes its own query parameter, so callers
     * can pass gadget-specific filters without a new method.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{gadget-id}.json")
    fun getGadget(@Path("gadget-id") gadgetId: Long, @QueryMap queryMap: Map<String, String>?): RealmGadget

    /**
     * App-scoped status check with no parameters, so the response depends only on the compiled
     * APP_UID.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/status.json")
    fun getAppStatusRequest(): RealmAppStatus

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/credentials.json")
    fun getAppCredentials(): AppCredentials

    /**
     * The platform segment is fixed in the path, so this call always asks for the android publish
     * data.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/publish_datas/android.json")
    fun getAppPublishData(): AppPublishData

    /**
     * Not app-scoped: the country list sits directly under the versioned API root.
     */
    @GET("/native/api/v${API_VERSION}/countries.json")
    fun getCountryItems(): Country.CountryList

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/promo/datas.json")
    fun getPromoContent(@Path("added-widget-id") addedWidgetId: Long): RealmPromoContent

    /**
     * Takes no arguments, so which user comes back depends on request state outside this method's
     * parameters.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me.json")
    fun getLoginUserItem(): RealmUser

    /**
     * Sign-in, sign-up and profile update all parse into RealmUser, so callers get the same user
     * model from each. The update call reuses SignUpModel as its body but is sent with PUT.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/signin.json")
    fun endUserLogin(@Body loginModel: LoginModel): RealmUser

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/signup.json")
    fun endUserSignUp(@Body loginModel: SignUpModel): RealmUser

    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me/update.json")
    fun endUserUpdate(@Body loginModel: SignUpModel): RealmUser

    /**
     * The password calls take a raw JsonObject, so the field names sent are whatever the caller
     * puts into it. The response is declared Void, so nothing is read from the body.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me/change_password.json")
    fun changePassword(@Body body: JsonObject): Void

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/reset_password.json")
    fun resetPassword(@Body body: JsonObject): Void

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/forgot_password.json")
    fun restorePassword(@Body body: JsonObject): Void

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/tabs.json")
    fun getTakeAwayTabsItems(@Path("added-widget-id") addedWidgetId: Long): TakeAwayTabsGadgetItems

    /**
     * Fetches one category of the take-away gadget. The result is parsed as RealmTakeAwayItem, the
     * same type the item lookups below return.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/categories/{category-id}.json")
    fun getTakeAwaCategoryById(@Path("added-widget-id") addedWidgetId: Long, @Path("category-id") categoryId: Long): RealmTakeAwayItem

    /**
     * Moves from a category to its neighbour. The sequence string is inserted as a path segment,
     * so its value selects the route the server runs. A null perPage leaves per_page off the URL.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/categories/{category-id}/{next-or-prev}.json")
    fun getTakeAwayNextCategoryItems(@Path("added-widget-id") addedWidgetId: Long,
                                     @Path("category-id") categoryId: Long,
                                     @Path("next-or-prev") sequence: String,
                                     @Query("per_page") perPage: Int?): RealmTakeAwayItem

    /**
     * Uses the same URL as getInformationGadgetItem, and only the declared return type differs.
     * The method the caller picks decides how the response is parsed.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/datas/{item-id}.json")
    fun getTakeAwayGadgetItem(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long): RealmTakeAwayItem

    /**
     * Item-level counterpart of getTakeAwayNextCategoryItems. The sequence string again selects
     * the route, and there is no paging parameter.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/datas/{item-id}/{next-or-prev}.json")
    fun getTakeAwayNextItem(@Path("added-widget-id") addedWidgetId: Long,
                            @Path("item-id") itemId: Long,
                            @Path("next-or-prev") sequence: String): RealmTakeAwayItem

    /**
     * Widget-scoped item listing in which every filter is nullable and is dropped from the URL
     * when null. For example, categoryId 5 and page 2 with all other values null sends only
     * category_id=5&page=2.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/datas.json")
    fun getTakeAwayGadgetItems(@Path("added-widget-id") addedWidgetId: Long,
                               @Query("category_id") categoryId: Long?,
                               @Query("page") page: Int?,
                               @Query("per_page") perPage: Int?,
                               @Query("search[text]") searchQuery: String?,
                               @Query("scope") allLevels: String?,
                               @Query("load") elementType: String?): TakeAwayGadgetItemWrapper

    /**
     * An overload with the same name but no widget id. It searches take-away items across the
     * whole app through a separate path and returns the same wrapper type.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/ta_datas_search.json")
    fun getTakeAwayGadgetItems(@Query("page") page: Int?,
                               @Query("per_page") perPage: Int?,
                               @Query("search[text]") searchQuery: String?): TakeAwayGadgetItemWrapper

    /**
     * Two path ids are needed here: the gadget instance and the channel inside it.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/aparat/channel/{id}.json")
    fun getAparatVideos(@Path("added-widget-id") addedWidgetId: Long, @Path("id") channelId: Long): RealmAparatItem.RealmAparatItemsWrapper

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/datas/{item-id}.json")
    fun getInformationGadgetItem(@Path("added-widget-id") addedWidgetId: Long, @Path("item-id") itemId: Long): RealmInformationItem

    /**
     * Sits outside the versioned API under a proxy path. The bracketed parameter names carry the
     * API path and screen_name as nested keys.
     */
    @GET("/proxy/twitter")
    fun getTwitterItemResponseList(@Query("twitter_api[path]") twitterApiPath: String?,
                                   @Query("twitter_api[params][screen_name]") userName: String?): TwitterResponse.TwitterResponseList

    /**
     * Not app-scoped. Coordinates are passed as strings, and any null value is left out of the
     * query.
     */
    @GET("/native/api/v${API_VERSION}/forecast/ten_days.json")
    fun getForecastItem(@Query("latitude") latitude: String?,
                        @Query("longitude") longitude: String?,
                        @Query("locale") locale: String?): ForecastItem

    @FormUrlEncoded
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/email/datas.json")
    fun createEmailListItem(@Path("added-widget-id") addedWidgetId: Long, @Field("email_data[email]") email: String?): CreateEmailListItemRequest

    /**
     * Creates a guest-list entry from a free-form JSON body and returns the stored item.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/guestlist.json")
    fun createEventsItem(@Path("added-widget-id") addedWidgetId: Long, @Body body: JsonObject): RealmEventsItem

    /**
     * updateEventsItemImage shares this PUT URL. This method sends JSON, while that one sends a
     * multipart body so a file can travel with the fields.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/guestlist/{item-id}.json")
    fun updateEventsItem(@Path("added-widget-id") addedWidgetId: Long,
                         @Path("item-id") itemId: Long,
                         @Body body: JsonObject): RealmEventsItem

    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/guestlist/{item-id}.json")
    fun updateEventsItemImage(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long,
                              @Body body: MultipartTypedOutput): RealmEventsItem

    /**
     * Information items are updated with POST to an update.json route, not PUT. The image variant
     * below posts a multipart body to the same URL.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/information/{item-id}/update.json")
    fun updateInformationItem(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long,
                              @Body body: JsonObject): RealmInformationItem

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/information/{item-id}/update.json")
    fun updateInformationItemImage(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("item-id") itemId: Long,
                                   @Body body: MultipartTypedOutput): RealmInformationItem

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/information.json")
    fun createInformationItem(@Path("added-widget-id") addedWidgetId: Long, @Body body: JsonObject): RealmInformationItem

    /**
     * The delete still parses the response into RealmInformationItem, so callers receive an item
     * object back.
     */
    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/information/{item-id}.json")
    fun deleteInformationItem(@Path("added-widget-id") addedWidgetId: Long, @Path("item-id") itemId: Long): RealmInformationItem

    /**
     * Ratings are nested under a single information item, so both ids are required.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/information/{item-id}/ratings/create.json")
    fun createRating(@Path("added-widget-id") addedWidgetId: Long, @Path("item-id") itemId: Long, @Body body: JsonObject): InfoRating

    /**
     * The calendar calls set explicit JSON Accept and Content-type headers. Their bodies are the
     * typed CalendarDataModel, not a raw JsonObject.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    /**
     * calendarDataId is a String here and in calendarRemoveData but a Long in calendarGetData. In
     * every case it fills the same path segment.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    fun calendarEditData(@Path("added-widget-id") addedWidgetId: Long,
                         @Body calendarDataModel: CalendarDataModel,
                         @Path("calendar-data-id") calendarDataId: String): CalendarDataModel.CalendarData

    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun calendarRemoveData(@Path("added-widget-id") addedWidgetId: Long,
                           @Path("calendar-data-id") calendarDataId: String?): Void

    /**
     * Posting to the collection URL returns a single CalendarData, the created entry.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/calendar/datas.json")
    fun calendarCreateData(@Path("added-widget-id") addedWidgetId: Long,
                           @Body calendarDataModel: CalendarDataModel): CalendarDataModel.CalendarData

    /**
     * Lists calendar entries in a range. Either bound may be null to leave it off the query.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/calendar/datas.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun calendarListData(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("search[start_at]") searchStartAt: String?,
                         @Query("search[end_at]") searchEndAt: String?): CalendarDataModel.CalendarDataList

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun calendarGetData(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("calendar-data-id") calendarDataId: Long): CalendarDataModel.CalendarData

    /**
     * The date is sent as three separate query values, not one string. Any of them can be null to
     * omit it.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/booking/day.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getBooking(@Path("added-widget-id") addedWidgetId: Long,
                   @Query("year") year: Int?,
                   @Query("month") month: Int?,
                   @Query("day") day: Int?): BookingDayJson

    /**
     * Creates a booking from a raw JSON body. The response is declared Void, so nothing is parsed
     * from it.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/booking/create.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun createBooking(@Path("added-widget-id") addedWidgetId: Long, @Body body: JsonObject): Void

    /**
     * Program details by id. An optional code is passed as a query value and omitted when null.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/datas/{program_data_id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getProgramDetails(@Path("added-widget-id") addedWidgetId: Long,
                          @Path("program_data_id") programId: Long,
                          @Query("code") code: String?): Program

    /**
     * Looks up a program by code alone, without a program id in the path.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/datas/by_code.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getProgramByCode(@Path("added-widget-id") addedWidgetId: Long, @Query("code") code: String?): Program

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/participations/{participation_id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getProgramParticipation(@Path("added-widget-id") addedWidgetId: Long, @Path("participation_id") programId: Long?): Participation

    /**
     * Saves the form of one step. Participation id and step id both go in the path, and the form
     * content is the JSON body.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/save_form.json")
    fun saveProgramStep(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("participation_id") participationId: Long,
                        @Path("step_id") stepId: Long,
                        @Body body: JsonObject): FormResult

    /**
     * Keyed by program id rather than participation id, yet it returns the updated Participation.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/datas/{program_data_id}/next_step.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun moveProgramToNextStep(@Path("added-widget-id") addedWidgetId: Long, @Path("program_data_id") programId: Long, @Body body: JsonObject): Participation

    /**
     * Sends a step's form results. It uses POST, where saveProgramStep uses PUT on a sibling
     * route.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/send_form.json")
    fun sendProgramFormResultsToUser(@Path("added-widget-id") addedWidgetId: Long,
                                     @Path("participation_id") participationId: Long,
                                     @Path("step_id") stepId: Long,
                                     @Body body: JsonObject): Void

    /**
     * getPrograms and getUserPrograms return the same ProgramsList type. They differ only in the
     * path: datas.json versus datas/my_list.json.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/datas.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getPrograms(@Path("added-widget-id") addedWidgetId: Long): Program.ProgramsList

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/participations.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getProgramParticipations(@Path("added-widget-id") addedWidgetId: Long): Participation.ParticipationsList

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/program/datas/my_list.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getUserPrograms(@Path("added-widget-id") addedWidgetId: Long): Program.ProgramsList

    /**
     * Adds an item described by a typed entity. The cart is scoped to the widget instance.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/items.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun takeAwayAddToCart(@Path("added-widget-id") addedWidgetId: Long,
                          @Body request: TakeAwayAddToCartEntity): TakeAwayAddToCartResponse

    /**
     * Shortcut add keyed by product id in the path. The entity body is still sent.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/products/{product-id}/add.json")
    fun takeAwayAddToCartFast(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("product-id") productId: Long,
                              @Body request: TakeAwayAddToCartEntity): TakeAwayAddToCartResponse

    /**
     * A DELETE with no body, so the session token travels as a query parameter.
     */
    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/products/{product-id}/remove.json")
    fun takeAwayRemoveFromCartFast(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("product-id") productId: Long,
                                   @Query("api_session_token") apiSessionToken: String?): TakeAwayAddToCartResponse

    /**
     * itemType is a path segment, so its value picks which kind of cart entry the server removes.
     * The result is parsed as ErrorResponse.
     */
    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/{item-type}/{item-id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun takeAwayRemoveItemFromCart(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("item-type") itemType: String,
                                   @Path("item-id") itemId: Long,
                                   @Query("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * Reads the current cart for the given session token as a TakeAwayOrder.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart.json")
    fun takeAwayShowCartItems(@Path("added-widget-id") addedWidgetId: Long,
                              @Query("api_session_token") apiSessionToken: String?): TakeAwayOrder

    /**
     * Form-encoded checkout: each map entry becomes one form field in the body.
     */
    @FormUrlEncoded
    @Headers(
            "Accept: application/json"
    )
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/process.json")
    fun takeAwayProcessOrder(@Path("added-widget-id") addedWidgetId: Long,
                             @FieldMap fields: Map<String, String>): ErrorResponse

    /**
     * The only method here with a nullable return type.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/midtrans/token.json")
    fun takeAwayGetMidtransToken(@Path("added-widget-id") addedWidgetId: Long, @Query("api_session_token") sessionToken: String?): TakeAwayPaymentFragment.MidtransResponse?

    @FormUrlEncoded
    @Headers(
            "Accept: application/json"
    )
    /**
     * The points purchase sends the session token as a form field, where the cart read calls send
     * it as a query value.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/purchase/points.json")
    fun takeAwayPointsPurchase(@Path("added-widget-id") addedWidgetId: Long, @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    @FormUrlEncoded
    @Headers(
            "Accept: application/json"
    )
    /**
     * Confirms a PayPal order. The identifier and the session token are both sent as form fields.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/confirm.json")
    fun takeAwayConfirmPaypalOrder(@Path("added-widget-id") addedWidgetId: Long,
                                   @Field("identifier") paypalIdentifier: String?,
                                   @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    @FormUrlEncoded
    @Headers(
            "Accept: application/json"
    )
    /**
     * Requests an invoice for the cart of the given session token, sent as a form field.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/request_invoice.json")
    fun takeAwayRequestInvoice(@Path("added-widget-id") addedWidgetId: Long, @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    @FormUrlEncoded
    @Headers(
            "Accept: application/json"
    )
    /**
     * Stripe purchase: the stripe token and the session token are both sent as form fields.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart/purchase/stripe.json")
    fun takeAwayStripePurchase(@Path("added-widget-id") addedWidgetId: Long,
                               @Field("stripe_token") stripeToken: String?,
                               @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * Re-creates an order from an existing order id. It returns the same TakeAwayOrder type as
     * takeAwayShowCartItems.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/orders/{order-id}/reorder.json")
    fun takeAwayReorder(@Path("added-widget-id") addedWidgetId: Long, @Path("order-id") orderId: Long, @Body jsonObject: JsonObject): TakeAwayOrder

    /**
     * Replaces cart contents with the typed entity. The response is declared Void.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/take_away/cart.json")
    fun takeAwayUpdateCartItems(@Path("added-widget-id") addedWidgetId: Long, @Body entity: TakeAwayUpdateCartEntity): Void

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/promo/carts.json")
    fun promoShowCartItems(@Path("added-widget-id") addedWidgetId: Long, @Query("api_session_token") apiSessionToken: String?): PromoCarts

    /**
     * The stamp calls use session_id, like getAppContent, rather than api_session_token.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/stamp/items.json")
    fun getStampItems(@Path("added-widget-id") addedWidgetId: Long, @Query("session_id") sessionId: String?): StampResponse

    /**
     * clearStamp accepts a null stamp id, which drops stamp_data_id from the query, while
     * createStamp requires one. Both send query values and a JSON body together.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/stamp/clear.json")
    fun clearStamp(@Path("added-widget-id") addedWidgetId: Long, @Query("stamp_data_id") id: Long?, @Query("session_id") sessionId: String?, @Body body: JsonObject): StampResponse.StampCreate

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/stamp/create.json")
    fun createStamp(@Path("added-widget-id") addedWidgetId: Long, @Query("stamp_data_id") id: Long, @Query("session_id") sessionId: String?, @Body body: JsonObject): StampResponse.StampCreate

    /**
     * Update, remove and create of delivery locations each return a single DeliveryLocation. The
     * list call returns its wrapper type.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/locations/{id}.json")
    fun updateDeliveryLocation(@Path("id") locationId: Long, @Body deliveryLocation: JsonObject): DeliveryLocation

    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/locations.json")
    fun getDeliveryLocations(): DeliveryLocation.DeliveryLocationList

    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/locations/{id}.json")
    fun removeDeliveryLocation(@Path("id") locationId: Long): DeliveryLocation

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/locations.json")
    fun createDeliveryLocation(@Body deliveryLocation: JsonObject): DeliveryLocation

    /**
     * Each map entry becomes one form field of the submitted result. The response body is not
     * read.
     */
    @FormUrlEncoded
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/form_editor/create_result.json")
    fun formEditorSendRequest(@Path("added-widget-id") addedWidgetId: Long, @FieldMap fields: Map<String, String>?): Void

    /**
     * period is placed directly in the path, so its value selects the server route.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/orders/period/{period}.json")
    fun getOrderHistory(@Path("period") period: String?): TakeAwayOrdersResponse

    /**
     * Captcha lives outside the versioned app API and is tied to the session token.
     */
    @GET("/api_captcha/new.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getCaptcha(@Query("api_session_token") apiSessionToken: String?): Captcha

    /**
     * App-wide search. The literal parameter name q[text] differs from the search[text] name used
     * by the take-away listings.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/datas_search.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    fun getSearchItems(@Query("q[text]") query: String?): SearchItem.SearchItemsList

    /**
     * provider is a path segment, so linking and unlinking target one authentication provider per
     * call.
     */
    @PUT("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/authentications/link/{provider}.json")
    fun linkEndUserAuthentication(@Path("provider") provider: String, @Body socialModel: SocialModel): SocialModel

    @DELETE("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/authentications/unlink/{provider}.json")
    fun unlinkEndUserAuthentication(@Path("provider") provider: String): SocialModel

    /**
     * Returned as a raw JsonObject, so the caller reads the fields itself.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me/check.json")
    fun isUserExists(): JsonObject

    /**
     * Form-encoded refusal that identifies the attendance by id and uuid fields.
     */
    @FormUrlEncoded
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/events/refuse.json")
    fun eventsRefusedAttend(@Path("added-widget-id") addedWidgetId: Long,
                            @Field("id") attendId: Long?,
                            @Field("uuid") uuid: String?): EventsRefuseAttendResponse

    /**
     * Lists the attendees of one event. The uuid is sent as a query value and omitted when null.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/events/{eventId}/attends.json")
    fun eventsAllAttends(@Path("added-widget-id") addedWidgetId: Long,
                         @Path("eventId") eventId: Long,
                         @Query("uuid") uuid: String?): EventsAllAttendsResponse

    /**
     * Each map entry becomes one form field. The response is declared Void.
     */
    @FormUrlEncoded
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/events/create")
    fun eventsCreateAttendee(@Path("added-widget-id") addedWidgetId: Long,
                             @FieldMap fields: Map<String, String>?): Void

    /**
     * Returns a list wrapper of statuses for the given request id and uuid.
     */
    @GET("/native/api/v${API_VERSION}/apps/${APP_UID}/gadgets/{added-widget-id}/events/check_status.json")
    fun eventsCheckGuestStatus(@Path("added-widget-id") addedWidgetId: Long,
                               @Query("id") requestId: Long,
                               @Query("uuid") uuid: String?): EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList

    /**
     * Push registration uses a JSON-RPC envelope on a path outside the versioned API.
     */
    @POST("/pm_api/gcm_registration")
    fun registerForPushes(@Body body: JsonRpcRequest): JsonRpcResponse

    /**
     * The SMS confirm and resend calls both take a free-form JSON body and read no response.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me/confirm/sms.json")
    fun confirmUserSms(@Body body: JsonObject): Void

    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/me/confirm.json")
    fun requestNewSmsCode(@Body body: JsonObject): Void

    @Headers(
            "Accept: application/json",
            "Content-type: application/json"
    )
    /**
     * Requests access with a typed model and JSON headers. The result is parsed as ErrorResponse.
     */
    @POST("/native/api/v${API_VERSION}/apps/${APP_UID}/end_users/request_access.json")
    fun requestAccess(@Body requestAccessModel: RequestAccessModel): ErrorResponse

    /**
     * Constants shared by the annotation paths above and by other code that builds URLs.
     */
    companion object {
        /**
         * Must stay const, because annotation arguments accept only compile-time constants and the
         * paths above embed it through templates. Changing it moves every versioned path at once.
         */
        const val API_VERSION = 17
        const val BASE_URL = "http://host.example"
        /**
         * Also embedded in the annotation strings, so it must stay const. Every app-scoped path
         * carries it.
         */
        const val APP_UID = "YOUR_APP_UID"
        /**
         * Built at compile time from BASE_URL, then /appm/, then APP_UID.
         */
        const val BASE_APPM_DOMAIN = "$BASE_URL/appm/$APP_UID"
        /**
         * A plain val rather than const, so unlike the constants above it cannot appear inside
         * annotation strings.
         */
        val BASE_HTTPS_URL = "https://builder.example"
    }
}
