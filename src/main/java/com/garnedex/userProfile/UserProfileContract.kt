/*
 * Declares the view and presenter pair for the user profile screen: the presenter loads and
 * updates the user's data, and the view shows it along with loading and validation states.
 */
package com.garnedex.userProfile

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.user.UserResponse

interface UserProfileContract {

    interface View: BaseView<Presenter>{

        fun setLoadingIndicator(isActive:Boolean)

        fun setEditLoadingIndicator(isActive: Boolean)

        fun showPersonalView(userResponse: UserResponse)

        fun showEmptyUsernameFieldMessage()

        fun setValidUsername()

        fun finish()
    }

    interface Presenter: BasePresenter{

        fun getUserData()

        /**
         * path is nullable, while userId, name and jobTitle must be given.
         */
        fun uploadImageAndUpdateAccount(userId:Int,path:String?,name:String,jobTitle:String)

        /**
         * Returns the check result, and the view also has separate calls for the empty and valid
         * cases.
         */
        fun checkUsernameField(userNameStr: String): Boolean
    }
}
