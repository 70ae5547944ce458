/* Stand-in for libmk_api.so, loaded with the player's native libraries; the Java side declares nothing in it, so it is empty. */
