package com.drarotro;

public final class Manifest {
    public static final class permission {
        /**
         * Must match the application id, which is com.drarotro.app.aw, so that only this app
         * receives its GCM messages.
         */
        public static final String C2D_MESSAGE="com.drarotro.app.aw.gcm.permission.C2D_MESSAGE";
    }
}
