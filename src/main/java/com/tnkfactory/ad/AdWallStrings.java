/*
 * Supplies the Korean text set for the ad wall by filling fields inherited from AdConfig, covering
 * buttons, mission instructions, payout results, error notices, mission-type labels and the
 * consent dialog. The constructor is package-private, so only code in this package can create the
 * set. The last step attaches a KoreanAmountFormatter built around this instance, so amounts shown
 * with these texts use Korean units.
 */
package com.tnkfactory.ad;

public class AdWallStrings extends AdConfig {
	AdWallStrings() {
        text01 = "확인";
        text02 = "취소";
        text03 = "닫기";
        text04 = "종료";
        text05 = "이동";
        text06 = "지급완료";
        text07 = "설명보기";
        text08 = "이동";
        text09 = "앱 설치하기";
        text10 = "앱 실행";
        text11 = "동영상 시청";
        text12 = "설치확인";
        text13 = "출석하기";
        text14 = "다시 보기";
        text15 = "실행하기";
        text16 = "다운받기";
        // Texts with {0} wrap the placeholder in doubled apostrophes, while texts without a
        // placeholder, such as text19 and text24, use single ones.
        text17 = "동영상 시청 후 ''{0}'' 앱을 설치하세요.";
        text18 = "''이동'' 버튼을 클릭하시어 ''{0}'' 앱을 설치하세요.";
        text19 = "설치하신 후 돌아와 '설치확인' 버튼을 클릭하세요.";
        text20 = "''{0}''가 설치되면 실행해주세요.";
        text21 = "''이동 버튼''을 클릭하시면 ''{0}'' 화면이 나타납니다.";
        // Multi-paragraph notices are split with \n, so whatever shows them must keep line breaks
        // to show each rule on its own line.
        text22 = " (홈스크린에 단축아이콘 생성)";
        text23 = "동영상 시청 후 ''이동'' 버튼을 클릭하시어 ''{0}'' 페이지로 이동하세요.";
        text24 = "'동영상 시청' 버튼을 클릭하시어 동영상을 시청하세요.";
        text25 = "앱을 다운로드 받으세요.";
        text26 = "자세히 보기";
        text27 = "해당 앱의 신규 사용자만 적립 받을 수 있습니다. 이전에 설치 또는 로그인 했던 앱을 삭제하거나 탈퇴하여도 적립 받을 수 없습니다.\n" +
                "이벤트는 1회만 참여할 수 있으며 광고 물량 소진 및 종료시에는 적립받을 수 없습니다.\n" +
                "반드시 제공되는 버튼을 눌러서 이동하시고 24시간 이내에 앱 설치 및 미션을 완료하셔야 합니다.\n" +
                "적립 받지 못하신 경우에는 광고 리스트 하단의 이용문의를 통해 문의해주세요.";
        text28 = "해당 이벤트에 최초 참여하시는 경우에만 적립 받을 수 있습니다. 이전에 참여하셨거나 또는 해당 서비스를 탈퇴하신 적이 있으셔도 적립 받을 수 없습니다.\n" +
                "이벤트는 1회만 참여할 수 있으며 광고 물량 소진 및 종료시에는 적립받을 수 없습니다.\n" +
                "반드시 제공되는 버튼을 눌러서 이동하시고 24시간 이내에 미션을 완료하셔야 합니다.\n" +
                "적립 받지 못하신 경우에는 광고 리스트 하단의 이용문의를 통해 문의해주세요.";
        text29 = "이미 지급된 항목입니다.";
        text30 = "{0} {1}가 지급되었습니다.";
        text31 = "무료 포인트 받기";
        text32 = "설치확인이 완료되었습니다.\n바로 실행해보세요.";
        text33 = "포인트를 받을 수 있는 매체앱이 아닙니다.";
        // {left_hour}, like {attend} in text77 and {device_id} in text110, is a named token rather
        // than a numbered one, so the code that fills it must replace that exact token text.
        text34 = "요청하신 정보가 잘못되어 처리할 수 없습니다.";
        text35 = "이미 지급된 항목입니다. 다른 곳에서 적립받은 경우 또는 이미 실행하신 이력이 있을 수 있습니다.";
        text36 = "시스템 또는 네트워크 오류입니다. 잠시후 다시 시도해주세요.";
        text37 = "종료되었거나 적립이 완료된 광고입니다.";
        text38 = "잘못된 마켓 정보입니다.";
        text39 = "앱이 설치되지 않았습니다.";
        text40 = "이 단말기는 해당 마켓을 지원하지 않습니다.";
        text41 = "지원하지 않는 기기입니다.";
        text42 = "적립되지 않았습니다. 적립조건을 확인해주세요.";
        text43 = "적립실패. 잠시후 다시 시도해주세요.";
        text44 = "참여하지 않은 광고입니다. 처음부터 다시 진행해주세요.";
        text45 = "출석일이 아직 지나지 않았습니다. {left_hour}시간 후 다시 시도해주세요.";
        // The two trailing newlines leave a blank line between this heading and whatever text is
        // appended after it.
        text46 = "적립 조건\n\n";
        text47 = "설치 후 설치확인을 해주세요.";
        text48 = "앱을 설치 후 실행해주세요.";
        text49 = "앱을 설치 후 실행해주세요.";
        text50 = "''{0}''을 목록에서 숨기시겠습니까?";
        text51 = "숨기기";
        text52 = "전체보기";
        text53 = "숨긴 광고를 모두 다시 표시하시겠습니까?";
        text54 = "오늘의 추천앱";
        text55 = "티스토어가 설치되어 있지 않습니다.";
        text56 = "올레마켓이 설치되어 있지 않습니다.";
        // Holds HTML tags, so it reads as intended only where the text is rendered as HTML; shown
        // as plain text the tags would appear literally.
        text57 = "유플러스마켓이 설치되어 있지 않습니다.";
        text58 = "구글플레이가 설치되어 있지 않습니다.";
        text59 = "인터넷브라우저가 설치되어 있지 않습니다.";
        text60 = "앱실행을 실패하였습니다.";
        text61 = "앱을 실행할 수 없습니다. 앱이 정상적으로 설치되었는지 확인해주세요.";
        text62 = "설치확인을 위하여 앱을 실행합니다. 정상적으로 실행되면 5분이내에 지급처리됩니다.";
        text63 = "마켓을 통하여 설치하시기 바랍니다.";
        
        // The one English entry in this set, stating a 256-byte limit on the user identification
        // value.
        userIdTooLongMessage = "User identification value can not exceed 256 bytes.";
        
        text65 = "무료다운";
        text66 = "유료다운";
        text67 = "웹페이지";
        text68 = "설치<br><small>확인</small>";
        text69 = "이벤트";

        text70 = "적립받기";
        text71 = "포인트 지급 관련 문의";
        // Ends in "v" with no number, so a version string can be appended directly after it.
        poweredByLabel = "by TnkAd v";
                
        text73 = "동영상을 시청해주세요.";
        text74 = "앱을 설치하신 후 '설치확인' 해주세요.";
        text75 = "앱을 설치해 주세요";
        text76 = "앱을 설치하신 후 실행해주세요.";
        text77 = "앱 설치 {attend}일 후 '출석확인' 해주세요.";
        text78 = "자세히 보기";
        text79 = "다운로드 무료";
        privacyPolicyUrl = "http://www.adsdk.example/sdk/privacy_policy_ko.txt";
        
        text81 = "종료하시겠습니까?";
        text82 = "해당 권한 설정 후 이용하시기 바랍니다.";

        text83 = "다운받기";
        text84 = "실행하기";
        text85 = "참여하기";
        text86 = "이동하기";
        
        text87 = "설치형";
        text88 = "실행형";
        text89 = "카톡로그인";
        text90 = "로그인";
        text91 = "앱 회원가입";
        // The consent body ends with the {device_id} token, so the list either gains a further
        // item there or ends after the IP address line.
        text92 = "레벨달성";
        text93 = "튜토리얼";
        text94 = "사전예약";
        text95 = "출석형";
        text96 = "액션형";
        text97 = "좋아요";
        text98 = "트위터 팔로우";
        text99 = "인스타 팔로우";
        text100 = "소식받기";
        text101 = "웹 회원가입";
        text102 = "상담신청";
        
        snsLabel = "SNS";
        text104 = "동영상";
        text105 = "유튜브 동영상";
        text106 = "네이버 동영상";
        text107 = "동영상";
        text108 = "기타";
        
        text109 = "개인정보 수집 동의";
        text110 = "(주)샘플컴퍼니가 제공하는 충전소 서비스의 이용을 위해서는 아래의 정보 수집에 대한 동의가 필요합니다.\n" + 
        		"아래 수집된 정보는 충전소 서비스 제공 결과 확인을 위한 용도로만 활용되며,\n" + 
        		"서비스 제공을 위한 필수 정보이므로 동의를 부탁드리며, 거부하실 경우 해당 서비스를 이용하실 수 없습니다.\n" + 
        		"- 구글 광고 ID\n" + 
        		"- IP 주소{device_id}";
        // Begins with a newline and a dash, so if it replaces {device_id} in text110 it reads as
        // one more list item.
        text111 = "\n- 기기 ID";
        
        text112 = "거부";
        text113 = "동의";
        
        // Set after every text field is assigned; passing this gives the formatter a reference
        // back to this string set.
        formatter = new KoreanAmountFormatter(this);
	}
}
