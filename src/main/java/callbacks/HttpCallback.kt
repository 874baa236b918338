/*
 * OkHttp calls onFailure or onResponse from its own threads, so both request callbacks run there,
 * and a missing callback drops the outcome.
 */
package callbacks

import app.lines.ApiRequest
import java.io.IOException
import kotlinx.serialization.serializer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * ApiRequest's callback: a 2xx body decoded into request.serializerType goes to successCallback;
 * a failure, a non-2xx answer or a body that does not decode goes to failureCallback.
 */
class HttpCallback(val kind: Int, val request: ApiRequest) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        request.failureCallback?.invoke(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response in every case, and decoding happens inside it so the body is
        // read first. Any exception, including the one thrown for a non-2xx code, becomes a failed
        // Result.
        val result = response.use {
            try {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${it.message}")
                Result.success(request.json.decodeFromString(serializer(request.serializerType), it.body!!.string()))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
        result.fold({ request.successCallback?.invoke(it) }, { request.failureCallback?.invoke(it) })
    }
}
