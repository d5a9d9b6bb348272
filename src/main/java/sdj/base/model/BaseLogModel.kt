/*
 * Serializable crash report that travels between activities as an Intent extra.
 */
package sdj.base.model

import java.io.Serializable
import java.util.Date

data class BaseLogModel<T>(
    var userId: String,
    var errorInfo: String,
    var steps: T,
    var recordTime: Date
) : Serializable
