/*
 * Declares an empty class with no fields or methods.
 */
package com.zh.thinnas.utils;

public class BGABadgeInit {}
