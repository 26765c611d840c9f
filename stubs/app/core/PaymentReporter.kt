/*
 * Stands for the pay server's order query. There is no server and nobody can pay: every query
 * answers code 0 (no payment yet), so a poll ends as "pay_cancel".
 */
package app.core

object PaymentReporter {

    class Result(val code: Int)

    fun reportOrder(
        token: String, preType: String, prePrice: Double, order: PreOrderData, function: String,
        params: Map<String, String>, fake: Boolean, queryUrl: Boolean
    ): Result = Result(0)
}
