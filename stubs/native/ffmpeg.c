/* Stand-in for the native decoder library libffmpeg.so: an empty library, so that
   System.loadLibrary("ffmpeg") succeeds on the host. The decoder is not rebuilt. */
