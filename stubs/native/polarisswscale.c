/* Stand-in for libpolarisswscale.so, one of the player's native libraries; the Java side declares nothing in it, so it is empty. */
