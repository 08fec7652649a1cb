/* Stand-in for the x86 decoder library that the app downloads (libffmpegx86.so): an empty library
   that the app server stand-in serves, so that System.load of the download succeeds. */
