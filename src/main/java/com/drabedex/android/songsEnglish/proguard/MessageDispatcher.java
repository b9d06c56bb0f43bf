package com.drabedex.android.songsEnglish.proguard;

/**
 * Hands download events over to the thread that may deliver them.
 */
public interface MessageDispatcher {
    /**
     * The implementation decides the thread. Callers must not expect the event to have run when
     * dispatch returns.
     */
    void dispatch(Runnable event);
}
