/*
 * Stage carried by Event; NODATA also marks cancelled calls and handled events.
 */
package ru.zaltelor.startmobile.domain.repository.data

enum class Status { LOADING, SUCCESS, ERROR, NODATA }
