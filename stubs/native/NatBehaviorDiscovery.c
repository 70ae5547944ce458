/* Stand-in for libNatBehaviorDiscovery.so, loaded after the RTC library; the Java side declares nothing in it, so it is empty. */
