// Stand-in for the Facebook SDK's GraphResponse (outside Graph API service; not on Maven Central).
package com.facebook;

public class GraphResponse {
}
