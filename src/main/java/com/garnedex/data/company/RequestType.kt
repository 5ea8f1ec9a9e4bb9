/*
 * Separates received from submitted requests, with id codes 1 and 2.
 */
package com.garnedex.data.company

import java.io.Serializable

enum class RequestType(val id: Int): Serializable {
    RECEIVED(1),
    SUBMITTED(2);
}
