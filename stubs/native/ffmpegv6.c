/* Stand-in for the ARMv6 decoder library that the app downloads (libffmpegv6.so): an empty library
   that the app server stand-in serves, so that System.load of the download succeeds. */
