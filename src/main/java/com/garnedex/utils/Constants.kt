/*
 * Holds the app's shared constants in a companion object: the server base URL and API root,
 * relative endpoint and upload paths, the bearer prefix, broadcast names, a success message, and
 * contact details and links. The base URL is the only value worked out at run time. API_DOMAIN is
 * built from it once, when the companion object is first initialized.
 */
package com.garnedex.utils

/**
 * Constants class is responsible of carrying any static variables used each where in our App.
 */
class Constants {
    companion object {
        const val company_email_already_added_without_user: String = "company_email_already_added_without_user"
        /**
         * These four are private, and the code reads only PRODUCTION_URL, as the fallback for
         * BASE_URL.
         */
        private const val LOCAL_URL = "http://192.168.1.4/projects/Portal/Code/BackEnd/public/"
        private const val DEV_URL = "http://203.0.113.10/portal-dev/BackEnd/public/"
        private const val TEST_URL = "http://203.0.113.10/portalTest/BackEnd/public/"
        private const val PRODUCTION_URL = "https://cargoportal.example/portal-live/BackEnd/public/"

        /**
         * Changing this line switches the environment; API_DOMAIN follows it. The JVM system
         * property "garnedex.baseUrl" overrides it, so runs and tests can point the app at the
         * server stand-in.
         */
        val BASE_URL: String = System.getProperty("garnedex.baseUrl") ?: PRODUCTION_URL
        /**
         * The two parts are joined by plain concatenation, so the base must end in a slash. Both
         * values are fixed when the companion object is first initialized, so setting the property
         * after that changes neither.
         */
        val API_DOMAIN = BASE_URL + "api/v1/"

        /**
         * Each upload path names its target folder in a path query parameter.
         */
        const val UPLOAD_USER_IMAGE_URL = "upload?path=/users-images"
        const val UPLOAD_FILE_URL = "upload-file?path=/requests-pdf-files"



        const val USERS = "users"
        const val USER = "user"


        const val AUTHENTICATE = "authenticate"
        const val LOOKUPS = "lockups"
        const val REQUESTS = "requests"


        const val MY_REQUESTS = "my-requests"

        const val FAVOURITES_COMPANIES =  "favorites-companies"
        const val SUBMITTED_PROPOSAL =  "submitted-proposals"
        const val FAVOURITES = "favorites"

        const val COMPANIES = "companies"

        /**
         * The claim paths are nested under the same segment as COMPANIES.
         */
        const val CLAIM_COMPANY = "companies/claim-request"


        const val VERIFY_CLAIM_COMPANY = "companies/claim-company"


        const val FORGOT_PASSWORD = "authenticate/forget-password"
        const val SIGN_UP ="authenticate/register"
        const val SEARCH_FILTER = "search-filter"
        const val FILTERED_LIST = "filtered-list"

        /**
         * The trailing space lets a token be appended directly: BEARER + "abc" gives "Bearer abc".
         */
        const val BEARER = "Bearer "



        /**
         * Names used to tell parts of the app that the user logged out or that a favourite
         * changed.
         */
        const val BROADCAST_LOGOUT ="broadcast_logout"
        const val BROADCAST_FAVORITE ="broadcast_favorite"

        const val profileUpdateSuccessMessage ="Updated successfully!"


        const val SUPPORT_EMAIL = "admin@cargoportal.example"
        const val PRIVACY_POLICY_LINK  = "http://cargoportal.example/Privacy.html"
        const val TERMS_AND_CONDITIONS_LINK  = "http://cargoportal.example/Terms.html"
        const val ABOUT_SHIP_HUB_LINK  = "http://cargoportal.example/About.html"

        const val APP_LINK  = "https://play.google.com/store/apps/details?id=com.garnedex"

    }
}
