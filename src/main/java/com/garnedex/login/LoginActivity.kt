/*
 * Runs the login flow in one activity that swaps the sign-in, sign-up and forgot-password
 * fragments in frag_container. startFragment, overridden from BaseActivity, reuses whatever
 * fragment the fragment manager already holds there, or adds a new LoginFragment when the
 * container is empty, and then builds the matching presenter if none exists yet. The two navigate
 * methods replace the container with a cached fragment and attach a presenter backed by a
 * UserRepository built from the remote and local user data sources. A result code of 1 from a
 * launched activity closes this one.
 */
package com.garnedex.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.app.Fragment
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.widget.ImageView
import android.widget.TextView

import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.login.forgot.ForgotPasswordFragment
import com.garnedex.login.forgot.ForgotPasswordPresenter
import com.garnedex.login.signin.LoginFragment
import com.garnedex.login.signin.LoginPresenter
import com.garnedex.login.signup.SignUpFragment
import com.garnedex.login.signup.SignUpPresenter
import com.garnedex.utils.ActivityUtils
import com.garnedex.utils.NoChangingBackgroundTextInputLayout

class LoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"

    /**
     * Tracks the fragment most recently shown or found in the container. Fragments and presenters
     * are cached in nullable fields, so navigating to the same screen again reuses the same
     * instances.
     */
    private var currentFragment: Fragment? = null
    private var loginFragment: LoginFragment? = null
    private var signUpFragment: SignUpFragment? = null
    private var forgotFragment: ForgotPasswordFragment? = null
    private var loginPresenter: LoginPresenter? = null
    private var signUpPresenter: SignUpPresenter? = null
    private var forgotPresenter: ForgotPasswordPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
    }

    override fun startFragment() {
        // The fragment manager may already hold a fragment in the container, so it is looked up
        // first and reused rather than added a second time.
        currentFragment = supportFragmentManager.findFragmentById(R.id.frag_container)

        // The branches for an existing fragment create a presenter only when the field is still
        // null, so a fragment never gets a second presenter from here.
        when(currentFragment){
            null ->{
                if (loginFragment == null){
                    loginFragment = LoginFragment()
                }

                currentFragment = loginFragment
                supportFragmentManager.beginTransaction()
                        .add(R.id.frag_container, currentFragment as LoginFragment).commit()

                // The empty-container branch always builds a new LoginPresenter for the
                // LoginFragment it has just added.
                loginPresenter = LoginPresenter(currentFragment as LoginFragment, UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }
            is LoginFragment ->{
                if (loginPresenter == null ) loginPresenter = LoginPresenter(currentFragment as LoginFragment
                        , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }
            is SignUpFragment -> {
                if (signUpPresenter == null) signUpPresenter = SignUpPresenter(currentFragment as SignUpFragment
                        , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())) )
            }
            is ForgotPasswordFragment ->{
                if (forgotPresenter == null) forgotPresenter = ForgotPasswordPresenter(currentFragment as ForgotPasswordFragment
                        , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }
        }
    }

    fun navigateToRegisterFragment() {
        if (signUpFragment == null){
            signUpFragment = SignUpFragment()
        }
        currentFragment = signUpFragment
        val trx = supportFragmentManager.beginTransaction()
        // Shared-element transitions need API 21 (Lollipop). On older devices the replace still
        // happens, but without the move animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val moveTransition = TransitionSet().apply {
                addTransition(TransitionInflater.from(this@LoginActivity).inflateTransition(android.R.transition.move))
                duration = MOVE_DURATION
            }
            // The move transition is set on the incoming sign-up fragment, so its views animate
            // from the login views registered below that share their transition names.
            currentFragment?.sharedElementEnterTransition = moveTransition
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Share the login form views with the sign-up screen for the move animation
            trx.addSharedElement(findViewById(R.id.logoImage), findViewById<ImageView>(R.id.logoImage).transitionName)
                    .addSharedElement(findViewById(R.id.buttonLogin), findViewById<MaterialButton>(R.id.buttonLogin).transitionName)
                    .addSharedElement(findViewById(R.id.txtEmail), findViewById<TextView>(R.id.txtEmail).transitionName)
                    .addSharedElement(findViewById(R.id.layoutEmail), findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutEmail).transitionName)
                    .addSharedElement(findViewById(R.id.txtPassword), findViewById<TextView>(R.id.txtPassword).transitionName)
                    .addSharedElement(findViewById(R.id.layoutPassword), findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPassword).transitionName)
                    .addSharedElement(findViewById(R.id.textSignUp), findViewById<TextView>(R.id.textSignUp).transitionName)
        }
        // currentFragment was set to the non-null signUpFragment just above, so the !! cannot
        // fail. addToBackStack lets Back return to the login form, and commitAllowingStateLoss
        // commits even after the activity state has been saved.
        trx.replace(R.id.frag_container, currentFragment!!)
                .addToBackStack(null)
                .commitAllowingStateLoss()

        // The cast holds because currentFragment is signUpFragment at this point.
        if (signUpPresenter == null) signUpPresenter = SignUpPresenter(currentFragment as SignUpFragment
                , UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
    }

    fun navigateToForgotPasswordFragment(){
        if (forgotFragment == null){
            forgotFragment = ForgotPasswordFragment()
        }
        currentFragment = forgotFragment
        // The container swap is delegated to ActivityUtils. After it, a presenter is wired up only
        // on the first visit, as in the sign-up path.
        ActivityUtils().replaceFragmentToActivityBackStack(supportFragmentManager, forgotFragment!!
                , R.id.frag_container)

        if (forgotPresenter == null) forgotPresenter = ForgotPasswordPresenter(currentFragment as ForgotPasswordFragment
                ,UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other code leaves the login screen open, including RESULT_OK (-1) and
        // RESULT_CANCELED (0).
        if (resultCode == 1){
            finish()
        }
    }

    companion object {
        /**
         * Duration of the shared-element move in milliseconds, applied to the TransitionSet in
         * navigateToRegisterFragment.
         */
        private const val MOVE_DURATION = 300L
        private const val FADE_DURATION = 100L
    }

}
