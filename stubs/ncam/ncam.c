/*
 * Stand-in for libncam, the app's native renderer, which cannot be had. Built with gcc for this
 * machine and loaded by tests only (System.load); a plain start never finds it, so the licence
 * check stays in force. It draws nothing.
 */
#include <jni.h>
