/*
 * Gson-parsed gym records; missing JSON fields keep these defaults.
 */
package com.weldaza.fma.model

data class Gym(val id: Int = 0, val name: String? = null)

data class Contact(val phone: String? = null, val email: String? = null)

data class GymInfo(val contact: Contact? = null)
