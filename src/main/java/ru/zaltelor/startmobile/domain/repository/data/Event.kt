package ru.zaltelor.startmobile.domain.repository.data

class Event<T>(var status: Status, val content: T?, val error: String?) {

    /**
     * Called by an observer once it has handled the event, so that LiveData delivering the same
     * event again (to a new observer) is not handled twice.
     */
    fun resetStatus() {
        status = Status.NODATA
    }
}
