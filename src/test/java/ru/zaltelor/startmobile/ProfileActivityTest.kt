/*
 * Runs ProfileActivity under Robolectric against WithServer's server: the agreement checkbox loads
 * and saves, server errors show as toasts or dialogs, and the password form validates before
 * changing anything. open remembers a contract unless given null, then waits for the agreement
 * call to settle before a test reads the screen.
 */
package ru.zaltelor.startmobile

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.zaltelor.startmobile.presentation.screen.ProfileActivity

class ProfileActivityTest : WithServer() {
    private lateinit var controller: ActivityController<ProfileActivity>
    private lateinit var activity: ProfileActivity

    private fun open(contract: String?) {
        contract?.let { signIn(it) }
        controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        activity = controller.get()
        waitForAgreement()
    }

    private fun checkBox(id: Int) = activity.findViewById<CheckBox>(id)

    private fun changePassword(password: String, confirm: String) {
        // Clears earlier toasts so the checks that follow see only what this change produced.
        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.editTextPassword).setText(password)
        activity.findViewById<EditText>(R.id.editTextConfirmPassword).setText(confirm)
        activity.findViewById<View>(R.id.btnConfirmChangingPassword).performClick()
    }

    /**
     * Polls because replies arrive asynchronously and reach LiveData observers through the main
     * looper, which waitUntil idles.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun openingTicksTheStoredAgreement() {
        open("100001")
        // Contract 100001 is seeded with this agreement on, so the box is ticked once loading
        // ends.
        assertTrue(checkBox(R.id.checkBoxConfirm).isChecked)
    }

    @Test
    fun openingWithNothingRememberedIsNotAuthorised() {
        open(null)
        // No login is stored, so logInAgain fails at the first 401 and request posts this message.
        toast("Пользователь не авторизован")
    }

    @Test
    fun confirmStoresTheCheckboxState() {
        open("100001")
        checkBox(R.id.checkBoxConfirm).isChecked = false
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        toast("Значение установлено")
        assertEquals(false, server.agreements["100001/IS_BILL_EMAIL_SENT"])
        // A recreated screen gets the handled event again and must not report it twice.
        ShadowToast.reset()
        // The new activity observes the same LiveData, which hands it the last event again at
        // once.
        controller.recreate()
        waitForAgreement()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun confirmShowsTheServerErrorInTheDialog() {
        open("100002")
        checkBox(R.id.checkBoxConfirm).isChecked = true
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        // 100002 has no e-mail, so the server refuses the ticked box with a 400, shown here in a
        // dialog.
        waitUntil { dialogMessage() == "К договору не привязан адрес электронной почты" }
    }

    @Test
    fun failingPasswordFieldsSendNothing() {
        open("100001")
        val password = activity.findViewById<TextInputLayout>(R.id.textLayoutPassword)
        val confirm = activity.findViewById<TextInputLayout>(R.id.textLayoutConfirmPassword)
        activity.findViewById<View>(R.id.btnConfirmChangingPassword).performClick()
        assertEquals("Не заполнены поля", ShadowToast.getTextOfLatestToast())
        // short1 breaks the password rule, so that field gets an error and the form still counts
        // as unfilled.
        changePassword("short1", "short1")
        assertEquals("Текст не соответствует правилу набора", password.error)
        assertEquals("Не заполнены поля", ShadowToast.getTextOfLatestToast())
        changePassword("Newpass2027", "Newpass2028")
        assertNull(password.error)
        assertEquals("Введен некорректный пароль", confirm.error)
        assertEquals("Не заполнены поля", ShadowToast.getTextOfLatestToast())
        // Still null proves no change was requested, since request posts LOADING before anything
        // else.
        assertNull(app.authRepository.changeLiveData.value)
    }

    @Test
    fun validPasswordIsChangedAndRememberedOrRefused() {
        open("100001")
        // Ticked so the screen remembers the new password; logInAgain below succeeds only with the
        // new one, since the server has replaced the old.
        checkBox(R.id.checkBoxRememberMe).isChecked = true
        changePassword("Newpass2027", "Newpass2027")
        toast("Установлен новый пароль")
        assertEquals("Newpass2027", server.passwords["100001"])
        assertEquals("", activity.findViewById<EditText>(R.id.editTextPassword).text.toString())
        assertTrue(runBlocking { app.authRepository.logInAgain() })
        changePassword("Newpass2027", "Newpass2027")
        waitUntil { dialogMessage() == "Новый пароль должен отличаться от текущего" }
    }
}
