package com.braralor.marketyard.utils;

/**
 * The same logger as {@link Logger} under the name part of the code uses.
 */
public class AppLogger extends Logger {
}
