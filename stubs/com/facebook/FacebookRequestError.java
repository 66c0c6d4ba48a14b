/*
 * Stand-in for the Facebook SDK (com.facebook): a Graph API error, which the stand-in never has.
 */
package com.facebook;

public class FacebookRequestError {
}
