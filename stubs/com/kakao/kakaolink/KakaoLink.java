// Stand-in for the Kakao Link SDK's KakaoLink (outside share service; not on Maven Central).
// There is no KakaoTalk here: sendMessage only logs that nothing was sent.
package com.kakao.kakaolink;

import android.content.Context;
import android.util.Log;

public class KakaoLink {

    private static final KakaoLink INSTANCE = new KakaoLink();

    public static KakaoLink getKakaoLink(Context context) {
        return INSTANCE;
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
        Log.d("KakaoLink", "KakaoTalk is not available; message not sent");
    }
}
