/*
 * Sends a numbered command to the backend and returns the parsed reply. sendCommand checks the
 * code against a fixed set of accepted values. For each accepted code, sendCMD posts the request
 * object's name-value pairs to UrlPool.BASE_URL through the shared NetManager, then hands the
 * response and the same code to R_JsonParser.parse, whose return value becomes the result. Codes
 * outside the set send nothing and yield an empty string. The NetManager reference is fetched on
 * the first sendCommand call and kept in a static field, so sendCMD relies on sendCommand having
 * run first.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.parsers.R_JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * 其它后台接口请求
 */
public class APIManager {

	/**
	 * Shared by all calls. It stays null until the first sendCommand call assigns
	 * NetManager.getInstance(), and sendCMD uses it without a null check.
	 */
	private static NetManager manager ;
	
	/**
	 * Returns whatever R_JsonParser.parse produces for the response, or an empty String when
	 * whitchCmd is not an accepted code. Malformed URL, I/O and JSON errors are not caught here
	 * and reach the caller. nanLuoAPI is only read for accepted codes, so a null request with an
	 * unlisted code still returns an empty string without error.
	 */
	public static Object sendCommand(RequestAPI nanLuoAPI,int whitchCmd) throws MalformedURLException, IOException, JSONException{
		// The lookup only runs while the field is null, so every later call reuses the stored
		// instance instead of asking NetManager again.
		if(manager == null)
			manager = NetManager.getInstance();
		Object result;
		// Every case forwards exactly the code it matched, whether written as a literal or as
		// whitchCmd, so the switch acts only as a whitelist. Accepted codes are 100–136, 498–500,
		// 502–510, 514–550, 554, 556–577, 700–706, 800, 1000 and 1001. For example, 523 reaches
		// sendCMD as 523, while 501, 555 or 750 fall to the default.
		switch (whitchCmd) {
		case 100:
			result = sendCMD(nanLuoAPI, 100);
			break;
		case 101:
			result = sendCMD(nanLuoAPI, 101);
			break;
		case 102:
			result = sendCMD(nanLuoAPI, 102);
			break;
		case 103:
			result = sendCMD(nanLuoAPI, 103);
			break;
		case 104:
			result = sendCMD(nanLuoAPI, 104);
			break;
		case 105:
			result = sendCMD(nanLuoAPI, 105);
			break;
		case 106:
			result = sendCMD(nanLuoAPI, 106);
			break;
		case 107:
			result = sendCMD(nanLuoAPI, 107);
			break;
		case 108:
			result = sendCMD(nanLuoAPI, 108);
			break;
		case 109:
			result = sendCMD(nanLuoAPI, 109);
			break;	
		case 110:
			result = sendCMD(nanLuoAPI, 110);
			break;
		case 111:
			result = sendCMD(nanLuoAPI, 111);
			break;
		case 112:
			result = sendCMD(nanLuoAPI,112);
			break;
		case 113:
			result = sendCMD(nanLuoAPI,113);
			break;
		case 114:
			result = sendCMD(nanLuoAPI,114);
			break;
		case 115:
			result = sendCMD(nanLuoAPI,115);
			break;
		case 116:
			result = sendCMD(nanLuoAPI,116);
			break;
		case 117:
			result = sendCMD(nanLuoAPI,117);
			break;
		case 118:
			result = sendCMD(nanLuoAPI,118);
			break;
		case 119:
			result = sendCMD(nanLuoAPI,119);
			break;
		case 120:
			result = sendCMD(nanLuoAPI,120);
			break;
		case 121:
			result = sendCMD(nanLuoAPI,121);
			break;
		case 122:
			result = sendCMD(nanLuoAPI,122);
			break;
		case 123:
			result = sendCMD(nanLuoAPI,123);
			break;
		case 124:
			result = sendCMD(nanLuoAPI,124);
			break;
		case 125:
			result = sendCMD(nanLuoAPI,125);
			break;
		case 126:
			result = sendCMD(nanLuoAPI,126);	
			break;
		case 127:
			result = sendCMD(nanLuoAPI,127);
			break;
		case 128:
			result = sendCMD(nanLuoAPI,128);
			break;
		case 129:
			result = sendCMD(nanLuoAPI,129);	
			break;
		case 130:
			result = sendCMD(nanLuoAPI,130);
			break;	
		case 131:
			result = sendCMD(nanLuoAPI,131);	
			break;	
		case 132:
			result = sendCMD(nanLuoAPI,132);
			break;
		case 133:
			result = sendCMD(nanLuoAPI,133);	
			break;	
		case 134:
			result = sendCMD(nanLuoAPI,134);
			break;	
			
		case 135:
			result = sendCMD(nanLuoAPI,135);
			break;	
			
		case 136:
			result = sendCMD(nanLuoAPI,136);
			break;	
		case 498:
			result = sendCMD(nanLuoAPI,498);
			break;
		case 499:
			result = sendCMD(nanLuoAPI,499);
			break;
		case 500:	
			result = sendCMD(nanLuoAPI,500);
			break;
		case 502:
			result = sendCMD(nanLuoAPI,502);
			break;
		case 503:
			result = sendCMD(nanLuoAPI,503);
			break;	
		case 504:
			result = sendCMD(nanLuoAPI,504);
			break;
		case 505:
			result = sendCMD(nanLuoAPI,505);
			break;	
		case 506:
			result = sendCMD(nanLuoAPI,506);
			break;	
		case 507:
			result = sendCMD(nanLuoAPI,507);
			break;	
		case 508:
			result = sendCMD(nanLuoAPI,508);
			break;	
		case 509:
			result = sendCMD(nanLuoAPI,509);
			break;	
		case 510:
			result = sendCMD(nanLuoAPI,510);
			break;		
		case 514:
			result = sendCMD(nanLuoAPI,514);
			break;
		case 515:
			result = sendCMD(nanLuoAPI,515);
			break;	
		case 516:
			result = sendCMD(nanLuoAPI,516);
			break;		
		case 517:
			result = sendCMD(nanLuoAPI,517);
			break;	
		case 518:
			result = sendCMD(nanLuoAPI,518);
			break;	
		case 519:
			result = sendCMD(nanLuoAPI,519);
			break;	
		case 520:
			result = sendCMD(nanLuoAPI,520);
			break;	
			
		case 521:
			result = sendCMD(nanLuoAPI,521);
			break;	
		case 522:
			result = sendCMD(nanLuoAPI,522);
			break;	
			
		// From here most cases pass whitchCmd rather than a literal; the value sent is the same,
		// because the case label has already fixed it.
		case 523:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 524:	
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 525:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 526:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 527:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 528:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 529:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 530:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 531:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 532:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 533:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 534:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 535:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 536:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 537:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 538:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 539:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 540:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 541:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 542:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 543:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 544:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 545:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 546:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 547:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 548:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 549:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 550:
			
			result = sendCMD(nanLuoAPI,550);
			break;
		case 554:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 556:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 557:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 558:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 559:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 560:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 561:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 562:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 563:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 564:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 565:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 566:
			result = sendCMD(nanLuoAPI,566);
			break;
		case 567:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 568:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 569:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 570:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 571:
			result = sendCMD(nanLuoAPI,571);
			break;
		case 572:
			result = sendCMD(nanLuoAPI,572);
			break;
		case 573:
			result = sendCMD(nanLuoAPI,573);
			break;
		case 574:
			result = sendCMD(nanLuoAPI,574);
			break;
		case 575:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 576:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;	
		case 577:
			result = sendCMD(nanLuoAPI,577);
			break;
		case 700:
			result = sendCMD(nanLuoAPI,700);
			break;
		case 701:
			result = sendCMD(nanLuoAPI,whitchCmd);	
			break;
		case 702:
			result = sendCMD(nanLuoAPI,whitchCmd);
			break;
		case 703:
			result = sendCMD(nanLuoAPI,703);
			break;
		case 704:
			result = sendCMD(nanLuoAPI,704);
			break;
		case 705:
			result = sendCMD(nanLuoAPI,705);
			break;	
		case 706:
			result = sendCMD(nanLuoAPI,706);
			break;
		case 800:
			result = sendCMD(nanLuoAPI,800);
			break;	
		case 1000:
			result = sendCMD(nanLuoAPI,1000);
			break;
		case 1001:
			result = sendCMD(nanLuoAPI,1001);
			break;
		// Any code not listed, including zero, negatives, values below 100 and values above 1001,
		// gives an empty String rather than null, and no network call is made.
		default:
			result = "";
			break;
		}
		return result;
	
	}
	
	/**
	 * Builds the form pairs from nanLuoAPI.getRequestDate() at call time, so the request sends
	 * whatever its fields hold at that moment. Every request is posted to the one base URL; each
	 * request class shown puts its own method pair into the list. The raw response and the code
	 * then go to R_JsonParser.parse. An UnsupportedEncodingException from getRequestDate is
	 * covered by the declared IOException.
	 */
	private static Object sendCMD(RequestAPI nanLuoAPI,int whitchCmd) throws MalformedURLException, IOException, JSONException{
		return R_JsonParser.parse(manager.doPost(UrlPool.BASE_URL, nanLuoAPI.getRequestDate()), whitchCmd);
	}
}
