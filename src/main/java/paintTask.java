/*
 * Timer task that steps and redraws the flock each tick, and on about one tick in 3000 starts a
 * scare at a random point.
 */
import java.util.Random;
import java.util.TimerTask;

class paintTask extends TimerTask{	// 描画ルーチン
	TweetingBoid boid;
	Random rnd;
	public paintTask(TweetingBoid boid) {
		this.boid = boid;
	}
	@Override
	public void run() {
		boid.next();
		if(rnd==null)rnd = new Random();
		if(rnd.nextInt(3000)==0) boid.hate(rnd.nextInt(boid.width), rnd.nextInt(boid.height));
	}
}
