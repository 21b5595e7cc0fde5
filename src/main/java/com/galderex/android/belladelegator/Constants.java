/*
 * Gathers the fixed strings and numbers the app shares: JSON field names for server requests and
 * responses, SharedPreferences file names and keys, dialog tags, fragment indices, HTTP header
 * names and values, SQL type words and URL query pieces. The class holds no state and has no
 * methods. Every member is a compile-time constant, so Java copies its value into each class that
 * uses it, and changing a value means rebuilding those classes. Several members hold the same
 * string. Changing one of those values can therefore affect more than one request field or stored
 * entry.
 */
package com.galderex.android.belladelegator;

/**
 * Contains shared Request & Response keys and many constants:
 */
public final class Constants {

    //REQUEST INITIALIZATION:

    public static final String CREATE_TABLE = "CREATE TABLE";
    public static final String INTEGER = "INTEGER";
    /**
     * Built from INTEGER, so the value reads "INTEGER PRIMARY KEY AUTOINCREMENT", the SQLite
     * clause for an auto-numbered key column, and it follows any change to INTEGER.
     */
    public static final String INT_PRIMARY_KEY_AUTO = INTEGER + " PRIMARY KEY AUTOINCREMENT";

    /**
     * Media type and charset are kept together in one string, so it can be sent as a complete
     * header value without further assembly.
     */
    public static final String APP_JSON  = "application/json; charset=utf-8";
    /**
     * Four indices, 0 to 3, one per screen fragment; they must stay distinct so the number alone
     * tells the fragments apart.
     */
    public static final int FOLLOW_ORDER_FRAGMENT = 0;
    public static final int RESTAURANTS_LIST_FRAGMENT = 1;
    public static final int USER_PROFILE_FRAGMENT = 2;
    public static final int ABOUT_US_FRAGMENT = 3;
    /**
     * Plain tag strings for dialogs and messages; two members with the same text would be
     * indistinguishable wherever they serve as tags.
     */
    public static final String OPTION_LIST_DIALOG = "option_list_dialog";
    public static final String INPUT_DIALOG = "input_dialog";
    public static final String PAYMENT_METHOD_DIALOG = "payment_method_dialog";
    public static final String ARCHIVE_DIALOG = "archive_dialog";
    public static final String CONTACT_US_DIALOG = "contact_us_dialog";
    /**
     * Also used as the private preferences file name in TokenSharedPreferences, where TOKEN is the
     * key of the stored token.
     */
    public static final String USER_TOKEN = "user_token";
    public static final String USER_AUTHENTICATION = "user_authentication";
    public static final String MESSAGE_ALERT = "message_alert";
    public static final String DELEGATOR_COMMENT = "delegator_comment";
    public static final String PROVIDER_ITEM = "provider_item";

    // Map constants:
    public static final long MIN_TIME = 1000;
    public static final float MIN_DISTANCE = 0.0f;
    public static final int ACCESS_FINE_LOCATION = 0;
    public static final int ACCESS_COARSE_LOCATION = 0;
    public static final String LOCATION_DIALOG = "location_dialog";
    public static final String FETCH_USER_LOCATION_DIALOG = "fetch_user_location_dialog";

    public static final String PROGRESS_LOADING = "progress_loading";
    public static final String PROGRESS_LOADING_MESSAGE = "progress_loading_message";

    //REQUEST: options
    //RESPONSE: success
    //RESPONSE: options success
    public static final String REQUEST_OPTIONS = "request_options";
    /**
     * Field names read from the options data; IS_MANDATORY and IS_ACTIVE name flag fields, and
     * NAME and OPTION name an option's text fields.
     */
    public static final String OPTIONS = "options";
    public static final String NAME = "name";
    public static final String IS_MANDATORY = "is_mandatory";
    public static final String OPTION = "option";
    public static final String IS_ACTIVE = "is_active";

    //REQUEST: request_city
    //RESPONSE: city
    public static final String REQUEST_CITY = "request_city";
    public static final String CITY = "city";
    public static final String LAT_LNG = "lat_lng";

    //REQUEST: request_vote_city
    //RESPONSE: cities_vote
    public static final String REQUEST_VOTE_CITY = "request_vote_city";
    public static final String CITIES_VOTE = "cities_vote";
    public static final String VOTE = "vote";
    public static final String TEXT = "text";

    //REQUEST: request_providers
    //RESPONSE: providers success
    public static final String REQUEST_PROVIDERS = "request_providers";
    /**
     * DATA is a generic field name; PROVIDER_IMAGE holds "provider_image_url", which is longer
     * than the member name, so use the member rather than retyping the key.
     */
    public static final String DATA = "data";
    public static final String PROVIDER_NAME = "provider_name";
    public static final String DISTRIBUTION_CENTER_ID = "distribution_center_id";
    public static final String PROVIDER_IMAGE = "provider_image_url";
    public static final String PROVIDER_ID = "provider_id";
    public static final String PROVIDER_DESCRIPTION = "provider_description";
    public static final String SUBSCRIPTION_ID = "subscription_id";

    //REQUEST => request_provider_items
    public static final String REQUEST_PROVIDER_ITEMS = "request_provider_items";
    public static final String JSON_ARRAY_ITEM = "json_array_item";
    public static final String PROVIDER_ITEM_ID = "provider_item_id";

    public static final String OPTION_ID = "option_id";
    public static final String REQUEST_ORDER_BOUQUET = "request_order_bouquet";
    public static final String ORDER_ID = "order_id";
    public static final String REQUEST_BOUQUET = "request_bouquet";
    /**
     * These two keys are camelCase while most others use underscores; JSON keys match by exact
     * case, so the text must stay as written.
     */
    public static final String LANDING_POSITION = "landingPosition";
    public static final String LANDING_POSITION_FOUND = "landingPositionFound";
    public static final String FINISH_ORDER = "finish_order";
    public static final String FROM_LOCATION_DESCRIPTION = "from_location_description";
    public static final String TO_LOCATION_DESCRIPTION = "to_location_description";
    public static final String GENDER = "gender";
    public static final String DISCOUNT_COUPON = "discount_coupon";
    public static final String SCHEDULING_TYPE = "scheduling_type";
    /**
     * The key text is "scheduled_at", not "scheduling_at", so a retyped string built from the
     * member name would miss the field.
     */
    public static final String SCHEDULING_AT = "scheduled_at";
    public static final String COMMENT = "comment";
    /**
     * IMAGE and PROVIDER_ITEM_IMAGE further down both hold "image_url", so either member reads or
     * writes the same field.
     */
    public static final String IMAGE = "image_url";
    public static final String FROM_LAT = "from_lat";
    public static final String FROM_LNG = "from_lng";
    public static final String TO_LAT = "to_lat";
    public static final String TO_LNG = "to_lng";

    // SMS:
    public static final String SMS_CODE = "sms_code";
    public static final String SERVICE = "service";
    public static final String USER_ID = "user_id";
    public static final String SERVICE_RATE = "service_rate";
    /**
     * Length of an SMS code as a plain count, kept beside the SMS keys so a new code format
     * changes this one value.
     */
    public static final int SMS_CODE_LENGTH = 4;
    public static final String IS_BLOCKED = "is_blocked";
    public static final String INTENT_USER_MOBILE = "user_mobile";
    /**
     * Holds the same "sms_code" text as SMS_CODE above, so an intent extra and a request field
     * under these two names share one key string.
     */
    public static final String INTENT_SMS_CODE = "sms_code";
    public static final String MOBILE = "mobile";
    public static final String OS_TYPE = "os_type";
    public static final String TOKEN = "token";
    public static final String CHANNEL = "channel";
    public static final String REQUEST_SMS_CODE = "request_sms_code";
    public static final int REQUEST_CODE = 10;

    public static final String AVAILABLE_CITIES = "available_cities";
    public static final String CITIES = "cities";
    public static final String SUBSCRIPTION_DIALOG = "subscription_dialog";
    public static final String REQUEST_NEW_PASSWORD = "request_new_password";

    public static final String REQUEST_FCM_TOKEN = "request_fcm_token";
    public static final String CITY_ACTIVE = "city_active";

    public static final String REQUEST_ANSWERS = "request_answers";
    public static final String EVALUATION_COMMENT = "follow_order_by_id";
    public static final String EVALUATION = "evaluation";
    public static final String CHANNELS = "channels";
    public static final String VIEWS_COUNT = "views_count";

    /**
     * Minimum password length as a count; USER_MIN_NAME_LENGTH and USER_MOBILE_LENGTH further down
     * are the other input length rules.
     */
    public static final int USER_MIN_PASSWORD_LENGTH = 4;
    public static final String ERROR = "error";
    public static final String REQUEST_CHANGE_PASSWORD = "request_change_password";
    public static final String MESSAGE = "message";
    public static final String PASSWORD = "password";
    public static final String ID = "id";
    public static final String MESSAGES = "messages";
    public static final String INVOICE = "invoice";
    public static final String INVOICE_PRICE = "invoice_price";
    public static final String COMPANY_PROFIT = "company_profit";
    public static final String DELEGATOR_PROFIT = "delegator_profit";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String ITEMS = "items";
    public static final String REQUEST_ARCHIVE_ORDER = "request_archive_order";
    public static final String REQUEST_CHANGE_USER_NAME = "request_change_user_name";
    public static final String CODE = "code";
    public static final String DELIVERY_TOTAL = "delivery_total";
    public static final String REQUEST_LANDING_POSITION = "request_landing_position";
    public static final String REQUEST_ALL_ORDERS = "request_all_orders";
    public static final String NORMAL = "normal";
    public static final String REQUEST_CONTACT_US = "request_contact_us";
    public static final String SUCCESS = "success";
    public static final String USER_REGISTER = "user_register";
    public static final String DELEGATORS_IS_ONLINE = "delegators_is_online";
    public static final String TOKEN_GENERATOR = "token_generator";
    public static final String AREA_ID = "area_id";
    public static final String AREA_NAME = "area_name";
    public static final String DESCRIPTION = "description";
    public static final String IS_VISIBLE = "is_visible";
    /**
     * P_PROVIDER holds "provider" while PROVIDER further down holds "obj_provider", so despite the
     * similar names they are different keys.
     */
    public static final String P_PROVIDER = "provider";
    public static final String DELEGATED_AT = "delegated_at";
    public static final String STATUS = "status";
    public static final String ITEM_ID = "item_id";
    public static final String PROVIDER_ITEM_IMAGE = "image_url";
    public static final String CATEGORY = "category";
    public static final String FINAL_ITEMS = "final_item";
    public static final String PRICE = "price";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String REQUEST_PAYMENT_METHOD = "request_payment_method";
    public static final String ORDER = "order";
    public static final String INVOICE_TOTAL = "invoice_total";
    public static final String DELIVERY_DISCOUNT = "delivery_discount";
    public static final String SERVICE_ID = "service_id";
    public static final String QUANTITY = "quantity";
    public static final String REQUEST_SERVICE = "request_service";
    public static final String CITY_NAME = "city_name";
    public static final String CREATED_AT = "created_at";
    /**
     * LAT, LNG, CITY_ID and PROVIDER_BRANCH_ID carry a leading & and a trailing =, so they can
     * only follow an earlier parameter. For example, P_TOKEN + "t" + CITY_ID + "3" gives
     * "?token=t&city_id=3".
     */
    public static final String LAT = "&lat=";
    public static final String LNG = "&lng=";
    public static final String AMOUNT = "amount";
    public static final String ORDERS_COUNT = "orders_count";
    public static final String DELIVERY_COUNT = "deliveries_count";
    public static final String CITY_ID = "&city_id=";
    public static final String PROVIDER_BRANCH_ID = "&provider_branch_id=";
    public static final String PLACE = "place";
    public static final String AREA = "area";
    public static final int USER_MIN_NAME_LENGTH = 5;
    /**
     * Default returned by the fetch methods in the storage classes when nothing is stored under
     * the key.
     */
    public static final String EMPTY = "";
    public static final String TOKEN_EXPIRED = "token_expired";
    /**
     * Key text is "provider_id", the same as PROVIDER_ID, so both members address one field.
     */
    public static final String P_PROVIDER_ITEM_ID = "provider_id";
    public static final String TOTAL = "total";
    public static final String ID_NUMBER = "id_number";
    public static final String IS_ACTIVE_DELEGATOR = "is_active_delegator";
    public static final String IS_DELEGATOR = "is_delegator";
    public static final String NAME_AS_DELEGATOR = "name_as_delegator";
    public static final String ENDED_AT = "ended_at";
    public static final int USER_MOBILE_LENGTH = 10;
    /**
     * Also the private preferences file name in DelegatorSharedPreferences, whose keys are
     * ID_NUMBER, NAME_AS_DELEGATOR and IS_ACTIVE_DELEGATOR above.
     */
    public static final String DELEGATOR = "delegator";
    public static final String DELEGATOR_EVALUATION = "delegator_evaluation";
    public static final String TYPE = "type";
    public static final String ITEM_OPTION = "item_option";
    public static final String PROFILE = "profile";
    public static final String HAS_OPTIONS = "has_options";
    public static final String PROVIDER = "obj_provider";
    public static final String SYSTEM_MESSAGE = "system_message";
    public static final String SYSTEM_IS_OPEN = "system_is_open";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String BRANCH_ID = "branch_id";
    public static final String BRANCH = "branch";
    public static final String TXT = "txt";
    public static final String ITEM = "item";
    public static final String SETTING = "setting";
    public static final String DELIVERIES_USED_COUNT = "deliveries_used_count";
    public static final String CLOSING_TIME = "closing_time";
    public static final String OPENING_TIME = "opening_time";
    public static final String EXCELLENT = "excellent";
    public static final String BAD = "bad";
    public static final String ORDER_IMAGE_URL = "order_image_url";
    public static final String ATTACHMENTS = "attachments";
    public static final String CHILDREN = "children";
    public static final String URL = "url";
    public static final String SUBSCRIPTION = "subscriptions";
    public static final String EDIT_OPTION = "edit_option";
    public static final String EMAIL = "email";
    public static final String ANDROID = "android";
    /**
     * AUTHORIZATION and CONTENT_TYPE are header names, not values; APP_JSON above is the value
     * that goes with Content-Type.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String UNAUTHORIZED = "Unauthorized";
    public static final String ADDITIONAL_MOBILE = "additional_mobile";
    public static final String CART = "cart";
    public static final String IS_UPDATED = "is_updated";
    public static final String NOW = "now";
    public static final String OLD_PASSWORD = "old_password";
    /**
     * More camelCase keys, like LANDING_POSITION; their exact case must match the data they are
     * read from.
     */
    public static final String SENDER_ID = "senderId";
    public static final String SENDER_NAME = "senderName";
    public static final String TAMP = "tamp";
    public static final String TITLE = "title";
    public static final String TO = "to";
    public static final String USER = "user";

    // URL query parameters:
    public static final String P_CITY_ID = "city_id";
    /**
     * Bare parameter names with no ? or & and no =, unlike P_TOKEN and the & forms below; they
     * suit code that adds delimiters itself.
     */
    public static final String P_LNG = "lng";
    public static final String P_LAT = "lat";
    /**
     * P_TOKEN starts with ?, so it must open the query string, while P_USER_ID and
     * P_DISTRIBUTION_CENTER_ID start with & and must follow it. For example, P_TOKEN + "abc" +
     * P_USER_ID + "7" gives "?token=abc&user_id=7".
     */
    public static final String P_TOKEN = "?token=";
    public static final String P_USER_ID = "&user_id=";
    public static final String P_DISTRIBUTION_CENTER_ID = "&distribution_center_id=";
}
