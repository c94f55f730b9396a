/*
 * Runs a profile screen with two jobs: showing and saving an agreement flag, and changing the
 * password. Two text watchers check the password fields against a pattern from resources and keep
 * an error message and icon on each layout. The change button later trusts that error state
 * instead of checking again. Three LiveData observers react to the view model's loading, success
 * and error events by updating widgets, showing messages and blocking touches while a write runs.
 */
package ru.zaltelor.startmobile.presentation.screen

import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.zaltelor.startmobile.App
import ru.zaltelor.startmobile.R
import ru.zaltelor.startmobile.data.Agreement
import ru.zaltelor.startmobile.domain.repository.data.Event
import ru.zaltelor.startmobile.domain.repository.data.Status
import ru.zaltelor.startmobile.presentation.viewmodel.ProfileViewModel
import ru.zaltelor.startmobile.presentation.viewmodel.ProfileViewModelFactory
import android.os.Bundle

class ProfileActivity : BaseActivity(), LifecycleOwner {
    private lateinit var mCheckBoxConfirm: MaterialCheckBox
    private lateinit var mCheckBoxRememberMe: CheckBox
    private lateinit var mButtonConfirm: MaterialButton
    private lateinit var mChangingPasswordButton: MaterialButton
    private lateinit var mPasswordEditText: TextInputEditText
    private lateinit var mConfirmPasswordEditText: TextInputEditText
    private lateinit var mPasswordTextLayout: TextInputLayout
    private lateinit var mConfirmPasswordTextLayout: TextInputLayout
    private lateinit var mProgress: LinearProgressIndicator
    /**
     * Compiled once in onCreate, before the watchers that use it are attached.
     */
    private lateinit var mRegex: Regex

    /**
     * Created lazily on first access through a factory that takes the three repositories from the
     * App instance. That first access comes in onCreate, after the application object is
     * available.
     */
    private val mModel: ProfileViewModel by viewModels {
        ProfileViewModelFactory(
            (application as App).authRepository,
            (application as App).accountRepository,
            (application as App).agreementRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setTitle(R.string.title_window_profile)

        mButtonConfirm = findViewById(R.id.btnConfirm)
        mCheckBoxConfirm = findViewById(R.id.checkBoxConfirm)
        mPasswordTextLayout = findViewById(R.id.textLayoutPassword)
        mConfirmPasswordTextLayout = findViewById(R.id.textLayoutConfirmPassword)
        mPasswordEditText = findViewById(R.id.editTextPassword)
        mConfirmPasswordEditText = findViewById(R.id.editTextConfirmPassword)
        mCheckBoxRememberMe = findViewById(R.id.checkBoxRememberMe)
        mProgress = findViewById(R.id.progress)

        // The pattern text comes from a string resource, so changing the password rule needs no
        // code change here.
        mRegex = Regex(resources.getString(R.string.mask_password))

        mPasswordEditText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A valid password also re-checks the confirmation field, so editing the first
                // field updates the second field's state. An invalid password leaves the
                // confirmation layout as it was.
                if (matchMaskPassword(s))
                {
                    setErrorPasswordEdit(mPasswordTextLayout, null, R.drawable.ic_main_done)

                    // Both fields are compared as whole strings; the confirmation is marked done
                    // only when the texts are identical.
                    if (mPasswordEditText.text.toString() != mConfirmPasswordEditText.text.toString())
                    {
                        setErrorPasswordEdit(
                            mConfirmPasswordTextLayout,
                            "Введен некорректный пароль",
                            R.drawable.ic_main_wrong
                        )
                    }
                    else
                    {
                        setErrorPasswordEdit(mConfirmPasswordTextLayout, null, R.drawable.ic_main_done)
                    }
                }
                else
                {
                    setErrorPasswordEdit(
                        mPasswordTextLayout,
                        "Текст не соответствует правилу набора",
                        R.drawable.ic_main_wrong
                    )
                }
            }
        })

        mConfirmPasswordEditText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (matchMaskPassword(s))
                {
                    // The done icon is set first and then overwritten when the texts differ, so a
                    // mismatch wins even though the confirmation matches the pattern.
                    setErrorPasswordEdit(mConfirmPasswordTextLayout, null, R.drawable.ic_main_done)

                    if (mPasswordEditText.text.toString() != mConfirmPasswordEditText.text.toString())
                    {
                        setErrorPasswordEdit(
                            mConfirmPasswordTextLayout,
                            "Введен некорректный пароль",
                            R.drawable.ic_main_wrong
                        )
                    }
                }
                else
                {
                    setErrorPasswordEdit(
                        mConfirmPasswordTextLayout,
                        "Текст не соответствует правилу набора",
                        R.drawable.ic_main_wrong
                    )
                }
            }
        })

        mModel.getAgreementGetLiveData().observe(this) { event ->
            when (event.status) {
                Status.SUCCESS -> {
                    // The content is cast to Agreement here; any other payload type would throw.
                    mCheckBoxConfirm.isChecked = (event.content as Agreement).value
                }
                Status.ERROR -> {
                    Toast.makeText(this, event.error, Toast.LENGTH_LONG).show()
                }
                else -> {}
            }

            // A read only shows progress and, unlike the two write observers, does not block
            // touches.
            if (event.status == Status.LOADING) {
                mProgress.show()
            }
            else {
                mProgress.hide()
            }

            // Called last, after the status has been read for both the message and the progress
            // bar.
            event.resetStatus()
        }
        // Requested once per onCreate, using this fixed key.
        mModel.getAgreement("IS_BILL_EMAIL_SENT")

        mModel.getAgreementPutLiveData().observe(this) { event ->
            when (event.status) {
                Status.SUCCESS -> {
                    Toast.makeText(this, "Значение установлено", Toast.LENGTH_LONG).show()
                }
                Status.ERROR -> {
                    // An error event with a null message shows no dialog but still clears the
                    // touch block below.
                    if (event.error != null) {
                        MaterialAlertDialogBuilder(this).apply {
                            setTitle("Ошибка")
                            setMessage(event.error)
                            setPositiveButton("Закрыть") { dialog, _ -> dialog.cancel() }
                            show()
                        }
                    }
                }
                else -> {}
            }

            if (event.status == Status.LOADING)
            {
                mProgress.show()
                // FLAG_NOT_TOUCHABLE makes the window ignore touches while the save runs, so the
                // screen cannot be used again mid-request. Any status other than LOADING clears
                // it, so both success and error unblock the screen.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            else {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                mProgress.hide()
            }
            event.resetStatus()
        }

        mButtonConfirm.setOnClickListener() {
            // Sends whatever the checkbox shows at the moment of the click, whether or not it
            // changed since the load.
            mModel.setAgreement(mCheckBoxConfirm.isChecked)
        }

        mChangingPasswordButton = findViewById(R.id.btnConfirmChangingPassword)
        mChangingPasswordButton.setOnClickListener {
            // Validity is read from the error state the watchers left on each layout, and an
            // empty password, which no watcher has checked, fails too. The toast is the same
            // whichever field fails.
            if (mPasswordTextLayout.error == null && !mPasswordEditText.text.isNullOrEmpty())
            {
                if (mConfirmPasswordTextLayout.error == null)
                {
                    // Only the first field's text is sent; the confirmation field only gates the
                    // call.
                    mModel.changePassword(mPasswordEditText.text.toString())
                }
                else
                {
                    Toast.makeText(this, "Не заполнены поля", Toast.LENGTH_LONG).show()
                }
            }
            else
            {
                Toast.makeText(this, "Не заполнены поля", Toast.LENGTH_LONG).show()
            }
        }

        mModel.getAuthPatchLiveData().observe(this) { event ->
            when (event.status) {
                Status.SUCCESS -> {
                    // The password is read here before the fields are cleared below; swapping the
                    // order would pass an empty string.
                    mModel.rememberUser(
                        mPasswordEditText.text.toString(),
                        mCheckBoxRememberMe.isChecked
                    )
                    // Clearing fires the password watcher, which may set a pattern error for the
                    // empty text; setting the error to null right after removes that message.
                    mPasswordEditText.text?.clear()
                    mPasswordTextLayout.error = null
                    mPasswordTextLayout.setStartIconCheckable(false)

                    // The same clear-then-reset order applies to the confirmation field and its
                    // watcher.
                    mConfirmPasswordEditText.text?.clear()
                    mConfirmPasswordTextLayout.error = null
                    mConfirmPasswordTextLayout.setStartIconCheckable(false)
                    Toast.makeText(this, "Установлен новый пароль", Toast.LENGTH_LONG).show()
                }
                Status.ERROR -> {
                    if (event.error != null) {
                        MaterialAlertDialogBuilder(this).apply {
                            setTitle("Ошибка")
                            setMessage(event.error)
                            setPositiveButton("Закрыть") { dialog, _ -> dialog.cancel() }
                            show()
                        }
                    }
                }
                else -> {}
            }

            // Same touch blocking as the agreement write, so a password change cannot be started
            // twice while one is running.
            if (event.status == Status.LOADING)
            {
                mProgress.show()
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            else {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                mProgress.hide()
            }

            event.resetStatus()
        }
    }

    /**
     * Marks the layout's start icon with iconId, a drawable resource. A null error clears the
     * message, and callers pair it with the done icon.
     */
    fun setErrorPasswordEdit(
        layout: TextInputLayout,
        error: String?,
        iconId: Int) {
        layout.error = error
        layout.isStartIconCheckable = true
        layout.setStartIconDrawable(iconId)
    }

    /**
     * Uses contains, so one match anywhere in the text is enough unless the resource pattern is
     * anchored itself.
     */
    fun matchMaskPassword(s: CharSequence): Boolean {
        return s.contains(mRegex)
    }
}
