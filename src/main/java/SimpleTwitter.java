/*
 * Wraps one shared twitter4j client for posting, reading the timeline and mentions, searching, and
 * caching user profiles on disk. Construction loads proxy and OAuth token settings from
 * twitter4j.properties and checks that twitter.com answers. When no token was read, it runs a
 * browser PIN flow instead. Tokens from that flow or passed to open are written back to the same
 * file. The user cache lives in users/: mkIdlist rebuilds idlist from saved file names,
 * setQueryUser queues IDs missing from it, and api_QueryUserInfo looks the queue up and hands each
 * user to saveUserInfo, which writes a text file and the profile image. Because twitter is static,
 * each new instance replaces the client that every instance uses.
 */
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class SimpleTwitter {
	static Twitter twitter;
	ResponseList<Status> res, mention;
	int nfriends, nfollowers;
	IDs friends, followers;
	/**
	 * idlist holds IDs that already have a users/<id>.txt file; querylist holds IDs waiting for
	 * api_QueryUserInfo.
	 */
	ArrayList<Long> idlist, querylist;
	HashMap <Long, Double> similarity;
	int trow;

	// default make instance
	public SimpleTwitter() {
		String browser = "C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE";
		similarity = new HashMap <Long, Double>();
		idlist = new ArrayList <Long> ();
		querylist = new ArrayList <Long> ();

		AccessToken accessToken = null;
		Properties prop = new Properties();
		// Any failure here is swallowed and leaves accessToken null, which sends construction into
		// the PIN flow below. That includes a missing file, or System.setProperty rejecting an
		// absent proxy value as null.
		try {
			FileInputStream in = new FileInputStream("twitter4j.properties");
			prop.load(in);
			in.close();
			if(prop.contains("brower")) browser = prop.getProperty("browser");

			System.setProperty("http.proxyHost", (String)prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", (String)prop.get("http.proxyPort"));

			accessToken = new AccessToken((String)prop.get("accessKey"), (String)prop.get("accessSecret"));

		} catch (Exception e) {}

		// check that Twitter can be reached
		try {
			// Any exception while opening twitter.com shows an error dialog and exits before any
			// token work.
			URL url = new URL("http://twitter.com/");
			InputStream is = url.openConnection().getInputStream() ;
			if(is==null) { System.out.println("null is");
			}
			is.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "[error]\nTwitter\u306b\u63a5\u7d9a\u3067\u304d\u307e\u305b\u3093\u3002\n" + "twitter4j.properties\u306b\u8a18\u8f09\u3055\u308c\u3066\u3044\u308b\u3001" + "\u30d7\u30ed\u30ad\u30b7\u306e\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			System.exit(0);
		}

		if (accessToken == null) {
			// obtain an access token via PIN authorization
			twitter = new TwitterFactory().getInstance();
			RequestToken requestToken = null;
			try {
				requestToken = twitter.getOAuthRequestToken();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			// Up to five tries reuse the same request token. A rejected PIN prints the trace and
			// loops, and the first success saves the token and returns.
			for (int i = 0; i < 5; i++) {
				String authorizationURL = null;
				try {
					authorizationURL = requestToken.getAuthorizationURL();

					try {
						System.out.println(authorizationURL);
						// The URL is also printed so it can be opened by hand when the browser
						// cannot be launched.
						Desktop.getDesktop().browse(new URI(authorizationURL));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Spaces are removed from the entered PIN before it is verified. Cancel ends the program.
					String pin = JOptionPane.showInputDialog(null, "\u6697\u8a3c\u756a\u53f7");
					if (pin == null) System.exit(0);
					pin = pin.replaceAll(" ", "");

					// verify the PIN and store the resulting token
					accessToken = twitter.getOAuthAccessToken(requestToken, pin);
					twitter.setOAuthAccessToken(accessToken);

					prop.setProperty("accessKey", accessToken.getToken());
					prop.setProperty("accessSecret", accessToken.getTokenSecret());
					FileOutputStream out = new FileOutputStream("twitter4j.properties");
					prop.store(out, null);
					out.close();

					return;

				} catch (TwitterException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			twitter = new TwitterFactory().getInstance(accessToken);
		}
		return;
	}
	
	/**
	 * Skips the reachability check and PIN flow: the given token is used and saved, then the saved
	 * user IDs are loaded.
	 */
	public SimpleTwitter(String a_token, String a_secret) {
		idlist = new ArrayList <Long> ();
		querylist = new ArrayList <Long> ();
		open(a_token, a_secret);
		mkIdlist();
	}

	// connect with the given token and save it to the properties file
	public void open(String a_token, String a_secret) {
		AccessToken accessToken = new AccessToken(a_token, a_secret);
		twitter = new TwitterFactory().getInstance(accessToken);

		Properties prop = new Properties();
		try {
			FileInputStream in = new FileInputStream("twitter4j.properties");
			prop.load(in);
			in.close();
			// The token is saved only when the existing file loads; otherwise the exception is
			// swallowed and nothing is written, though twitter already uses the new token.
			prop.setProperty("accessKey", accessToken.getToken());
			prop.setProperty("accessSecret", accessToken.getTokenSecret());
			FileOutputStream out = new FileOutputStream("twitter4j.properties");
			prop.store(out, null);
			out.close();

		} catch (Exception e) {}
	}

	public void api_getmyFollowers() {
		long cursor = -1;
		this.nfollowers = 0;
		this.nfriends = 0;

		try {
			// cursor -1 fetches only the first page of IDs, while the counts come from the account
			// totals, so they need not match the number of fetched IDs. On an exception the counts
			// stay 0 and the ID fields keep their earlier values.
			this.friends = twitter.getFriendsIDs(twitter.getId(), cursor);
			this.nfriends = twitter.getAccountTotals().getFriends();

			cursor = -1;
			 this.followers = twitter.getFollowersIDs(twitter.getId(), cursor);
			 this.nfollowers = twitter.getAccountTotals().getFollowers();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	public void api_post(String msg) {
		if (msg == null || msg.equals("")) {
			return;
		}
		try {
			StatusUpdate status = new StatusUpdate(msg);
			twitter.updateStatus(status);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return;
	}
	
	public void api_reply(String msg) {
		if (msg == null || msg.equals("")) {
			return;
		}
		try {
			StatusUpdate status = new StatusUpdate(msg);
			twitter.updateStatus(status);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return;
	}

	public ResponseList<Status> api_getTimeline() {
		res = null;
		try {
			// Fetches page 1 with 30 statuses; on failure both res and the result are null.
			res = twitter.getFriendsTimeline(new Paging(1, 30));
			return res;
		} catch (TwitterException e) {
			return null;
		}
	}
	
	public ResponseList<Status> api_getMentions() {
		try{
			// On failure the earlier mention list is returned, or null if none was ever fetched.
			mention = twitter.getMentions();
		}catch(TwitterException e){
			e.printStackTrace();
		}
		return mention;
	}
	
	public double getUserSimilarity(long id){
		return 0;
	}
	
	public void search(String searchQuery){
	    Query query = new Query();
	    query.setQuery(searchQuery);
	    // One request for up to 100 results from page 1. The "*" is printed only after it
	    // succeeds, and errors are dropped silently.
	    query.setRpp(100);
	    query.setPage(1);
		try {
			QueryResult qr = twitter.search(query);
			System.out.print("*");
			List<Tweet> statusList = qr.getTweets();
			for (Tweet tweet : statusList) {
				System.out.println(tweet.getFromUser() + " : " + tweet.getText());
			}
		} catch (TwitterException e) {
		}
	}

	// read the user IDs saved in the "users" folder into idlist
	public void mkIdlist(){
		idlist.clear();
		File dir = new File("users");
		// A missing folder is created and idlist stays empty.
		if (!dir.exists()) {
			dir.mkdir();
		} else {
			File[] files = dir.listFiles();
			int index = 0;
			for (int i = 0; i < files.length; i++) {
				// The img folder holds the images. Each file name must start with a decimal ID
				// before its first dot, so "12345.txt" gives 12345. Any other name makes
				// substring or parseLong throw.
				if (files[i].isDirectory()) continue;
				index = files[i].getName().indexOf(".");
				String idText = files[i].getName().substring(0, index);
				long id = Long.parseLong(idText);
				idlist.add(id);
			}
		}
	}
	
	// queue the IDs that are not saved yet
	public void setQueryUser(long ids[]){
		for(int i=0; i<ids.length; i++) {
			if(!idlist.contains(ids[i]))
				querylist.add(ids[i]);
		}
	}
	
	public void api_QueryUserInfo() throws TwitterException{
		long ids2[];
		int cnt = 0;
		// Sends the queue in batches of at most 100, with cnt running through querylist; 250
		// queued IDs go out as 100, 100 and 50. A TwitterException leaves the method after earlier
		// batches were already saved.
		for(int len = querylist.size(); len > 0; len-=100){
			ids2 = new long [Math.min(100,len)];
			for(int i=0; i<Math.min(100,len); i++) {
				ids2[i] = querylist.get(cnt++);
			}
			ResponseList <User> users = twitter.lookupUsers(ids2);
			// Users that are not found are missing from the reply.
			for(int i=0; i<users.size(); i++){
				saveUserInfo(users.get(i));
			}
		}
	}
	
	
	public void saveUserInfo(User user){
		long id = user.getId();
		URL img_url = user.getProfileImageURL();
		// outname is the ID, an underscore, and the image path from its first dot on, so ID 12345
		// with path /p/a.png gives 12345_.png.
		String outname = String.valueOf(user.getId())+"_"+
				img_url.getFile().substring(img_url.getFile().indexOf("."));
		// Users already in idlist are skipped, so an ID queued twice is stored once.
		if(idlist.contains(id)) return;
		/* create users and users/img before either file is written */
		new File("users/img").mkdirs();
		/* save the user info */
		File file = new File("users/" + id + ".txt");
		FileWriter fw;
		try {
			fw = new FileWriter(file);
			fw.write(id+"\n");	//ID
			fw.write(user.getName()+ "\n");
			fw.write(user.getScreenName()+ "\n");
			fw.write(outname+ "\n");	// image file name
			// The file gets five lines: ID, name, screen name, image file name and description; a
			// null value is written as the text null.
			fw.write(user.getDescription()+ "\n");
			fw.close();
			// The ID is recorded only after the text file is closed without error.
			idlist.add(id);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/* download the profile image */
		try {
			URLConnection conn = img_url.openConnection();
			
			InputStream in = conn.getInputStream();

			file = new File("users/img/"+outname);
			// false truncates any earlier image. Bytes are copied one at a time, and IO errors are
			// swallowed, leaving the text file in place.
			FileOutputStream out= new FileOutputStream(file, false);
			int value;
			while((value = in.read())!=-1){
				out.write(value);
			}
			out.close();
			in.close();
		} catch (IOException e) {
		}
	}
}
