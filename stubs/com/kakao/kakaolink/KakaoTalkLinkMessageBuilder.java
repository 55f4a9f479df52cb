// Stand-in for the Kakao Link SDK's KakaoTalkLinkMessageBuilder (outside share service; not on Maven Central).
package com.kakao.kakaolink;

public class KakaoTalkLinkMessageBuilder {

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) {
        return this;
    }
}
