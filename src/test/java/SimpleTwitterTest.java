import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Status;
import twitter4j.StatusListener;

/**
 * The program's Twitter calls against the stand-in of stubs/, run in target/test-run (the pom's
 * working directory for tests) with a copy of twitter4j.properties pointing at it.
 */
public class SimpleTwitterTest {
	static File statuses = new File("statuses.txt");
	static TwitterStandIn standin;
	static SimpleTwitter twt;

	@BeforeClass
	public static void start() throws Exception {
		Files.writeString(statuses.toPath(), "hanako 今日は東京でラーメンを食べた\njiro reading the news\nsakura @tester お魚かわいい\n");
		standin = new TwitterStandIn(0, "tester", statuses).start();
		Properties prop = new Properties();
		prop.load(new FileInputStream("../../twitter4j.properties"));
		prop.setProperty("http.proxyPort", String.valueOf(standin.port));
		prop.store(new FileOutputStream("twitter4j.properties"), null);
		if (new File("users").exists())
			Files.walk(Path.of("users")).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		twt = new SimpleTwitter("1-test", "secret");
	}

	@AfterClass
	public static void stop() {
		standin.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
	}

	// as test_runner joins them: the listener is added, then the stream is opened
	static void listen(StatusListener boid, Consumer<SimpleTwitterStream> open, String lines, BooleanSupplier done)
			throws Exception {
		SimpleTwitterStream twtstrm = new SimpleTwitterStream();
		SimpleTwitterStream.twitterStream.addListener(boid);
		open.accept(twtstrm);
		await(() -> !standin.streams.isEmpty());
		Files.writeString(statuses.toPath(), lines, StandardOpenOption.APPEND);
		await(done);
		SimpleTwitterStream.twitterStream.shutdown();
	}

	@Test
	public void startSignsInWithTheSavedToken() throws Exception {
		new SimpleTwitter();
		assertEquals("tester", SimpleTwitter.twitter.getScreenName());
	}

	@Test
	public void postComesBackFirstInTheTimeline() {
		twt.api_post("テストの投稿です");
		Status s = twt.api_getTimeline().get(0);
		assertEquals("テストの投稿です", s.getText());
		assertEquals("tester", s.getUser().getScreenName());
	}

	@Test
	public void userStreamStatusesBecomeFish() throws Exception {
		userListenerBoid boid = new userListenerBoid(400, 340);
		boid.timer.cancel();
		listen(boid, SimpleTwitterStream::listenUserStream,
				"hanako おはようございます\njiro good morning\nhanako いってきます\n", () -> boid.arrivals.size() == 3);
		assertEquals(1, boid.objs.size());
		assertEquals("hanako", boid.objs.get(0).screen_name);
		assertEquals("いってきます", boid.objs.get(0).text);
		assertEquals(2, boid.objs.get(0).count);
		assertEquals(0.3, boid.twt_per_min(), 1e-9);
		boid.arrivals.set(0, System.currentTimeMillis() - 11 * 60 * 1000);
		assertEquals(0.2, boid.twt_per_min(), 1e-9);
	}

	@Test
	public void sampleStreamReachesTheListeners() throws Exception {
		sampleListenerBoid sboid = new sampleListenerBoid(400, 340);
		sboid.timer.cancel();
		listen(sboid, SimpleTwitterStream::listenSampleStream, "sakura こんばんは\n", () -> !sboid.objs.isEmpty());
		assertEquals("こんばんは", sboid.objs.get(0).text);
	}

	@Test
	public void searchPrintsTheMatches() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			twt.search("ラーメン");
			twt.search("カレー");
		} finally {
			System.setOut(stdout);
		}
		assertEquals("*hanako : 今日は東京でラーメンを食べた\n*", out.toString("UTF-8"));
	}

	@Test
	public void mentionsAndReply() {
		twt.api_reply("@tester ひとりごと");
		List<Status> mentions = twt.api_getMentions();
		assertEquals(2, mentions.size());
		assertEquals("@tester ひとりごと", mentions.get(0).getText());
		assertEquals("sakura", mentions.get(1).getUser().getScreenName());
	}

	@Test
	public void followersAreTheOtherUsers() throws Exception {
		twt.api_getmyFollowers();
		assertEquals(3, twt.friends.getIDs().length);
		assertEquals(3, twt.nfriends);
		assertEquals(3, twt.nfollowers);
	}

	@Test
	public void userCacheSavesEachUserOnce() throws Exception {
		long id = 0;
		for (Status s : twt.api_getTimeline())
			if (s.getUser().getScreenName().equals("hanako"))
				id = s.getUser().getId();
		// 99999 is no user, so the reply is one short
		twt.setQueryUser(new long[] { id, 99999 });
		twt.api_QueryUserInfo();
		List<String> saved = Files.readAllLines(new File("users/" + id + ".txt").toPath());
		assertEquals(List.of(id + "", "hanako", "hanako", id + "_.png", ""), saved);
		assertTrue(new File("users/img/" + id + "_.png").length() > 0);

		SimpleTwitter again = new SimpleTwitter("1-test", "secret");
		again.setQueryUser(new long[] { id });
		assertTrue(again.querylist.isEmpty());
	}
}
