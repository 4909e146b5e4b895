package com.belritra.camera.camera2;

/** Applies a request update once the session has a request builder, deferring itself until then. */
final class DeferredCaptureRunnable implements Runnable {
    /** Session whose request builder is updated. */
    final Camera2Session session;
    /** Update applied to the request builder. */
    final Camera2Session.RequestUpdate update;
    /** Update passed on to the session after the first one was applied. */
    final Camera2Session.RequestUpdate fallback;


    /**
     * Fallback stays null with this constructor, so applyRequestUpdate receives null after the
     * update.
     */
    DeferredCaptureRunnable(Camera2Session inSession, Camera2Session.RequestUpdate inUpdate) {
        session = inSession;
        update = inUpdate;
        fallback = null;
    }


    @Override
    public final void run() {
        // Without a request builder the update is queued again; it is retried until the session
        // creates one.
        if (session.requestBuilder == null) {
            session.deferRunnable(this);

        } else {
            update.apply(session.requestBuilder);
            session.applyRequestUpdate(fallback);
        }
    }
}
