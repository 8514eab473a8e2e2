/*
 * Stand-in for the product's native libraries that the app loads but whose natives it never calls
 * (libUuid, libNET, libavutil, libavcodec, libMP4V2, libVoIP2, libMWLog, libEBoxNet): outside code
 * that can't be had here. An empty library, so that System.loadLibrary finds it.
 */
