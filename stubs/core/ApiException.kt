// Stand-in for the account SDK's request failure (core.ApiException): server code, message, raw body.
package core

class ApiException(val code: Int, val msg: String?, val body: String?) : Exception(msg)
