/*
 * An open, empty AppCompatActivity for screens to extend.
 */
package ru.zaltelor.startmobile.presentation.screen

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
