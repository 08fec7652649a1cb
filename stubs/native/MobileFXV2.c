/* Stand-in for the native renderer library libMobileFXV2.so: an empty library, so that
   System.loadLibrary("MobileFXV2") succeeds on the host. The renderer is not rebuilt. */
