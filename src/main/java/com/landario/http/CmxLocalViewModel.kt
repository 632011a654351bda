/*
 * Wraps the server calls for login and push settings as LiveData that a screen can observe. Each
 * public set method passes its arguments to CmxLocalManager with a callback wrapped by
 * CmxLocalResponse.handleCallback. That callback writes the outcome into one private
 * MutableLiveData, which a read-only property exposes. Some methods first subscribe to or
 * unsubscribe from an FCM topic; that Task runs apart from the server call and its result is only
 * logged. Failures become sentinel values: null for the login results, -1 for pushEnabled, an
 * empty string for pushDelete and false for pushSet.
 */
package com.landario.http

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landario.common.Constant
import com.landario.common.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class CmxLocalViewModel : ViewModel() {

	/**
	 * Holds 1 for enabled, 0 for disabled and -1 when the state is unknown or the request failed.
	 */
	private val _pushEnabled = MutableLiveData<Int>()
	val pushEnabled : LiveData<Int>
		get() = _pushEnabled
	
	/**
	 * Holds the raw server response on success and an empty string on failure or error.
	 */
	private val _pushDelete = MutableLiveData<String>()
	val pushDelete : LiveData<String>
		get() = _pushDelete
	
	private val _pushSet = MutableLiveData<Boolean>() // true - 변경 성공, false - 변경 실패
	val pushSet : LiveData<Boolean>
		get() = _pushSet
	
	private val _loginRuvie = MutableLiveData<String>()
	private val _loginType = MutableLiveData<String>()
	private val _loginManifest = MutableLiveData<String>()
	/**
	 * These helpers log success with a fixed message and failure with the Task's string form; none
	 * of them throws or changes any LiveData.
	 */
	private fun logUnsubscribeResult(task: Task<Void>) {
		if (task.isSuccessful) Log.i("unsubscribeFromTopic success")
		else Log.e(task.toString())
	}
	
	private fun logLoginRuvieSubscribeResult(task: Task<Void>) {
		if (task.isSuccessful) Log.i("subscribeToTopic success")
		else Log.e(task.toString())
	}
	
	private fun logLoginPinSubscribeResult(task: Task<Void>) {
		if (task.isSuccessful) Log.i("subscribeToTopic success")
		else Log.e(task.toString())
	}
	
	val loginManifest : LiveData<String>
		get() = _loginManifest
		
	val loginRuvie : LiveData<String>
		get() = _loginRuvie
	
	val loginType : LiveData<String>
		get() = _loginType
	
	// 실패 시 loginRuvie 쪽에 null을 전달함
	fun setLoginManifest(code : String) {
		CmxLocalManager.getInstance().loginManifest(
			code,
			CmxLocalResponse.getInstance().handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess( response: String ) {
					_loginManifest.value = response
				}
				
				override fun onFail( t : Throwable ) {
					Log.e(t.message)
					_loginRuvie.value = null
				}
				
				override fun onError( code : String, msg : String ) {
					Log.e("msg=$msg")
					_loginRuvie.value = null
				}
			})
		)
	}
	
	// siteCode ( topic )
	fun setLoginRuvie(data : LoginData, topic: String?) {
		// A null topic skips the subscription; otherwise it starts before the login request and is
		// not awaited, so the login result can arrive first.
		topic?.let { FirebaseMessaging.getInstance().subscribeToTopic(it).addOnCompleteListener { task -> logLoginRuvieSubscribeResult(task) } }
			
		CmxLocalManager.getInstance().loginRuvie(data, CmxLocalResponse.getInstance()
			.handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess(response: String) {
					_loginRuvie.value = response
				}
				
				override fun onFail(t: Throwable) {
					Log.e(t.message)
					_loginRuvie.value = null
				}
				
				override fun onError(code: String, msg: String) {
					Log.e("msg=$msg")
					_loginRuvie.value = null
				}
			})
		)
	}
	
	// siteCode ( topic )
	fun setLoginPin(data : LoginData, topic: String?) {
		// Makes the same loginRuvie request and writes the same _loginRuvie stream as
		// setLoginRuvie, so observers of loginRuvie get the result of either method.
		topic?.let { FirebaseMessaging.getInstance().subscribeToTopic(it).addOnCompleteListener { task -> logLoginPinSubscribeResult(task) } }
	
		CmxLocalManager.getInstance().loginRuvie(data, CmxLocalResponse.getInstance()
			.handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess(response: String) {
					_loginRuvie.value = response
				}
				
				override fun onFail(t: Throwable) {
					Log.e(t.message)
					_loginRuvie.value = null
				}
				
				override fun onError(code: String, msg: String) {
					Log.e("msg=$msg")
					_loginRuvie.value = null
				}
			})
		)
	}
	
	// code : 입주자ID
	fun setLoginType(userId: String) {
		// On success the response string is published as is; on failure or error, observers of
		// loginType receive null.
		CmxLocalManager.getInstance()
			.loginType(userId, CmxLocalResponse.getInstance().handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess( response: String ) {
					_loginType.value = response
				}
				
				override fun onFail( t: Throwable ) {
					Log.e(t.message)
					_loginType.value = null
				}
				
				override fun onError( code: String, msg: String ) {
					Log.e("msg=$msg")
					_loginType.value = null
				}
			}))
	}
	
	// deviceToken : FCM token
	fun setIsPushEnabled(deviceToken: String) {
		CmxLocalManager.getInstance().pushIsEnabled(deviceToken, CmxLocalResponse.getInstance()
			.handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess(response: String) {
					// For example, "true" gives 1 and "false" gives 0, while any other body, such
					// as "TRUE" or "", gives -1, the same value used for failures.
					_pushEnabled.value = when(response) { "true" -> 1; "false" -> 0; else -> -1 }
				}
				
				override fun onFail(t: Throwable) {
					Log.e(t.message)
					_pushEnabled.value = -1
				}
				
				override fun onError(code: String, msg: String) {
					Log.e("msg=$msg")
					_pushEnabled.value = -1
				}
				
			}))
	}
	
	// deviceToken, topic( siteCode )
	fun setPushDelete(deviceToken: String, topic: String?) {
		// The unsubscribe runs only for a non-null topic, while the debug line logs
		// Constant.siteCode rather than that topic.
		topic?.let{
			Log.d("siteCode=" + Constant.siteCode)
			FirebaseMessaging.getInstance().unsubscribeFromTopic(it).addOnCompleteListener { task -> logUnsubscribeResult(task)
		} }
		
		// The delete request is sent whether or not a topic was given and does not wait for the
		// unsubscribe Task.
		CmxLocalManager.getInstance().pushDelete(deviceToken, CmxLocalResponse.getInstance()
			.handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess(response: String) {
					_pushDelete.value = response
				}
				
				override fun onFail(t: Throwable) {
					Log.e(t.message)
					_pushDelete.value = ""
				}
				
				override fun onError(code: String, msg: String) {
					Log.e("msg=$msg")
					_pushDelete.value = ""
				}
			}))
	}
	
	// deviceToken, enable : 해당 기기에서 푸시를 받을지 여부
	fun setPush(deviceToken: String, isChecked: Boolean) {
		CmxLocalManager.getInstance().pushSetEnabled(deviceToken, isChecked, CmxLocalResponse.getInstance()
			.handleCallback(object : CmxLocalResponse.HandleCallback {
				override fun onSuccess(response: String) {
					// postValue can be called from any thread and delivers on the main thread, but
					// a second post before delivery replaces the first; the other callbacks assign
					// value, which LiveData allows only on the main thread.
					_pushSet.postValue(true)
				}
				
				override fun onFail(t: Throwable) {
					Log.e(t.message)
					_pushSet.postValue(false)
				}
				
				override fun onError(code: String, msg: String) {
					Log.e("msg=$msg")
					_pushSet.postValue(false)
				}
			}))
	}
}
