// Stand-in for the Facebook SDK 3 HttpMethod of a Graph request.
package com.facebook;

/**
 * Has no DELETE, unlike the SDK's HttpMethod.
 */
public enum HttpMethod {
	GET,
	POST
}
