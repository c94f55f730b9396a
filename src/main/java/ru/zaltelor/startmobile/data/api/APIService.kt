/*
 * Declares the server's HTTP routes for Retrofit, which NetworkService turns into an
 * implementation. Every call suspends and returns the raw Response, so HTTP errors do not throw
 * and callers must check the status themselves, as request does.
 */
package ru.zaltelor.startmobile.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import ru.zaltelor.startmobile.data.Agreement
import ru.zaltelor.startmobile.data.Debt
import ru.zaltelor.startmobile.data.PaymentMethod
import ru.zaltelor.startmobile.data.PaymentRegister
import ru.zaltelor.startmobile.data.User

interface APIService {

    /** Signs in with login and password; the answer carries the session. */
    @POST("auth")
    suspend fun logIn(@Body user: User): Response<User>

    /**
     * Gson leaves out the null login and session, so the body holds only the new password.
     */
    @PATCH("auth")
    suspend fun changePassword(@Body user: User): Response<User>

    @GET("contracts/{contractID}/agreements/{code}")
    suspend fun getAgreement(@Path("contractID") contractID: String, @Path("code") code: String): Response<Agreement>

    /**
     * Here the agreement's code travels in the body rather than the path.
     */
    @PUT("contracts/{contractID}/agreements")
    suspend fun setAgreement(@Path("contractID") contractID: String, @Body agreement: Agreement): Response<Agreement>

    @GET("contracts/{contractID}/debt")
    suspend fun getDebt(@Path("contractID") contractID: String): Response<Debt>

    @GET("payment-methods")
    suspend fun getPaymentMethods(): Response<List<PaymentMethod>>

    @POST("contracts/{contractID}/payments")
    suspend fun registerPayment(@Path("contractID") contractID: String, @Body payment: PaymentRegister): Response<PaymentRegister>
}
