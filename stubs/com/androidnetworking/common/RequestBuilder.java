// Stand-in for the Fast Android Networking library's RequestBuilder interface.
package com.androidnetworking.common;

import okhttp3.OkHttpClient;

public interface RequestBuilder {

    RequestBuilder setOkHttpClient(OkHttpClient okHttpClient);
}
