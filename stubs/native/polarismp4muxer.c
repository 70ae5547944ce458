/* Stand-in for libpolarismp4muxer.so, one of the player's native libraries; the Java side declares nothing in it, so it is empty. */
