/*
 * Declares one permission name string constant, grouped under a nested permission class.
 */
package com.lannoren.appmakerstorenative;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}
