package app.result

import com.talnerel.lib_mvvm.network.AppException

/**
 * Models a request outcome as data, an AppException or a loading message; Error and Loading extend
 * Result2<Nothing>, so one object fits any Result2<T>.
 */
sealed class Result2<out T> {

    data class Success<T>(val data: T) : Result2<T>()
    data class Error(val error: AppException) : Result2<Nothing>()
    data class Loading(val loadingMessage: String) : Result2<Nothing>()

    companion object ResultFactory {

        fun <T> success(data: T): Result2<T> = Success(data)

        fun <T> loading(loadingMessage: String): Result2<T> = Loading(loadingMessage)

        fun <T> error(error: AppException): Result2<T> = Error(error)
    }
}
