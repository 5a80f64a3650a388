import static org.junit.Assert.*;

import org.junit.Test;

public class TweetingBoidTest {
	TweetingBoid boid = new TweetingBoid(400, 340);
	{
		// its draw() ends the JVM when no window exists
		boid.timer.cancel();
	}

	@Test
	public void keepsTheLatest500() {
		for (int i = 0; i < 500; i++)
			boid.set("u" + i, "おはよう");
		boid.objs.get(0).life_limit -= 60000;
		boid.set("latest", "おはよう");
		assertEquals(500, boid.objs.size());
		assertFalse(boid.objs.stream().anyMatch(o -> o.screen_name.equals("u0")));
		assertTrue(boid.objs.stream().anyMatch(o -> o.screen_name.equals("latest")));
	}

	@Test
	public void clickPicksAFishWithin50px() {
		boid.set("near", "こんにちは");
		boid.set("far", "こんばんは");
		boid.objs.get(0).x = boid.objs.get(0).y = 100;
		boid.objs.get(1).x = boid.objs.get(1).y = 300;
		assertSame(boid.objs.get(0), boid.random_selection(130, 130));
		assertNull(boid.random_selection(100, 150));
	}

	@Test
	public void clicksWhileTheStreamAdds() throws Exception {
		Thread stream = new Thread(() -> {
			for (int i = 0; i < 3000; i++)
				boid.set("u" + i, "おはよう");
		});
		stream.start();
		while (stream.isAlive())
			boid.random_selection(200, 170);
		assertEquals(500, boid.objs.size());
	}
}
