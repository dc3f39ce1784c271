/*
 * Declares an empty public class in the api package, with no members.
 */
package com.alrolia.api;

public class GlobalApi {
}
