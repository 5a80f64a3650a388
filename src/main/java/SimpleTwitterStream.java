/*
 * Builds a twitter4j stream client from twitter4j.properties: proxy settings, the OAuth token and
 * three keyword limits, which it then prints. If reading fails before the token is built, it
 * prints an error and leaves the static twitterStream unset for the listen methods.
 */
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.auth.AccessToken;

public class SimpleTwitterStream{
	static TwitterStream twitterStream;
	HashMap <String, tweet> tweets;
	List <String> tweet_list;
	List <KeyPhrase> kp;
	public SimpleTwitterStream(){
		tweets = new HashMap <String, tweet> (); 
		tweet_list = new ArrayList <String> ();
		kp = new ArrayList <KeyPhrase> ();
		AccessToken accessToken = null;
		Properties prop = new Properties();
		try {
			FileInputStream in = new FileInputStream("twitter4j.properties");
			prop.load(in);
			in.close();
			System.setProperty("http.proxyHost", (String)prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", (String)prop.get("http.proxyPort"));
			accessToken = new AccessToken((String) prop.get("accessKey"), (String) prop.get("accessSecret"));
			// A missing or non-numeric value makes parseInt throw, so that limit and any after it
			// keep their field defaults of 2, 1 and 30; those initializers run before this body.
			kw_min_len = Integer.parseInt((String)prop.get("KW_MIN_LEN"));
			kw_min_num = Integer.parseInt((String)prop.get("KW_MIN_NUM"));
			kwlist_max_num = Integer.parseInt((String)prop.get("KWLIST_MAX_NUM"));
		} catch (Exception e) {
		}
		System.out.println(kw_min_len+" / "+kw_min_num+"/"+kwlist_max_num);
		if(accessToken == null){
			System.out.println("access token 読み込みエラー");
			return;
		}
		twitterStream = new TwitterStreamFactory().getInstance(accessToken);
	}

	public void listenUserStream(){
		twitterStream.user();
	}

	public void listenSampleStream(){
		twitterStream.sample();
	}

	/**
	 * Only hiragana or katakana count, so text of kanji or Latin letters alone gives false.
	 */
	boolean isJapanese(String text){
		Pattern p = Pattern.compile("([\\p{InHiragana}\\p{InKatakana}])");
		Matcher m = p.matcher(text);
		return m.find();
	}	
	int kw_min_len=2, kw_min_num=1, kwlist_max_num=30;
}
