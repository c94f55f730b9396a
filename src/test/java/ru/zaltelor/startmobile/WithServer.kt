package ru.zaltelor.startmobile

import android.os.Looper.getMainLooper
import android.widget.TextView
import java.net.URI
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ProviderServer

/** The App from the manifest, with the provider's stand-in on the port of its base_url. */
@RunWith(RobolectricTestRunner::class)
abstract class WithServer {
    lateinit var app: App
    lateinit var server: ProviderServer

    @Before
    fun startServer() {
        app = RuntimeEnvironment.getApplication() as App
        server = ProviderServer(URI(app.getString(R.string.base_url)).port)
    }

    @After
    fun stopServer() = server.stop()

    /** Remembers a contract and its password, as a sign-in would have. */
    fun signIn(contract: String = "100001") =
        app.authRepository.rememberUser(contract, server.passwords.getValue(contract))

    fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Waits until the agreement has loaded or failed to. */
    fun waitForAgreement() = waitUntil {
        app.agreementRepository.agreementGetLiveData.value.let { it?.content?.code != null || it?.error != null }
    }

    fun dialogMessage() =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
