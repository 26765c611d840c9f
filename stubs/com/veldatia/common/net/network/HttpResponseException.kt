// Stand-in for the account SDK (com.veldatia.common): an HTTP status other than 200.
package com.veldatia.common.net.network

import java.io.IOException

class HttpResponseException(val code: Int, message: String?) : IOException(message)
