/*
 * Sends user profile changes and in-app analytics events to two SDKs: CleverTap gets named events
 * with property maps, profile updates and a device location, and Adjust gets a tracked event whose
 * token comes from AdjustTokenStrings.get. Most methods build a fresh property map from the
 * caller's strings and the key constants in the companion object. They push it through the one
 * CleverTap instance held by the class, then send the matching Adjust event. The CleverTap
 * reference can be null, and then each CleverTap call is skipped while the Adjust calls still run.
 * Methods keep no state between calls and need no set order. logCartCheckout is the richest path:
 * it turns cart items into per-item maps for a charged event and attaches order id, revenue and
 * callback parameters to its Adjust event.
 */
package com.midarex.foodak2020.utils.eventlogger

import android.content.Context
import android.location.Location
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.clevertap.android.sdk.CleverTapAPI
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.models.cart.OrderItem

/**
 * Holds only the CleverTap reference taken at construction. Every method reads it and nothing
 * writes it again, so one instance can be kept and reused for all logging calls.
 */
class EventLogger(context: Context) {
    /**
     * Every use below goes through ?., so if getDefaultInstance yields null, profile pushes,
     * events and the location update do nothing without an error, while Adjust tracking in the
     * same methods still happens.
     */
    private val cleverTapAPI = CleverTapAPI.getDefaultInstance(context)

    /**
     * Builds a three-key profile map from one phone string. For example "12345" gives Phone
     * "+12345" and Identity "12345", and "+12345" gives the same two values, so both input forms
     * map to one identity.
     */
    fun updateProfile(name: String, phone: String) {
        val profileUpdate: MutableMap<String, Any> = HashMap()
        profileUpdate["Name"] = name
        // contains looks for a plus anywhere in the string, not only at the start, so any string
        // holding a plus is sent unchanged.
        profileUpdate["Phone"] = if (phone.contains("+")) phone else "+${phone}"
        // Every plus sign is removed, not just a leading one, so Identity is the digits-only form
        // whatever the caller passed.
        profileUpdate["Identity"] = phone.replace("+", "")
        // A new map is built on each call and only these keys are pushed. Language and zone are
        // set by their own methods.
        cleverTapAPI?.pushProfile(profileUpdate)
    }

    /**
     * Pushes a profile map holding only the Language key. No Adjust event is sent for profile
     * updates.
     */
    fun updateUserLanguage(language: String) {
        val profileUpdate: MutableMap<String, Any> = HashMap()
        profileUpdate["Language"] = language
        cleverTapAPI?.pushProfile(profileUpdate)
    }

    /**
     * Same as updateUserLanguage but for the Zone key. The string goes to CleverTap as given, with
     * no check.
     */
    fun updateZone(zone: String) {
        val profileUpdate: MutableMap<String, Any> = HashMap()
        profileUpdate["Zone"] = zone
        cleverTapAPI?.pushProfile(profileUpdate)
    }

    /**
     * eventProperty plays two roles: it is the CleverTap property key (with data as its value) and
     * it also selects the Adjust key. Callers are expected to pass one of the Next, Skip or Get
     * Started constants below.
     */
    fun logOnBoardingViewed(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_ONBOARDING_VIEWED, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        // "Next" maps to Onboarding_Viewed_Next and "Skip" to Onboarding_Viewed_Skip. "Get
        // Started" and any other string fall to the else branch, so a misspelled property is
        // reported to Adjust as get-started.
        Adjust.trackEvent(
            AdjustEvent(
                AdjustTokenStrings.get(
                    when (eventProperty) {
                        EVENT_ONBOARDING_VIEWED_PROPERTY_NEXT -> EVENT_ADJUST_ONBOARDING_NEXT
                        EVENT_ONBOARDING_VIEWED_PROPERTY_SKIP -> EVENT_ADJUST_ONBOARDING_SKIP
                        else -> EVENT_ADJUST_ONBOARDING_GET_STARTED
                    }
                )
            )
        )
    }

    /**
     * The CleverTap event is Location with the name under location_name. The Adjust key is
     * Location_Name rather than the CleverTap event name.
     */
    fun logLocation(locationName: String) {
        cleverTapAPI?.pushEvent(EVENT_LOCATION, hashMapOf<String, Any?>(Pair(EVENT_LOCATION_PROPERTY_NAME, locationName)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_ADJUST_LOCATION_NAME)))
    }

    /**
     * Only updates CleverTap's stored location; no event and no Adjust call. locationName goes
     * into the Location constructor's provider argument, and only latitude and longitude are
     * filled in.
     */
    fun logLocationUser(locationName: String, lat: Double, lng: Double) {
        val location = Location(locationName)
        location.latitude = lat
        location.longitude = lng
        //logging user location to clevertap
        cleverTapAPI?.location = location
    }

    /**
     * Follows the same shape as most loggers below: one CleverTap event with the caller's string
     * under a fixed property key, then an Adjust event built from AdjustTokenStrings.get of that
     * same event name constant. The string is not checked against EVENT_DEPARTMENT_VIEWED_VALUES.
     */
    fun logDepartmentViewed(data: String) {
        cleverTapAPI?.pushEvent(EVENT_DEPARTMENT_VIEWED, hashMapOf<String, Any?>(Pair(EVENT_DEPARTMENT_VIEWED_PROPERTY_DEPARTMENT_SELECTED, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_DEPARTMENT_VIEWED)))
    }

    /**
     * data is usually one of EVENT_LOCATION_DRAWER_VALUES but is passed through as is.
     */
    fun logLocationDrawer(data: String) {
        cleverTapAPI?.pushEvent(EVENT_LOCATION_DRAWER, hashMapOf<String, Any?>(Pair(EVENT_LOCATION_DRAWER_PROPERTY_LOCATION_TAB_SELECTION, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_LOCATION_DRAWER)))
    }

    /**
     * Same single-property shape, with the key menu_tab_selection.
     */
    fun logSideNavigation(data: String) {
        cleverTapAPI?.pushEvent(EVENT_SIDE_NAVIGATION, hashMapOf<String, Any?>(Pair(EVENT_SIDE_NAVIGATION_PROPERTY_MENU_TAB_SELECTION, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SIDE_NAVIGATION)))
    }

    /**
     * The property key comes from the caller, for example template_viewed or subtemplate_viewed.
     * Adjust gets the Page_Viewed event whichever key was used, so Adjust cannot tell the two
     * apart.
     */
    fun logPageViewed(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_PAGED_VIEWED, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_PAGED_VIEWED)))
    }

    /**
     * Both properties are always sent, even if a value is an empty string.
     */
    fun logSubTemplateVisited(nameData: String, typeData: String) {
        cleverTapAPI?.pushEvent(EVENT_SUBTEMPLATE_VISITED, hashMapOf<String, Any?>(Pair(EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_NAME, nameData), Pair(EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_TYPE, typeData)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SUBTEMPLATE_VISITED)))
    }

    /**
     * Same two-property shape as logSubTemplateVisited, using the food section keys. typeData can
     * be the Restaurant listing constant.
     */
    fun logFoodTemplateVisited(nameData: String, typeData: String) {
        cleverTapAPI?.pushEvent(EVENT_FOOD_TEMPLATE_VISITED, hashMapOf<String, Any?>(Pair(EVENT_FOOD_TEMPLATE_VISITED_PROPERTY_FOOD_SECTION_NAME, nameData), Pair(EVENT_FOOD_TEMPLATE_VISITED_PROPERTY_FOOD_SECTION_TYPE, typeData)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_FOOD_TEMPLATE_VISITED)))
    }

    /**
     * pushEvent is called with the event name only, so the CleverTap event carries no properties.
     */
    fun logSearchFilter() {
        cleverTapAPI?.pushEvent(EVENT_SEARCH_FILTER)
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SEARCH_FILTER)))
    }

    /**
     * propertyType picks the key, for example ITEMS_tab or restaurant_tab, and data is the query
     * or selection recorded under it.
     */
    fun logSearchAlgolia(propertyType: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_SEARCH_ALGOLIA, hashMapOf<String, Any?>(Pair(propertyType, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SEARCH_ALGOLIA)))
    }

    /**
     * With clearAction true, cuisinesData and tagsData are ignored and only clear_action = "Clear
     * All" is sent. Otherwise both cuisines and tags keys are sent, holding null when an argument
     * was left at its default, for example cuisinesData "Pizza" with no tags gives cuisines
     * "Pizza" and tags null.
     */
    fun logFilterAlgolia(cuisinesData: String? = null, tagsData: String? = null, clearAction: Boolean = false) {
        cleverTapAPI?.pushEvent(EVENT_FILTER_ALGOLIA, if (clearAction) hashMapOf<String, Any?>(Pair(EVENT_FILTER_ALGOLIA_PROPERTY_CLEAR_ACTION, EVENT_FILTER_ALGOLIA_PROPERTY_CLEAR_ACTION_VALUE))
                                                        else hashMapOf<String, Any?>(Pair(EVENT_FILTER_ALGOLIA_PROPERTY_CUISINES, cuisinesData), Pair(EVENT_FILTER_ALGOLIA_PROPERTY_TAGS, tagsData)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SEARCH_FILTER)))
    }

    /**
     * Three properties are sent together. sourceData is typically one of
     * EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE.
     */
    fun logRestaurantViewed(nameData: String, cuisineData: String, sourceData: String) {
        cleverTapAPI?.pushEvent(EVENT_RESTAURANT_VIEWED, hashMapOf<String, Any?>(Pair(EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_NAME, nameData), Pair(EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_CUISINES, cuisineData), Pair(EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE, sourceData)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_RESTAURANT_VIEWED)))
    }

    /**
     * Records the restaurant search text under restaurant_search_criteria.
     */
    fun logSearchRestaurantItems(data: String) {
        cleverTapAPI?.pushEvent(EVENT_SEARCH_RESTAURANT_ITEMS, hashMapOf<String, Any?>(Pair(EVENT_SEARCH_RESTAURANT_ITEMS_PROPERTY_RESTAURANT_SEARCH_CRITERIA, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_SEARCH_RESTAURANT_ITEMS)))
    }

    /**
     * data is usually one of EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES such as Favorite or Gallery.
     */
    fun logRestaurantPossibleActions(data: String) {
        cleverTapAPI?.pushEvent(EVENT_RESTAURANT_POSSIBLE_ACTIONS, hashMapOf<String, Any?>(Pair(EVENT_RESTAURANT_POSSIBLE_ACTIONS_PROPERTY_RESTAURANT_ACTION, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_RESTAURANT_POSSIBLE_ACTIONS)))
    }

    /**
     * Event with no properties, like logSearchFilter.
     */
    fun logItemImageViewed() {
        cleverTapAPI?.pushEvent(EVENT_ITEM_IMAGE_VIEWED)
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_ITEM_IMAGE_VIEWED)))
    }

    /**
     * data records which of EVENT_ADD_TO_CART_VALUES applied.
     */
    fun logAddToCart(data: String) {
        cleverTapAPI?.pushEvent(EVENT_ADD_TO_CART, hashMapOf<String, Any?>(Pair(EVENT_ADD_TO_CART_PROPERTY_ADDING_TYPE, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_ADD_TO_CART)))
    }

    /**
     * data is the Increase or decrease value taken from EVENT_INCREASE_DECREASE_ITEMS_VALUES.
     */
    fun logIncreaseDecreaseItems(data: String) {
        cleverTapAPI?.pushEvent(EVENT_INCREASE_DECREASE_ITEMS, hashMapOf<String, Any?>(Pair(EVENT_INCREASE_DECREASE_ITEMS_PROPERTY_PLUS_MINUS_ITEMS, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_INCREASE_DECREASE_ITEMS)))
    }

    /**
     * A non-empty instruction wins: only customization_instruction is sent and name and type are
     * dropped. With a null or empty instruction, name and type are sent, possibly as null. For
     * example ("Size", "options", null) sends name and type, while (null, null, "No onions") sends
     * only the instruction.
     */
    fun logItemCustomizations(customizationName: String? = null, customizationType: String? = null, customizationInstruction: String? = null) {
        cleverTapAPI?.pushEvent(EVENT_ITEM_CUSTOMIZATIONS, if (customizationInstruction.isNullOrEmpty()) hashMapOf<String, Any?>(Pair(EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_NAME, customizationName), Pair(EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE, customizationType))
                                                        else hashMapOf<String, Any?>(Pair(EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_INSTRUCTION, customizationInstruction)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_ITEM_CUSTOMIZATIONS)))
    }

    /**
     * Property-less event for opening the cart.
     */
    fun logViewCart() {
        cleverTapAPI?.pushEvent(EVENT_VIEW_CART)
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_VIEW_CART)))
    }

    /**
     * data is usually Complete address or Change address.
     */
    fun logLocationCart(data: String) {
        cleverTapAPI?.pushEvent(EVENT_LOCATION_CART, hashMapOf<String, Any?>(Pair(EVENT_LOCATION_CART_PROPERTY_LOCATION_CART, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_LOCATION_CART)))
    }

    /**
     * data is usually one of EVENT_CART_ACTIONS_VALUES.
     */
    fun logCartActions(data: String) {
        cleverTapAPI?.pushEvent(EVENT_CART_ACTIONS, hashMapOf<String, Any?>(Pair(EVENT_CART_ACTIONS_PROPERTY_CART_ITEM_ACTIONS, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_CART_ACTIONS)))
    }

    /**
     * Sends three records for one order: a Cart_Checkout CleverTap event, a CleverTap charged
     * event carrying the same map plus per-item maps, and an Adjust event with order id, revenue
     * and callback parameters.
     */
    fun logCartCheckout(items: List<OrderItem>, orderType: String, brandName: String, branchName: String, instructionsName: String, schedule: String,
                        paymentMethod: String, deliveryFee: Double, totalAmount: Double, orderId: Long, userId: Long?, userZone: String?, branchZone: String?, orderStoryId: Long?) {
        // Collects one map per cart item for the charged event. It is filled as a side effect of
        // the map call on the next line.
        val events = arrayListOf<HashMap<String, Any>>()
        // Each item is turned into a generic map by writing it to JSON with Gson and reading it
        // back. That map is added to events, and the menu item name is the map result. Gson reads
        // JSON numbers back as Double and leaves out null fields by default. joinToString uses ",
        // ", so names "Burger" and "Fries" give "Burger, Fries", a missing name appears as "null",
        // and an empty cart gives "".
        val itemName = items.map { item -> events.add(Gson().fromJson(Gson().toJson(item), object: TypeToken<HashMap<String, Any>>() {}.type)); item.menuItem?.name }.joinToString()

        //Logging Event
        val eventMap = hashMapOf<String, Any?>(
            Pair(EVENT_CART_CHECKOUT_PROPERTY_CART_ITEM_NAME, itemName),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_ORDER_TYPE, orderType),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_BRAND_NAME, brandName),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_BRANCH_NAME, "$brandName - $branchName"),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_ORDER_INSTRUCTIONS_NAME, instructionsName),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_ORDER_SCHEDULE, schedule),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_PAYMENT_METHOD, paymentMethod),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_DELIVERY_FEE, deliveryFee),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_TOTAL_AMOUNT, totalAmount),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_USER_ZONE, userZone),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_BRANCH_ZONE, branchZone),
            Pair(EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE, EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE_VALUES[1]))
        // The map starts with order_source "Normally" (index 1). A story id switches it to "From a
        // story" (index 0) and adds order_story_id. This must run before both pushes below,
        // because both send this same map.
        if (null != orderStoryId) {
            eventMap[EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE] = EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE_VALUES[0]
            eventMap[EVENT_CART_CHECKOUT_PROPERTY_ORDER_STORY_ID] = orderStoryId
        }
        // The same eventMap is passed to pushEvent and then pushChargedEvent, so the charged event
        // carries every checkout property, and the per-item maps from events go in as its items.
        cleverTapAPI?.pushEvent(EVENT_CART_CHECKOUT, eventMap)

        // Logging Charged Event
        cleverTapAPI?.pushChargedEvent(eventMap, events)

        //Logging Adjust Event
        val orderEvent = AdjustEvent(AdjustTokenStrings.get(EVENT_CART_CHECKOUT))
        // The order id is set as a string on the Adjust event and is also repeated as a callback
        // parameter below.
        orderEvent.setOrderId(orderId.toString())
        // Revenue is the total amount in the ISO currency code QAR, independent of the delivery
        // fee sent separately to CleverTap.
        orderEvent.setRevenue(totalAmount, "QAR")
        orderEvent.addCallbackParameter("order id", orderId.toString())
        // userId is nullable, and Kotlin's toString on null gives the text "null", so a guest
        // checkout sends "null" as the user id parameter.
        orderEvent.addCallbackParameter("user id", userId.toString())
        Adjust.trackEvent(orderEvent)
    }

    /**
     * data is Success or Failure from EVENT_CHANGE_NUMBER_VALUES.
     */
    fun logChangeNumber(data: String) {
        cleverTapAPI?.pushEvent(EVENT_CHANGE_NUMBER, hashMapOf<String, Any?>(Pair(EVENT_CHANGE_NUMBER_PROPERTY_CHANGE_NUMBER_STATUS, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_CHANGE_NUMBER)))
    }

    /**
     * Sends the same CleverTap event and property key as logChangeNumber.
     */
    fun logFooderUserChangeNumber(data: String) {
        cleverTapAPI?.pushEvent(EVENT_CHANGE_NUMBER, hashMapOf<String, Any?>(Pair(EVENT_CHANGE_NUMBER_PROPERTY_CHANGE_NUMBER_STATUS, data)))
        Adjust.trackEvent(AdjustEvent(EVENT_CHANGE_NUMBER))
    }

    /**
     * The literal "Favorites" equals EVENT_FAVORITES. favourite true sends only the brand name;
     * false adds favorite_actions = "Unfavorite". For example ("Cafe", false) sends both keys.
     */
    fun logFavorites(favouriteBrandName: String, favourite: Boolean = true) {
        cleverTapAPI?.pushEvent("Favorites", if (favourite)
                        hashMapOf<String, Any?>(Pair(EVENT_FAVORITES_PROPERTY_FAVORITE_NAME, favouriteBrandName))
                                            else
                        hashMapOf<String, Any?>(Pair(EVENT_FAVORITES_PROPERTY_FAVORITE_NAME, favouriteBrandName), Pair(EVENT_FAVORITES_PROPERTY_FAVORITE_ACTIONS, EVENT_FAVORITES_PROPERTY_FAVORITE_ACTIONS_VALUE)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get("Favorites")))
    }

    /**
     * data is usually one of EVENT_HISTORY_VALUES such as Repeat Order.
     */
    fun logHistory(data: String) {
        cleverTapAPI?.pushEvent(EVENT_HISTORY, hashMapOf<String, Any?>(Pair(EVENT_HISTORY_PROPERTY_HISTORY_ACTIONS, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_HISTORY)))
    }

    /**
     * All three address properties are sent together. action is usually Add, Edit or Delete.
     */
    fun logAddressBook(addressType: String, action: String, zone: String) {
        cleverTapAPI?.pushEvent(EVENT_ADDRESS_BOOK, hashMapOf<String, Any?>(Pair(EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_TYPE, addressType), Pair(EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ACTIONS, action), Pair(EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ZONE, zone)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_ADDRESS_BOOK)))
    }

    /**
     * The key is caller-chosen, usually user_type or cta_selection, with a value from the matching
     * list.
     */
    fun logContactUs(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_CONTACT_US, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_CONTACT_US)))
    }

    /**
     * eventProperty is one of the View_Story property constants, such as story_view_source, and
     * data is its value.
     */
    fun logViewStory(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_VIEW_STORY, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_VIEW_STORY)))
    }

    /**
     * data is usually Spam or Inappropriate.
     */
    fun logReportStory(data: String) {
        cleverTapAPI?.pushEvent(EVENT_REPORT_STORY, hashMapOf<String, Any?>(Pair(EVENT_REPORT_STORY_PROPERTY_REPORT_REASON, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_REPORT_STORY)))
    }

    /**
     * The item names are joined with ", " into one string under the item_name key. ["A", "B"]
     * gives "A, B" and an empty list gives "".
     */
    fun logReorderFromStory(data: List<String>) {
        cleverTapAPI?.pushEvent(EVENT_REORDER_FROM_STORY, hashMapOf<String, Any?>(Pair(EVENT_REPORT_STORY_PROPERTY_REORDER_FROM_STORY, data.joinToString())))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_REORDER_FROM_STORY)))
    }

    /**
     * The key is caller-chosen, such as fooder_name, fooder_page_actions or fooder_page_criteria.
     */
    fun logFooderProfileVisted(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_FOODER_PROFILE_VISITED, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_FOODER_PROFILE_VISITED)))
    }

    /**
     * The key is one of the story_* Post_Story constants.
     */
    fun logPostStory(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_POST_STORY, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_POST_STORY)))
    }

    /**
     * The key is usually login_medium or login_source.
     */
    fun logLogin(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_LOGIN, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_LOGIN)))
    }

    /**
     * The key is usually register_source or register_user_type.
     */
    fun logRegister(eventProperty: String, data: String) {
        cleverTapAPI?.pushEvent(EVENT_REGISTER, hashMapOf<String, Any?>(Pair(eventProperty, data)))
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_REGISTER)))
    }

    /**
     * Event with no properties for an app launch.
     */
    fun logAppLaunch() {
        cleverTapAPI?.pushEvent(EVENT_APP_LAUNCHES)
        Adjust.trackEvent(AdjustEvent(AdjustTokenStrings.get(EVENT_APP_LAUNCHES)))
    }

    /**
     * Event name constants serve as both the CleverTap event name and the argument to
     * AdjustTokenStrings.get. The *_PROPERTY_* constants are map keys, and the *_VALUES lists hold
     * the strings callers send as values.
     */
    companion object {
        private const val EVENT_LOCATION_VALUE_PERMISSION_ALLOW = "Allow"
        private const val EVENT_LOCATION_VALUE_PERMISSION_DENY = "Deny"
        private const val EVENT_LOCATION_PROPERTY_PERMISSION = "location_permission"
        /**
         * Key used by logLocation for the location name.
         */
        private const val EVENT_LOCATION_PROPERTY_NAME = "location_name"

        const val EVENT_APP_LAUNCHES = "App_Launches"

        const val EVENT_ONBOARDING_VIEWED = "Onboarding_Viewed"
        const val EVENT_ONBOARDING_VIEWED_PROPERTY_NEXT = "Next"
        const val EVENT_ONBOARDING_VIEWED_PROPERTY_SKIP = "Skip"
        const val EVENT_ONBOARDING_VIEWED_PROPERTY_GET_STARTED = "Get Started"
        /**
         * Onboarding page titles that callers can send as the data argument of
         * logOnBoardingViewed.
         */
        val EVENT_ONBOARDING_VIEWED_VALUES = listOf("Explore Restaurants", "Enjoy Exclusive Offers", "Pay securily and easily", "snap and share a story",
                "For the love of food", "Setup your profile", "Order and share the food in story", "Swipe to see items and reorder", "Find and follow other fooders")

        /**
         * Adjust-only keys: the onboarding and location events use these instead of their
         * CleverTap event names when asking AdjustTokenStrings for a token.
         */
        const val EVENT_ADJUST_ONBOARDING_NEXT = "Onboarding_Viewed_Next"
        const val EVENT_ADJUST_ONBOARDING_SKIP = "Onboarding_Viewed_Skip"
        const val EVENT_ADJUST_ONBOARDING_GET_STARTED = "Onboarding_Viewed_Get_Started"
        const val EVENT_ADJUST_LOCATION_ALLOW = "Location_Permission_Allow"
        const val EVENT_ADJUST_LOCATION_DENY = "Location_Permission_Deny"
        const val EVENT_ADJUST_LOCATION_NAME = "Location_Name"

        const val EVENT_LOCATION = "Location"

        const val EVENT_DEPARTMENT_VIEWED = "Department_Viewed"
        const val EVENT_DEPARTMENT_VIEWED_PROPERTY_DEPARTMENT_SELECTED = "department_selected"
        val EVENT_DEPARTMENT_VIEWED_VALUES = listOf("Food", "Deals", "Premium", "Fooder's Hub")

        const val EVENT_LOCATION_DRAWER = "Location_Drawer"
        const val EVENT_LOCATION_DRAWER_PROPERTY_LOCATION_TAB_SELECTION = "location_tab_selection"
        val EVENT_LOCATION_DRAWER_VALUES = listOf("View all addresses", "Set location on map", "Add new address")

        const val EVENT_SIDE_NAVIGATION = "Side_Navigation"
        const val EVENT_SIDE_NAVIGATION_PROPERTY_MENU_TAB_SELECTION = "menu_tab_selection"
        val EVENT_SIDE_NAVIGATION_VALUES = listOf("Profile", "Fooder's Hub", "Favorites", "History", "Cards", "Address book", "Notifications", "Contact us", "Settings", "English", "Arabic")

        const val EVENT_PAGED_VIEWED = "Page_Viewed"
        const val EVENT_PAGED_VIEWED_PROPERTY_TEMPLATE_VIEWED = "template_viewed"
        val EVENT_PAGED_VIEWED_PROPERTY_TEMPLATE_VIEWED_VALUES = listOf("Food landing page", "Premium Landing page", "Fooder's Hub News Feed")
        const val EVENT_PAGED_VIEWED_PROPERTY_SUBTEMPLATE_VIEWED = "subtemplate_viewed"
        val EVENT_PAGED_VIEWED_PROPERTY_SUBTEMPLATE_VIEWED_VALUES = listOf("Items listing", "Restaurants listing", "Premium restaurants listing", "Followers page", "Following page")

        const val EVENT_SUBTEMPLATE_VISITED = "Sub_Template_Visited"
        const val EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_NAME = "subtemplate_name"
        const val EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_TYPE = "subtemplate_type"
        val EVENT_SUBTEMPLATE_VISITED_PROPERTY_SUBTEMPLATE_TYPE_VALUES = listOf("Tastes from around the world", "Find your appetite")

        const val EVENT_FOOD_TEMPLATE_VISITED = "Food_Template_Visited"
        const val EVENT_FOOD_TEMPLATE_VISITED_PROPERTY_FOOD_SECTION_NAME = "food_section_name"
        const val EVENT_FOOD_TEMPLATE_VISITED_PROPERTY_FOOD_SECTION_TYPE = "food_section_type"
        const val EVENT_FOOD_TEMPLATE_VISITED_PROPERTY_FOOD_SECTION_TYPE_RESTAURANT_LISTING = "Restaurant listing"

        const val EVENT_SEARCH_ALGOLIA = "Search_Algolia"
        const val EVENT_SEARCH_ALGOLIA_PROPERTY_ITEMS_TAB = "ITEMS_tab"
        const val EVENT_SEARCH_ALGOLIA_PROPERTY_RESTAURANT_TAB = "restaurant_tab"

        const val EVENT_FILTER_ALGOLIA = "Filter_Algolia"
        const val EVENT_FILTER_ALGOLIA_PROPERTY_CUISINES = "cuisines"
        const val EVENT_FILTER_ALGOLIA_PROPERTY_TAGS = "tags"
        const val EVENT_FILTER_ALGOLIA_PROPERTY_CLEAR_ACTION = "clear_action"
        const val EVENT_FILTER_ALGOLIA_PROPERTY_CLEAR_ACTION_VALUE = "Clear All"

        const val EVENT_SEARCH_FILTER = "Search_Filter"

        const val EVENT_RESTAURANT_VIEWED = "Restaurant_Viewed"
        const val EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_NAME = "restaurant_name"
        const val EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_CUISINES = "restaurant_cuisine"
        const val EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE = "restaurant_source"
        val EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE = listOf("Cart", "Favorites", "Food landing page", "sub-template", "Algolia")

        const val EVENT_SEARCH_RESTAURANT_ITEMS = "Search_Restaurant_Items"
        const val EVENT_SEARCH_RESTAURANT_ITEMS_PROPERTY_RESTAURANT_SEARCH_CRITERIA = "restaurant_search_criteria"

        const val EVENT_RESTAURANT_POSSIBLE_ACTIONS = "Restaurant_Possible_Actions"
        const val EVENT_RESTAURANT_POSSIBLE_ACTIONS_PROPERTY_RESTAURANT_ACTION = "restaurant_action"
        val EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES = listOf("Favorite", "Unfavorite", "Gallery", "View Stories", "View more", "Category selection")

        const val EVENT_ITEM_IMAGE_VIEWED = "Item_Image_Viewed"

        const val EVENT_ADD_TO_CART = "Add_To_Cart"
        const val EVENT_ADD_TO_CART_PROPERTY_ADDING_TYPE = "adding_type"
        val EVENT_ADD_TO_CART_VALUES = listOf("Add to cart Customizable", "Add to cart non-customizable", "Add new customization")

        const val EVENT_INCREASE_DECREASE_ITEMS = "Increase_Decrease_Items"
        const val EVENT_INCREASE_DECREASE_ITEMS_PROPERTY_PLUS_MINUS_ITEMS = "plus_minus_item"
        val EVENT_INCREASE_DECREASE_ITEMS_VALUES = listOf("Increase", "Descrease")

        const val EVENT_ITEM_CUSTOMIZATIONS = "Item_Customizations"
        const val EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_NAME = "customization_name"
        const val EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE = "customization_type"
        val EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_TYPE_VALUES = listOf("options", "extras", "ingredients")
        const val EVENT_ITEM_CUSTOMIZATIONS_PROPERTY_CUSTOMIZATIONS_INSTRUCTION = "customization_instruction"

        const val EVENT_VIEW_CART = "View_Cart"

        const val EVENT_LOCATION_CART = "Location_Cart"
        const val EVENT_LOCATION_CART_PROPERTY_LOCATION_CART = "location_cart"
        val EVENT_LOCATION_CART_VALUES = listOf("Complete address", "Change address")

        const val EVENT_CART_ACTIONS = "Cart_Actions"
        const val EVENT_CART_ACTIONS_PROPERTY_CART_ITEM_ACTIONS = "cart_item_actions"
        val EVENT_CART_ACTIONS_VALUES = listOf("clear cart", "edit", "add/remove items", "add more")

        const val EVENT_CART_CHECKOUT = "Cart_Checkout"
        const val EVENT_CART_CHECKOUT_PROPERTY_CART_ITEM_NAME = "cart_item_name"
        const val EVENT_CART_CHECKOUT_PROPERTY_ORDER_TYPE = "order_type"
        const val EVENT_CART_CHECKOUT_PROPERTY_BRAND_NAME = "brand_name"
        const val EVENT_CART_CHECKOUT_PROPERTY_BRANCH_NAME = "branch_name"
        const val EVENT_CART_CHECKOUT_PROPERTY_ORDER_INSTRUCTIONS_NAME = "order_instructions_name"
        const val EVENT_CART_CHECKOUT_PROPERTY_ORDER_SCHEDULE = "order_schedule"
        const val EVENT_CART_CHECKOUT_PROPERTY_PAYMENT_METHOD = "payment_method"
        const val EVENT_CART_CHECKOUT_PROPERTY_DELIVERY_FEE = "delivery_fee"
        const val EVENT_CART_CHECKOUT_PROPERTY_TOTAL_AMOUNT = "total_amount"
        const val EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE = "order_source"
        const val EVENT_CART_CHECKOUT_PROPERTY_USER_ZONE = "user_zone"
        const val EVENT_CART_CHECKOUT_PROPERTY_BRANCH_ZONE = "branch_zone"
        const val EVENT_CART_CHECKOUT_PROPERTY_ORDER_STORY_ID = "order_story_id"
        /**
         * Holds the order_schedule values; the schedule argument of logCartCheckout is usually one
         * of them.
         */
        val EVENT_CART_CHECKOUT_PROPERTY_ORDER_SCHEDULE_VALUES = listOf("Order now", "Schedule")
        /**
         * logCartCheckout reads this list by index: 0 for an order from a story and 1 otherwise.
         * Reordering it would swap what is reported.
         */
        val EVENT_CART_CHECKOUT_PROPERTY_ORDER_SOURCE_VALUES = listOf("From a story", "Normally")

        const val EVENT_CHANGE_NUMBER = "Change_Number"
        const val EVENT_CHANGE_NUMBER_PROPERTY_CHANGE_NUMBER_STATUS = "change_number_status"
        val EVENT_CHANGE_NUMBER_VALUES = listOf("Success", "Failure")

        const val EVENT_HISTORY = "History"
        const val EVENT_HISTORY_PROPERTY_HISTORY_ACTIONS = "history_actions"
        val EVENT_HISTORY_VALUES = listOf("View Progress", "View Bill", "Repeat Order", "Post it")

        const val EVENT_FAVORITES = "Favorites"
        const val EVENT_FAVORITES_PROPERTY_FAVORITE_NAME = "favorite_name"
        const val EVENT_FAVORITES_PROPERTY_FAVORITE_ACTIONS = "favorite_actions"
        const val EVENT_FAVORITES_PROPERTY_FAVORITE_ACTIONS_VALUE = "Unfavorite"

        const val EVENT_ADDRESS_BOOK = "Address_Book"
        const val EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_TYPE = "address_type"
        const val EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ACTIONS = "address_actions"
        const val EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ZONE = "address_zone"
        val EVENT_ADDRESS_BOOK_PROPERTY_ADDRESS_ACTIONS_VALUES = listOf("Add", "Edit", "Delete")

        const val EVENT_CONTACT_US = "Contact_Us"
        const val EVENT_CONTACT_US_PROPERTY_USER_TYPE = "user_type"
        val EVENT_CONTACT_US_PROPERTY_VALUES = listOf("Registered", "Guest")
        const val EVENT_CONTACT_US_PROPERTY_CTA_SELECTION = "cta_selection"
        val EVENT_CONTACT_US_PROPERTY_CTA_SELECTION_VALUES = listOf("Chat with us", "Send")

        const val EVENT_VIEW_STORY = "View_Story"
        const val EVENT_VIEW_STORY_PROPERTY_VIEW_STORY = "view_story"
        val EVENT_VIEW_STORY_PROPERTY_VIEW_STORY_VALUES = listOf("Registered", "Guest")
        const val EVENT_VIEW_STORY_PROPERTY_STORY_RESTAURANT_NAME = "story_restaurant_name"
        const val EVENT_VIEW_STORY_PROPERTY_STORY_FOODER_NAME = "story_fooder_name"
        const val EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE = "story_view_source"
        val EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES = listOf("Food Landing page", "Restaurant Page", "Fooder", "Any items Page", "Any Restaurants Page", "Stories by Fooders you are following"
            , "New Fooders", "In My Zone", "Fooders I’m Following", "Premium Landing page")
        const val EVENT_VIEW_STORY_PROPERTY_STORY_POST_OWNER = "story_post_owner"
        const val EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS = "story_view_actions"
        val EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS_VALUES = listOf("Delete", "Report", "Swipe up", "Visited")

        const val EVENT_REPORT_STORY = "Report_Story"
        const val EVENT_REPORT_STORY_PROPERTY_REPORT_REASON = "report_reason"
        val EVENT_REPORT_STORY_PROPERTY_REPORT_REASON_VALUES = listOf("Spam", "Inappropriate")

        const val EVENT_REORDER_FROM_STORY = "Reorder_From_Story"
        /**
         * The item_name key used by logReorderFromStory.
         */
        const val EVENT_REPORT_STORY_PROPERTY_REORDER_FROM_STORY = "item_name"

        const val EVENT_FOODER_PROFILE_VISITED = "Fooder_Profile_Visited"
        const val EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_NAME = "fooder_name"
        const val EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS = "fooder_page_actions"
        val EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_ACTIONS_VALUES = listOf("Follow", "Unfollow", "Post a story", "Followers", "Following", "edit", "Visited")
        const val EVENT_FOODER_PROFILE_VISITED_PROPERTY_FOODER_PAGE_CRITERIA = "fooder_page_criteria"

        const val EVENT_POST_STORY = "Post_Story"
        /**
         * Same string as EVENT_VIEW_STORY_PROPERTY_STORY_RESTAURANT_NAME, so View_Story and
         * Post_Story record the restaurant under one key name.
         */
        const val EVENT_POST_STORY_PROPERTY_STORY_RESTAURANT_NAME = "story_restaurant_name"
        const val EVENT_POST_STORY_PROPERTY_STORY_ITEM_NAME = "story_item_name"
        const val EVENT_POST_STORY_PROPERTY_STORY_OWNER_NAME = "story_owner_name"

        const val EVENT_LOGIN = "Login"
        const val EVENT_LOGIN_PROPERTY_LOGIN_MEDIUM = "login_medium"
        val EVENT_LOGIN_PROPERTY_LOGIN_MEDIUM_VALUES = listOf("Phone number", "Facebook", "Google")
        const val EVENT_LOGIN_PROPERTY_LOGIN_SOURCE = "login_source"
        val EVENT_LOGIN_PROPERTY_LOGIN_SOURCE_VALUES = listOf("Login page", "Fooder's Hub News Feed")

        const val EVENT_REGISTER = "Register"
        const val EVENT_REGISTER_PROPERTY_REGISTER_SOURCE = "register_source"
        val EVENT_REGISTER_PROPERTY_REGISTER_SOURCE_VALUES = listOf("Checkout page", "Fooder's Hub News Feed", "Address Page")
        const val EVENT_REGISTER_PROPERTY_REGISTER_USER_TYPE = "register_user_type"
        val EVENT_REGISTER_PROPERTY_REGISTER_USER_TYPE_VALUES = listOf("Normal", "Fooder")
    }
}
