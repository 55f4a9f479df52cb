// Stand-in for the AppsFlyer SDK's AppsFlyerProperties (outside attribution service; not on Maven Central).
package com.appsflyer;

public class AppsFlyerProperties {

    public enum EmailsCryptType { NONE, SHA1, MD5 }
}
