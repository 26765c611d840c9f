/*
 * Logs a user in by mobile number and SMS code: it signs the common request parameters, merges in
 * the mobile and code fields, posts them, checks the JSON envelope, then builds and stores a User.
 * Every failure ends in callback.fail, and ApiException messages are also shown as a toast.
 */
package app.core

import android.util.Log
import android.text.TextUtils
import android.widget.Toast
import com.veldatia.common.i.SignCallBack
import com.veldatia.common.model.BaseNetData
import com.veldatia.common.model.Message
import com.veldatia.common.model.User
import com.veldatia.common.utils.ContextUtils
import core.ApiException
import core.NetworkConfig
import core.ParamUtils
import core.SignHelper
import core.UserManager
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * 手机号验证码登录辅助类。
 */
object PhoneLoginHelper {

    suspend fun loginByMessage(mobile: String, code: String, callback: SignCallBack) {
        try {
            val map: MutableMap<String, String> = HashMap()
            map["mobile"] = mobile
            map["code"] = code
            val path = NetworkConfig.buildPath("mobile/login")
            val dealParam = NetworkConfig.paramDeal()
            // The common parameters for this path are signed first, and merge then combines the
            // signed map with the mobile and code entries.
            val finalMap = SignHelper.sign(dealParam?.appendCommonParam(path))
            val loginMap = ParamUtils.merge(finalMap, map)
            val params = NetworkConfig.buildParams(loginMap)
            var result = ""
            try {
                val client = NetworkConfig.request()
                // A null client leaves result empty, which the empty-response check below turns
                // into an ApiException.
                if (client != null) {
                    result = client.sendPostRequest(path, params) ?: ""
                }
            } catch (e: Exception) {
                Log.e("OkHttpManager", e.toString())
                // Any request exception becomes an ApiException with the Int.MIN_VALUE code, which
                // the outer catch toasts.
                throw ApiException(Int.MIN_VALUE, "发生网络错误", result)
            }
            if (TextUtils.isEmpty(result)) {
                throw ApiException(Int.MIN_VALUE, "empty response", result)
            }
            var jsonObject: JSONObject? = null
            var code = Int.MIN_VALUE
            var msg: String? = null
            try {
                jsonObject = JSONObject(result)
                // Int.MIN_VALUE marks a missing code field; the ApiException thrown next is not a
                // JSONException, so it goes straight to the outer catch.
                code = jsonObject.optInt("code", code)
                if (code == Int.MIN_VALUE) {
                    throw ApiException(code, "response format error", result)
                }
                msg = jsonObject.optString("msg")
            } catch (e: JSONException) {
                // On malformed JSON, code stays Int.MIN_VALUE, so the check below throws with this
                // parse message.
                msg = e.message
            }
            if (code != 0) {
                throw ApiException(code, msg, result)
            }
            val user = try {
                // A missing data field makes getString throw, which is rethrown as the Json parse
                // error.
                jsonObject?.getString("data").let { realBody ->
                    if (realBody == "[]" || TextUtils.isEmpty(realBody)) {
                        // The safe cast yields null unless the Message is a User, and null leads
                        // to the toast-and-fail branch below.
                        Message() as? User
                    } else {
                        // 使用反射调用无参构造函数以保留实例化行为
                        val modelKClass = User::class
                        // Needs a no-argument constructor; setting isAccessible lets a non-public
                        // one be used.
                        val modelConstructor = modelKClass.java.getDeclaredConstructor()
                        modelConstructor.isAccessible = true
                        val modelInstance = modelConstructor.newInstance() as BaseNetData
                        modelInstance.parse(realBody as String)
                        modelInstance as User
                    }
                }
            } catch (e: Exception) {
                throw ApiException(code, "Json parse error!",result)
            }
            if (user == null) {
                ToastUtils.show(ContextUtils.getPluginAppContext(), "出现网络问题", Toast.LENGTH_SHORT)
                callback.fail()
                return
            }
            UserManager.saveUser(user)
            callback.success()
        } catch (e: Throwable) {
            // Only ApiException carries a user-facing message to toast; any other Throwable is
            // just logged before failing.
            if (e is ApiException) {
                ToastUtils.show(ContextUtils.getPluginAppContext(), e.msg, Toast.LENGTH_SHORT)
            }
            Log.e("PhoneLoginHelper", e.toString())
            callback.fail()
        }
    }
}
