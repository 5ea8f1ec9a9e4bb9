/*
 * Declares the registration view contract: one method that initialises company data.
 */
package com.garnedex.registerCompany

interface RegisterCompanyContract {

    interface View {
        fun initCompanyData()
    }
}
