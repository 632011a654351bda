/*
 * Carries the credentials and device fields sent by the login requests.
 */
package com.landario.http

data class LoginData(
	val userId : String,
	val pw : String,
	val deviceToken : String,
	val deviceId : String,
	val langCode : String,
	val osCode : String
)
