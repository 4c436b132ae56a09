package de.dorbevik.gamestv;

public final class Manifest
{
    public static final class permission
    {
        /**
         * Full permission name, prefixed with the app package de.dorbevik.gamestv.
         */
        public static final String C2D_MESSAGE = "de.dorbevik.gamestv.permission.C2D_MESSAGE";
    }
}
