/*
 * Opens ProfileActivity for contract 100001 and prints its title, the agreement checkbox state and
 * any toast or dialog text, asserting nothing.
 */
package ru.zaltelor.startmobile

import android.widget.CheckBox
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import ru.zaltelor.startmobile.presentation.screen.ProfileActivity

/** The start: does the host's part for ProfileActivity and prints what the screen shows. */
class ProfileExample : WithServer() {

    @Test
    fun start() {
        signIn()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitForAgreement()
        val agreement = activity.findViewById<CheckBox>(R.id.checkBoxConfirm)
        println("Окно: ${activity.title}")
        println("${agreement.text}: ${if (agreement.isChecked) "да" else "нет"}")
        // getTextOfLatestToast is null when no toast was shown, so nothing is printed then.
        ShadowToast.getTextOfLatestToast()?.let { println("Сообщение: $it") }
        dialogMessage()?.let { println("Диалог: $it") }
    }
}
