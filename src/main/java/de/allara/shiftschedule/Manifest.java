/*
 * Holds the permission name used for cloud-to-device messages, as a nested string constant.
 */
package de.allara.shiftschedule;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.allara.shiftschedule.permission.C2D_MESSAGE";
    }
}
